/*
 * Sorts StatusHolder items by tier with the highest first, so tier 3 precedes tier 1, because
 * second is compared against first.
 */
package com.velronia.mailjunction.domain;

import java.util.Comparator;

public class TrackTierComparator implements Comparator
{
   public int compare(Object first, Object second)
   {
      return new Integer(((StatusHolder)second).getTier()).compareTo(new Integer(((StatusHolder)first).getTier()));
   }
   public boolean equals(Object other)
   {
      return false;
   }
}
