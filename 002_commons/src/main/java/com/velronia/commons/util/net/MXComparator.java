package com.velronia.commons.util.net;

import java.util.Comparator;

class MXComparator implements Comparator {

  // ---------------------------------------------------------------------------
  public int compare(Object obj1, Object obj2) {
    // Object is a String representing a MX recrd

    //  0 when both are equal,
    // >0 when first is greater than the last and
    // <0 when the first is smaller than the second.
    try {
      String mx1 = (String) obj1;
      String mx2 = (String) obj2;
      // Each string starts with the numeric preference and a space, so "10 mx.host" sorts before
      // "20 mx.host". Strings that cannot be parsed compare as equal.
      int priority1 = Integer.parseInt(mx1.substring(0, mx1.indexOf(" ")));
      int priority2 = Integer.parseInt(mx2.substring(0, mx2.indexOf(" ")));

      return (priority1 - priority2);
    } catch (Exception ex) {
      return 0;
    }
  }
}
