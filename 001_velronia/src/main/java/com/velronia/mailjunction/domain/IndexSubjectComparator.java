/*
 * Sorts IndexResultBean objects by subject alphabetically, ignoring case; null subjects count as
 * empty strings through getSubject.
 */
package com.velronia.mailjunction.domain;

import java.util.Comparator;

public class IndexSubjectComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		return ((IndexResultBean)o1).getSubject().toLowerCase().compareTo(((IndexResultBean)o2).getSubject().toLowerCase());
	}

	public boolean equals(Object obj) {
		return false;
	}

}
