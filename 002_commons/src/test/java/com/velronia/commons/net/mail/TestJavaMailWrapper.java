/*
 * Checks JavaMailWrapper.strToAddress on null input and on two sets of three address strings.
 */
package com.velronia.commons.net.mail;

import javax.mail.Address;

import junit.framework.TestCase;

public class TestJavaMailWrapper extends TestCase {

  private JavaMailWrapper wrapper = null;

  protected void setUp() throws Exception {
    super.setUp();
  }

  protected void tearDown() throws Exception {
    super.tearDown();
  }

  public void testStrToAddress() {
    String [] input = null;
    Address [] expectedReturn = null;
    
    // Null input must come back as null, not as an empty array.
    Address [] actualReturn = JavaMailWrapper.strToAddress(input);
    assertEquals("return value", null, actualReturn);
    
    input = new String[3];
    input[0] = "alice@first-site.example";
    input[1] = "alice@second.example";
    input[2] = "bob@mail.example";

    actualReturn = JavaMailWrapper.strToAddress(input);
    assertEquals("return value", 3, actualReturn.length);
    
    input = new String[3];
    input[0] = "alice@first-site.example";
    // The test expects this entry, whose domain contains a space, to be left out, so only 2
    // addresses come back.
    input[1] = "alice@sec ond.example";
    input[2] = "bob@mail.example";

    actualReturn = JavaMailWrapper.strToAddress(input);
    assertEquals("return value", 2, actualReturn.length);
    
  }

}
