package com.velronia.commons.ip2country;

import com.velronia.commons.exception.InvalidInputException;

/**
 * Data structure for holding IP ranges and their corresponding country code for
 * that range
 * 
 * @see IP2CountryLookup
 */
public class IPHolder implements Comparable {
    private long startIP;
    private long endIP;
    byte[] ccode;

    /**
     * Constructs an instance of class IPHolder
     * 
     * @param startIP
     *            Starting value of the IP range
     * @param endIP
     *            Ending value of the IP range
     * @param countryCode
     *            Country code assigned to the IP range specified by
     * @see startIP and @see endIP
     * @throws InvalidInputException
     *             When the input parameters are not valid
     */
    public IPHolder(long startIP, long endIP, String countryCode) throws InvalidInputException {
        this.startIP = startIP;
        this.endIP = endIP;
        this.setCcode(countryCode);
    }

    /**
     * Compares this object with the IPHolder passed as parameter.
     * <P>
     * If the parameter has the country code "ZZ" it is a search key: this
     * object's range is checked against the key's starting IP. Otherwise the
     * two objects are ordered by their starting IP only.
     * 
     * @return 0 if this range contains the search key (or the starting IPs are
     *         equal), a negative value if this object is below the parameter
     *         in the numbering scheme, a positive value if it is above.
     */
    public int compareTo(Object o) {
        IPHolder other = (IPHolder) o;
        // The relation is not symmetric. Only the argument is checked for "ZZ", so a range must be
        // the receiver and the key the argument. The argument's ccode must hold at least two
        // bytes, or an ArrayIndexOutOfBoundsException follows.
        if (other.ccode[0] == 'Z' && other.ccode[1] == 'Z') { // used for
            // searching
            // the main
            // database
            if (this.startIP <= other.startIP && this.endIP >= other.startIP) {
                return 0;
            }

            else {
                if (this.endIP < other.startIP) {
                    return -1;
                } else {
                    return 1;
                }
            }
        } else { // used for loading the database only.
            // Equal start values compare equal, and Collections.sort is stable, so such ranges
            // keep their file order.
            if (other.startIP == this.startIP) {
                return 0;
            }
            // An explicit comparison is used rather than returning the difference, since casting a
            // long difference to int can overflow and flip the sign.
            return this.startIP < other.startIP ? -1 : 1; // only need to sort
            // on startIP
            // values
        }

    }

    /**
     * Returns the two letter country code represented by this object
     * 
     * @return Two letter country code represented by this object
     */
    public byte[] getCcode() {
        return ccode;
    }

    /**
     * Returns the ending value of the IP range represented by this object
     * 
     * @return Ending range of this IP object
     */
    public long getEndIP() {
        return endIP;
    }

    /**
     * Returns the beginning value of the IP range represented by this object
     * 
     * @return Starting of this IP range
     */
    public long getStartIP() {
        return startIP;
    }

    /**
     * Sets the ISO country code represented by this object.
     * 
     * @param countryCode
     *            Two character ISO country code
     * @throws InvalidInputException
     *             When the country code does not match the two chars requirement
     */
    public void setCcode(String countryCode) throws InvalidInputException {
        // A null countryCode throws NullPointerException here.
        if (countryCode.length() != 2 && countryCode.length() != 4) {
            throw new InvalidInputException("Country code MUST be two characters long");
        } else {
            // a four character code is treated as a two character code
            // wrapped in quotes
            if (countryCode.length() == 4) {
                // The first and last characters are dropped whatever they are, e.g. a quoted US
                // becomes US.
                this.ccode = countryCode.substring(1, 3).getBytes();
            } else {
                // getBytes uses the platform default charset.
                this.ccode = countryCode.getBytes();
            }
        }
    }

    /**
     * Set the country code represented by this object
     * 
     * @param ccode
     *            ISO country code
     */
    public void setCcode(byte[] ccode) {
        // No length check is made here, while compareTo reads two bytes from a search key's code.
        this.ccode = ccode;
    }

    /**
     * Set the ending IP for this object
     * 
     * @param l
     *            The ending IP for this object expressed in numeric form
     */
    public void setEndIP(long l) {
        endIP = l;
    }

    /**
     * Set the starting IP for this object
     * 
     * @param l
     *            Starting IP for this object expressed in a numeric format
     */
    public void setStartIP(long l) {
        startIP = l;
    }

    /**
     * overridden toString method that returns the object as a string
     * 
     * @return As a string representation of this object
     */
    @Override
	public String toString() {

        StringBuffer stb = new StringBuffer();
        // An example of the output is "100, 200, US.".
        stb.append("").append(startIP).append(", ").append(endIP).append(", ").append(new String(ccode)).append(".");
        return stb.toString();
    }
}
