/*
 * Sorts IndexResultBean objects by score, highest first, since the second argument's score is
 * compared to the first's.
 */
package com.velronia.mailjunction.domain;

import java.util.Comparator;

public class IndexRankComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		return (new Long(((IndexResultBean)o2).getScore())).compareTo(new Long(((IndexResultBean)o1).getScore()));
	}

	public boolean equals(Object obj) {
		return false;
	}

}
