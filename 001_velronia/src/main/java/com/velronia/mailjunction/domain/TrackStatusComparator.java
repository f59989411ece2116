/*
 * Sorts StatusHolder items by their status string in reverse lexicographic order, because the
 * second argument is compared against the first; other types throw ClassCastException.
 */
package com.velronia.mailjunction.domain;

import java.util.Comparator;

public class TrackStatusComparator implements Comparator
{
   public TrackStatusComparator()
   {
      super();
   }

   public int compare(Object first, Object second)
   {
      return ((StatusHolder)second).getStatusString().compareTo(((StatusHolder)first).getStatusString());
   }
   public boolean equals(Object other)
   {
      return false;
   }
}
