/*
 * Sorts IndexResultBean objects by modified date, newest first, since the second argument's date
 * is compared to the first's.
 */
package com.velronia.mailjunction.domain;

import java.util.Comparator;

public class IndexDateComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		return (new Long(((IndexResultBean)o2).getModifiedDate())).compareTo(new Long(((IndexResultBean)o1).getModifiedDate()));
	}

	public boolean equals(Object obj) {
		return false;
	}

}
