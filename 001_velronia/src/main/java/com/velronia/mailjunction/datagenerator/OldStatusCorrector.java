/*
 * Declares an empty class with no fields or methods.
 */
package com.velronia.mailjunction.datagenerator;

public class OldStatusCorrector {

}
