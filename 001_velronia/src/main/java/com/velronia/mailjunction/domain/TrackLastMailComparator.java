/*
 * Sorts StatusHolder items by their long date with the largest first, because second is compared
 * against first; any other element type throws ClassCastException.
 */
package com.velronia.mailjunction.domain;

import java.util.Comparator;

public class TrackLastMailComparator implements Comparator
{
   public int compare(Object first, Object second)
   {
      return new Long(((StatusHolder)second).getDate()).compareTo(new Long(((StatusHolder)first).getDate()));
   }
   public boolean equals(Object other)
   {
      return false;
   }
}
