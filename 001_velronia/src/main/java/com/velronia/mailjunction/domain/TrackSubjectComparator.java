/*
 * Sorts StatusHolder items by subject in reverse lexicographic order, because second is compared
 * against first, so "b" precedes "a".
 */
package com.velronia.mailjunction.domain;

import java.util.Comparator;

public class TrackSubjectComparator  implements Comparator
{
   public int compare(Object first, Object second)
   {
      return ((StatusHolder)second).getSubject().compareTo(((StatusHolder)first).getSubject());
   }
   public boolean equals(Object other)
   {
      return false;
   }
}
