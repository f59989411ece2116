/*
 * Sorts IndexResultBean objects by ticket number in ascending numeric order, parsing each String
 * ticket number into an Integer.
 */
package com.velronia.mailjunction.domain;

import java.util.Comparator;

public class IndexTicketComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		return (new Integer(((IndexResultBean)o1).getTicketNo())).compareTo(new Integer(((IndexResultBean)o2).getTicketNo()));
	}

	public boolean equals(Object obj) {
		return false;
	}

}
