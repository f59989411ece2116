package com.velronia.commons.ip2country;

/**
 * The purpose of this class is to store an ISO country code and the associated
 * country name
 *
 */
public class CountryCodeHolder implements Comparable {
    private String code;
    private String countryName;

    /**
     * Constructor to create an instance based on an ISO country code and the
     * associated country name
     *
     * @param code
     *            ISO country code
     * @param countryName
     *            Name of the country that corresponds to the country code
     */
    public CountryCodeHolder(String code, String countryName) {
        this.code = code;
        this.countryName = countryName;
    }

    /**
     * Both fields stay null until the setters are called, so compareTo must not run before
     * setCountryName.
     */
    public CountryCodeHolder() {
    }

    /**
     * Compares two holders by their country names (case sensitive).
     * <P>
     * For example, it would return a positive value for the two country names
     * of "Zimbabwe" and "Algeria"
     * 
     * @param o2
     *            Object to compare with
     * @return 0 if the country names are the same, a negative value if the
     *         countryName of this object is alphabetically lower than the
     *         one passed in, a positive value if it is alphabetically higher.
     */
    public int compareTo(Object o2) {
        // Comparing with anything other than a CountryCodeHolder throws ClassCastException.
        CountryCodeHolder other = (CountryCodeHolder) o2;
        // Ordering uses only countryName and is case sensitive, so names starting with a capital
        // letter sort before lowercase ones. A null countryName on either side throws
        // NullPointerException.
        return this.countryName.compareTo(other.countryName);
    }

    /**
     * returns ISO country code represented by this object
     * 
     * @return ISO country code represented by this object
     */
    public String getCode() {
        return code;
    }

    /**
     * Returns the name of the country represented by this object
     * 
     * @return Name of the country represented by this object
     */
    public String getCountryName() {
        return countryName;
    }

    /**
     * Sets the ISO country code for this object
     * 
     * @param string
     *            Sets the ISO country code for this object
     */
    public void setCode(String string) {
        code = string;
    }

    /**
     * Sets the country name for this object
     * 
     * @param string
     *            name of the country represented by this object
     */
    public void setCountryName(String string) {
        countryName = string;
    }

    /**
     * Overridden method to display the object as a string
     * 
     * @return A string representation of this object
     */
    @Override
	public String toString() {
        // A null field is printed as "null", e.g. "null - France".
        StringBuffer stb = new StringBuffer();
        stb.append(code);
        stb.append(" - ");
        stb.append(countryName);

        return stb.toString();
    }
}
