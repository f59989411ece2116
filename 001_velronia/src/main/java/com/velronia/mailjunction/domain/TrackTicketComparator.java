/*
 * Sorts StatusHolder items by ticket number with the highest first, so ticket 7 comes before
 * ticket 3, because second is compared against first.
 */
package com.velronia.mailjunction.domain;

import java.util.Comparator;

public class TrackTicketComparator implements Comparator
{
   public int compare(Object first, Object second)
   {
      return new Integer(((StatusHolder)second).getTicketNo()).compareTo(
                      new Integer(((StatusHolder)first).getTicketNo()));
   }
   public boolean equals(Object other)
   {
      return false;
   }
}
