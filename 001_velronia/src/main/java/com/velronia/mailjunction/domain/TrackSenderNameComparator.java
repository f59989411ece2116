/*
 * Sorts StatusHolder items by sender name in reverse lexicographic order, so "b" comes before "a",
 * because second is compared against first.
 */
package com.velronia.mailjunction.domain;

import java.util.Comparator;

public class TrackSenderNameComparator  implements Comparator
{
   public int compare(Object first, Object second)
   {
      return ((StatusHolder)second).getSenderName().compareTo(((StatusHolder)first).getSenderName());
   }
   public boolean equals(Object other)
   {
      return false;
   }
}
