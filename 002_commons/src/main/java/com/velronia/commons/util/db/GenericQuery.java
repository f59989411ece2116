package com.velronia.commons.util.db;

/**
 * One row held by a GenericQueryCollection. Each subclass of the collection fills its tuples
 * with its own GenericQuery rows.
 */
public interface GenericQuery {

  /**
   * Prints the row's columns to the console.
   */
  public void print();
}
