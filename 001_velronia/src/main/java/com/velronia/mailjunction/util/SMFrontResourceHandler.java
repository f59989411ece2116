/*
 * Gives the front end one shared source of text resources. getInstance creates a single handler on
 * first use, and its constructor loads a ResourceBundle for the static base name. getResourceValue
 * looks keys up in that bundle and returns an empty string for a null key or any lookup failure.
 * loadResource reloads the bundle for another locale and keeps the previous bundle if the load
 * fails. The static main method is a separate utility that writes image file names into a
 * properties file.
 */
package com.velronia.mailjunction.util;

import com.velronia.commons.util.logging.LoggingFW;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

//--- This class is designed using Singleton pattern
public class SMFrontResourceHandler {

  /**
   * Static and changeable through setBaseName, so a new name only affects bundles loaded
   * afterwards, by the constructor on the first getInstance call or by loadResource.
   */
  private static String baseName = "com.velronia.mailjunction.util.smResources";

  private Locale currentLocale;

  //---singleton instance
  private static SMFrontResourceHandler instance;

  //---property resource instance
  private ResourceBundle smResourceBundle;

  private SMFrontResourceHandler() {
    // If this first load fails, the failure is only logged and the bundle field stays null;
    // lookups then fail inside getResourceValue's try and return an empty string.
    currentLocale = new Locale("");
    try {
      smResourceBundle = PropertyResourceBundle.
        getBundle(baseName, currentLocale);
      LoggingFW.log(20000, this,
                    "Property file  " + baseName +
                    " loaded successfully ");

    }catch (Exception ex) {
      LoggingFW.log(50000, this,
                    "property file   " + baseName +
                    " for SM front end resources can not be loaded. reason: " +
                    ex.getMessage() );
    }
  }

  public static SMFrontResourceHandler getInstance() {
    // The instance is created on the first call, and the same object is returned from then on.
    if (instance == null)
      instance = new SMFrontResourceHandler();
    return instance;
  }

  public String getResourceValue(String key) {

    if (key == null)
      return "";

    try {
      return (String) smResourceBundle.getObject(key);

    }catch (Exception ex) {
      LoggingFW.log(40000, this,
                    " Cannot locate key = " + key +
                    ", value. reason: " + ex.getMessage());
      return "";
    }
  }

  private void iterateKeys() {
    Enumeration bundleKeys = smResourceBundle.getKeys();
    while (bundleKeys.hasMoreElements()) {
      String key = (String) bundleKeys.nextElement();
      String value = smResourceBundle.getString(key);

      System.out.println("key = " + key + ", " + "value = " + value);
    }
  }

  public void loadResource(Locale currentLocale) {
   // A null argument keeps the current locale, so loadResource(null) just reloads, for example
   // after setBaseName.
   if( currentLocale != null)
      this.currentLocale = currentLocale;

    // temp holds the previous bundle so the catch below can put it back when getBundle throws.
    ResourceBundle temp = smResourceBundle;
    try {
      smResourceBundle = PropertyResourceBundle.getBundle(baseName, this.currentLocale);
      temp = null ;
      LoggingFW.log(20000, this, "Property file  " + baseName +
                    " loaded successfully ");
    }catch (Exception ex) {

      LoggingFW.log(50000, this, "property file " + baseName + " of Locale " + this.currentLocale.getDisplayName() +
                    ". resuming to previous Locale  . reason: " + ex.getMessage() );
    smResourceBundle = temp;

    }
  }

  public static void main(String[] args) {
    makeResourceBundle();
  }

  private static void makeResourceBundle() {
    File f = new File("D://work//newSpamMarshall//webfront//webapps//SpamMarshall//images");
    File[] files = f.listFiles();

    Properties prop = new Properties();
    try {
       prop.load(new FileInputStream("D://work//newSpamMarshall//src//com//itanetworks//spammarshall//util//smResources.properties"));
    }catch (IOException ex) {
      ex.printStackTrace(  );
    }

    for (int i = 0; i < files.length; i++) {
      // The key is the file name up to its first dot and the value is the parent folder plus the
      // name, so images/logo.gif gives key logo and value images/logo.gif. The existing properties
      // are loaded first, so other entries are kept and matching keys are overwritten.
      String key = files[i].getName().substring(0,files[i].getName().indexOf("."));
      String value = files[i].getParentFile().getName() + "/"+files[i].getName();

      System.out.println(key + " " + value + " " + files[i].getParent() + "  " + files[i].getParentFile().getName() );
      prop.setProperty(key,value);
    }
    try {
      prop.store(new FileOutputStream("D://work//newSpamMarshall//src//com//itanetworks//spammarshall//util//smResources.properties"),"SpamMarshall Front End Resources");
    }catch (IOException ex1) {
      ex1.printStackTrace(  );
    }

    System.out.print( "  " +prop.get("!_philosophy") );
  }

  public static void setBaseName(String name){
    baseName = name;
  }

}
