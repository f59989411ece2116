package com.velronia.mailjunction.util;

import com.velronia.commons.util.TGlob;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.GregorianCalendar;
import java.util.Properties;

/**
 * This class provides the utility functions required for licensing
 * of the product.
 * 
 */
public class IjazatNama {
    private final GregorianCalendar seed = new GregorianCalendar(2005,9,1);
    private final String hashSeparator = "22";

    private final String PT_TRIAL     = "T";
    private final String PT_PURCHASED = "P";
    /**
     * Verifies whether the registration number provided is valid and correct.
     * Writes the appropriate files as a consequence of this
     * @param org   String representing the company name
     * @param regno String representing the registration number
     * @return      true if correct, otherwise false
     */
    public boolean apply ( String org , String regno ) {
        boolean success = check ( regno, org );
        if ( success ) {
            Chaprasi chap = new Chaprasi();
            chap.saveFile(org, regno, getExpStr(regno), getSuppStr(regno), "" + getNU(regno) );
            return true;
        }
        return false;
    }

    /**
     * Checks whether the registration number provided is valid and correct
     * @param regno String representing the registration number
     * @param org   String representing the company name
     * @return      true if correct, otherwise false
     */
    public boolean check ( String regno, String org ) {
        // Step 1. Sanity check
        if ( regno == null || regno.length() < 32 )
            return false;

        // Step 2. Extract various fields from registration number
        String pType = regno.substring(6,7);
        String sup   = regno.substring(7,11);
        String hc    = regno.substring(11,26);
        String q3    = regno.substring(26,32);

        if ( regno == null || org == null || regno.trim().length() == 0|| org.trim().length() == 0 )
            return false;

        try {
            // Step 3. Create the first hash code using supprt and user. If either of them
            //         are changed (illegally modified), fails the test
            int support = Integer.parseInt( sup );
            String hc1 = TGlob.createHashCode ( "" + support + org, "MailJunction");

            // Step 4. Create the second hash code and test. If either of them
            //         are changed, fails the test.
            String hc2 = TGlob.createHashCode ( org, "" + pType + hashSeparator + hc1);

            return ( hc.equals(hc2));
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Creates a new registration number from the parameters provided
     * @param pType  String representing whether the registration is for a purchased user or trial
     * @param org    String representing the company name
     * @param expire Integer representing the # of days from today that application will expire
     * @param support Integer representing the # of days from today that support will end
     * @param numUser Integer specifying the # of users allowed
     * @return String representing the registration number
     */
    public String createNumber ( String pType, String org, int expire, int support, int numUser ) {
        // Step 1. Sanity check
        if ( pType == null || ! (pType.equals(PT_PURCHASED) || pType.equals(PT_TRIAL)))
            return "ERROR";

        // Step 2. Adjust the expiration, product and support dates to reflect the time elapsed between
        //           the seed date and now
        GregorianCalendar today = new GregorianCalendar();

        long millis = today.getTimeInMillis() - this.seed.getTimeInMillis();
        long days = millis / (1000 * 60 * 60 * 24);
        expire += days;
        support += days;

        // Step 3. Create a new number
        String hashCode1 = TGlob.createHashCode ( numUser + org, "MailJunction");
        String regno = 
            TGlob.padStringR( ""+ expire, 6, '0') + pType + TGlob.padStringR( ""+ numUser, 4, '0') + 
            TGlob.createHashCode(org, pType + this.hashSeparator + hashCode1) + TGlob.padStringR( "" + support, 6, '0');
        return  regno;
    }

    /**
     * Parse the expiration date from the registration number
     * @param regno String representing the registration number
     * @return long representings the date (number of milliseconds)
     */
    public long getExpLng ( String regno ) {
        if ( regno == null )
            return 0;

        try {
            String s = regno.substring(0, 6);
            int days = Integer.parseInt(s);

            GregorianCalendar g = new GregorianCalendar();
            g.setTimeInMillis( seed.getTimeInMillis() );
            g.add(GregorianCalendar.DATE, days);
            return g.getTimeInMillis();
        } catch ( NumberFormatException ex  ) {
            return 0;
        } catch ( Exception ex ) {
            return 0;
        }
    }

    /**
     * Returns the expiration date of the registration number
     * @param regno String representing the regigration number
     * @return long representing the expiration date formatted as string
     */
    public String getExpStr ( String regno )  {
        if ( regno == null )
            return "ERROR";

        try {
            long l = getExpLng(regno);
            GregorianCalendar g = new GregorianCalendar();
            g.setTimeInMillis(seed.getTimeInMillis());
            g.add( GregorianCalendar.DATE, 9999 );
            if ( g.getTimeInMillis() >= l) {
                return "Never";
            } else {
                return TGlob.formatDateOnly( l );
            }
        } catch ( Exception ex) {
            return "ERROR";
        }
    }

    /**
     * Returns the number of users defined in the registration number
     * @param regno String representing the registration number
     * @return Returns an Integer representing the number of users
     */
    public int getNU(String regno) {
        if ( regno == null)
            return 0;

        try {
            String s = regno.substring(7,11);
            return Integer.parseInt( s );
        } catch ( NumberFormatException ex ) {
            return 0;
        } catch ( Exception ex ) {
            return 0;
        }
    }

    /**
     * Determines whether this product is a trial or full version
     * @return String indicating the product type (PT_TRIAL or PT_PURCHASED)
     *         Returns 'E' if cannot determine the product type
     */
    public String getPType() {
        Properties prop = new Properties();
        InputStream is = null;
        try {
            is = new FileInputStream ( Chaprasi.getLicFile());
            prop.load( is );
            is.close();
    
            String regno = prop.getProperty( "SerialNumber");
            if ( regno == null ) {
                return PT_TRIAL;
            } else {
                return regno.substring(0, 1);
            }
        } catch ( FileNotFoundException ex ) {
            return 'E' + "";
        } catch ( IOException ex ) {
            return 'E' + "";
        }
    }

    /**
     * Returns the support date defined in the registration number
     * @param regno String representing the registration number
     * @return long representings the support date
     */
    public long getSuppLng ( String regno ) {
        if ( regno == null )
            return 0;

        try {
            String s = regno.substring(26,32);
            int days = Integer.parseInt(s);

            GregorianCalendar g = new GregorianCalendar();
            g.setTimeInMillis( seed.getTimeInMillis() );
            g.add(GregorianCalendar.DATE, days);
            return g.getTimeInMillis();
        } catch ( NumberFormatException ex  ) {
            return 0;
        } catch ( Exception ex ) {
            return 0;
        }
    }

    /**
     * Returns the support date from the registration number
     * @param regno String representing the registration number
     * @return String representing reference date of the product
     */
    public String getSuppStr( String regno ) {
        if ( regno == null )
            return "ERROR";

        try {
            return TGlob.formatDateOnly( getSuppLng(regno) );
        } catch ( Exception ex) {
            return "ERROR";
        }
    }

    public static void main ( String[] args ) {
        String mycomp = "Example Widgets Ltd";

        IjazatNama ij = new IjazatNama();
        String snum = ij.createNumber(ij.PT_TRIAL, mycomp, 30, 30, 5);
        if ( ij.check( snum, mycomp )) {
            System.out.println ("Correct: " + snum );
            System.out.println ("Expires: " + ij.getExpStr(snum));
            System.out.println ("Support: " + ij.getSuppStr(snum));
            System.out.println ("Num User: " + ij.getNU(snum));
        } else {
            System.out.println ("Incorrect: " + snum);
        }

        snum = ij.createNumber(ij.PT_TRIAL, mycomp, 30, 30, 5);
        if ( ij.check( snum, mycomp )) {
            System.out.println ("Correct: " + snum );
            System.out.println ("Expires: " + ij.getExpStr(snum));
            System.out.println ("Support: " + ij.getSuppStr(snum));
            System.out.println ("Num User: " + ij.getNU(snum));
        } else {
            System.out.println ("Incorrect: " + snum);
        }

        snum = ij.createNumber(ij.PT_TRIAL, mycomp, 30, 30, 10);
        if ( ij.check( snum, mycomp )) {
            System.out.println ("Correct: " + snum );
            System.out.println ("Expires: " + ij.getExpStr(snum));
            System.out.println ("Support: " + ij.getSuppStr(snum));
            System.out.println ("Num User: " + ij.getNU(snum));
        } else {
            System.out.println ("Incorrect: " + snum);
        }

    }

    /**
     * Returns the company name if serial number is correct
     * @return String representing the company
     */
    public String readFile() {
         Properties prop = new Properties();
         InputStream is = null;
         try {
             is = new FileInputStream( Chaprasi.getLicFile() );
             prop.load( is );
             is.close();

             String snum = prop.getProperty("SerialNumber");
             String comp = prop.getProperty("CompanyName");

             if ( check ( snum, comp ) ) {
                 return comp;
             } else {
                 return null;
             }
         } catch ( FileNotFoundException ex ) {
             return null;
         } catch ( IOException ex ) {
             return null;
         }
    }

}
