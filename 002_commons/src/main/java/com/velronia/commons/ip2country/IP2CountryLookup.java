package com.velronia.commons.ip2country;

import com.velronia.commons.exception.InvalidInputException;
import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.TokenHolder;
import com.velronia.commons.util.logging.LoggingFW;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is a singleton class that caches the two databases in memory for looking
 * up the country corresponding to the IP address and then retriving the country
 * name based on a country code. It also prepares an HTML option list for
 * displaying all possible countries organized by their names.
 * 
 */

public class IP2CountryLookup {
    private static final String UNKNOWN = "Unknown";

    private Hashtable countryNames;

    private Vector ipRanges = new Vector(73500);

    static private boolean initialized = false;
    static private IP2CountryLookup instance = null;

    /**
     * Constructs the IP2Country lookup database. The database is completely
     * memory resident.
     */
    private IP2CountryLookup() {

        countryNames = new Hashtable(239);
    }

    /**
     * Initializes the country code database from the input stream provided
     * 
     * @param input
     *            Input stream to read the countries and country codes from
     */

    private void loadCountryMappings(Reader input) {
        try {
            LineNumberReader reader = new LineNumberReader(input);
            String oneLine;
            while ((oneLine = reader.readLine()) != null) {
                // A line must split into exactly two comma-separated tokens. Anything else is
                // logged and skipped rather than ending the load.
                TokenHolder tokens = new TokenHolder(oneLine, ",");
                if (tokens.getTokenCount() != 2) {
                    LoggingFW.log(30000, this, "Skipping " + oneLine + ". Does not match with appropriate format");
                    continue;
                }
                try {
                    String code = unquote(tokens.getTokenAt(0));
                    String country = unquote(tokens.getTokenAt(1));
                    // unquote never returns null, so the Hashtable never receives a null key or
                    // value. A repeated code replaces the earlier name.
                    countryNames.put(code, country);
                } catch (Exception ex1) {
                    LoggingFW.log(30000, this, "Skipping " + oneLine + ". Does not match with appropriate format. " + ex1.getMessage());
                }
            }
        } catch (IOException ex) {
            // A read error ends this file's load, but the entries already stored are kept.
            LoggingFW.log(40000, this, "Data file not found");
        }
    }

    /**
     * Loads the IP Ranges from the input stream provided and then sorts them
     * based on the starting IP addresses
     * 
     * @param input
     *            Input stream to read the IP Ranges from
     */
    private void loadIpRanges(Reader input) {
        try {
            LineNumberReader reader = new LineNumberReader(input);
            String oneLine;
            while ((oneLine = reader.readLine()) != null) {
                TokenHolder tokens = new TokenHolder(oneLine, ",");
                if (tokens.getTokenCount() != 3) {
                    LoggingFW.log(30000, this, "Skipping " + oneLine + ". Does not match with appropriate format");
                    continue;
                }

                try {
                    // Tokens are start, end and code. Start and end must be plain decimal longs,
                    // so quoted numbers fail parseLong. The code must be 2 characters, or 4
                    // counting its quotes. Either failure is caught below and only that line is
                    // skipped.
                    ipRanges.add(new IPHolder(Long.parseLong(tokens.getTokenAt(0)), Long.parseLong(tokens.getTokenAt(1)), tokens.getTokenAt(2)));
                } catch (Exception ex1) {
                    LoggingFW.log(30000, this, "Skipping " + oneLine + ". Does not match with appropriate format. " + ex1.getMessage());
                }
            }
        } catch (IOException ex) {
            LoggingFW.log(40000, this, "Data file not found");
        }

        // getCountryCode relies on this sort, because binarySearch needs the ranges ordered by
        // start IP. The search also needs ranges that do not overlap, or it may hit either of two
        // matching ranges. The sort runs even after an IOException, so whatever was read stays
        // searchable.
        Collections.sort(ipRanges);

    }

    /**
     * Returns the two letter ISO code of the country to which a specific IP
     * belongs to.
     * 
     * @param ip
     *            The IP address to lookup for
     * @return Two letter ISO country code if one exists else "Unknown".
     * @throws InvalidInputException
     */

    public String getCountryCode(String ip) throws InvalidInputException {
        TGlob.ip2long(ip); // does an initial check for validity
        // The "ZZ" code marks this holder as a search key. IPHolder.compareTo then tests whether a
        // range contains the key's start value instead of comparing start values.
        // Collections.binarySearch calls element.compareTo(key), which is the direction that check
        // expects.
        IPHolder key = new IPHolder(TGlob.ip2long(ip), TGlob.ip2long(ip), "ZZ");

        // if the IP address is in the vector then it will find it
        // if the IP address does not exist in the list, then this function
        // will return "Unknown"

        int index = Collections.binarySearch(ipRanges, key);
        // A negative result means the address falls in a gap between ranges or outside all of
        // them, and every such case maps to Unknown.
        if (index >= 0) { // the index might be negative
            IPHolder candidate = (IPHolder) ipRanges.get(index);
            // The code bytes are decoded with the platform default charset.
            return new String(candidate.getCcode());
        } else {
            return UNKNOWN;
        }
    }

    /**
     * Returns the name of the country based on the country code. If the country
     * code is not matched, it retruns "Unknown"
     * 
     * @param countryCode
     *            ISO country code
     * @return Name of the country matching the ISO code
     */

    public String getCountryName(String countryCode) {
        // Checked first because Hashtable.get(null) throws NullPointerException.
        if (countryCode == null || countryCode.length() == 0) {
            return UNKNOWN;
        }

        String answer = (String) countryNames.get(countryCode);
        if (answer == null) {
            return UNKNOWN;
        } else {
            return answer;
        }
    }

    /**
     * Returns the name of the country where a specific IP address is located
     * 
     * @param ip
     *            The IP address to lookup
     * @return The name of the country from where this call is coming from
     */

    public String getCountryNameFromIP(String ip) {

        String code = null;
        try {
            code = getCountryCode(ip);
            // Returns directly, so that "Unknown" is never looked up as a country code.
            if (code.equals(UNKNOWN)) {
                return UNKNOWN;
            }
            return getCountryName(code);
        } catch (InvalidInputException ex) {
            return UNKNOWN;
        }
    }

    /**
     * Returns a list of country names formatted as an option list that can be
     * used to display in an HTML option list on a browser screen. It
     * automatically highlights the country code specified
     * 
     * @param selectedValue
     *            The corresponding country name based on this country code will
     *            be selected in the HTML output
     * @return HTML output for displaying as an option list.
     */

    public String getCountryNamesAsOptionList(String selectedValue) {
        StringBuffer results = new StringBuffer(10000);
        if (countryNames == null) {
            return "Error - Mapping file is missing";
        }

        Enumeration allCodes = countryNames.keys();
        // transfer these info into an array list;
        ArrayList tempHolder = new ArrayList(countryNames.size());
        while (allCodes.hasMoreElements()) {
            String code = (String) allCodes.nextElement();
            String country = (String) countryNames.get(code);
            if (country == null) {
                continue;
            }
            tempHolder.add(new CountryCodeHolder(code, country));
        }
        Collections.sort(tempHolder);

        for (int i = 0; i < tempHolder.size(); i++) {
            CountryCodeHolder oneHolder = (CountryCodeHolder) tempHolder.get(i);
            // The match is case insensitive. A null or empty selectedValue selects no option.
            if (oneHolder.getCode().equalsIgnoreCase(selectedValue)) {
                results.append("<option value=\"").append(oneHolder.getCode()).append("\" SELECTED >")
                        .append(oneHolder.getCountryName()).append("</option>\r\n");
            } else {
                results.append("<option value=\"").append(oneHolder.getCode()).append("\" >")
                        .append(oneHolder.getCountryName()).append("</option>\r\n");
            }
        }

        return results.toString();
    }

    /**
     * Returns the singleton instance of this IPLookup database
     * 
     * @return Singleton instance of this IPCountry database
     */
    static public IP2CountryLookup getInstance() {
        // There is no lazy creation; initialize must have run first.
        if (instance == null) {
            throw new RuntimeException("Database is not initialized. You must call the initialize method first");
        }
        return instance;
    }

    /**
     * Once initialization is completed the hashtables and vectors are populated
     * for future lookups
     * 
     * @param dataReader
     *            Reader of the country code and corresponding IP ranges
     * @param mappingReader
     *            Reader for mappings between ISO country code and the name of
     *            the country
     */
    private void loadData(Reader dataReader, Reader mappingReader) {
        // Both loads run on every call, and a failure in the first does not stop the second.
        loadIpRanges(dataReader);
        loadCountryMappings(mappingReader);
    }

    /**
     * This is a static function that initializes an instance of this class from
     * input stream provided by the calling functions
     * 
     * @param sourceFile
     *            Input stream to lookup for mapping between the IP range and
     *            the country code
     * @param codeMappings
     *            Input stream to lookup for mappings between ISO country code
     *            and the name of the country
     * @throws InvalidInputException
     *             When the source or code mappings are not proper
     */
    static public void initialize(InputStream sourceFile, InputStream codeMappings) throws InvalidInputException {
        // Each call replaces the previous database. instance is set before loading and initialized
        // only after, so isInitialized, not getInstance, tells whether loading has finished.
        initialized = false;
        instance = new IP2CountryLookup();

        // Both readers decode with the platform default charset.
        Reader dataReader = new BufferedReader(new InputStreamReader(sourceFile));
        Reader codeMappingReader = new BufferedReader(new InputStreamReader(codeMappings));
        // Read and format errors are logged inside loadData, not thrown, so a bad file leaves an
        // empty or partial database.
        instance.loadData(dataReader, codeMappingReader);
        initialized = true;
    }

    /**
     * @return true - if instance is already initialized
     */
    static public boolean isInitialized() {
        return initialized;
    }

    /**
     * Sample application to demonstrate the use of this class
     * 
     * @param args
     *            Not used
     */
    public static void main(String[] args) {
        TGlob.printMemoryUsage("In the begining");
        try {
            long start = System.currentTimeMillis();
            initialize(new FileInputStream("/data/iptoctry.txt"), new FileInputStream("/data/countryc.txt"));
            getInstance().getCountryNamesAsOptionList("");
            System.out.println("It took " + (System.currentTimeMillis() - start) + " ms to load");
            // Starts high so that the first measured time replaces it.
            long minTime = 200000;
            long maxTime = 0;
            long fullTime = 0;
            String[] ipAddresses = { "129.44.56.68", "24.123.65.10", "62.99.122.165", "64.124.62.209", "209.178.225.219", "201.6.54.221", "66.6.75.210",
                    "68.35.170.229", "71.106.206.7", "72.26.223.9", "67.154.250.156", "68.85.172.13", "60.62.12.22", "69.25.3.72", "72.11.146.8", "129.33.230.138",
                    "85.158.212.18", "66.76.2.49", "66.91.244.35", "72.26.223.35", "66.159.19.36", "72.26.223.17", "209.0.24.60", "216.145.4.44", "202.14.69.10",
                    "66.159.19.48", "209.31.9.193", "216.22.63.66", "72.29.17.226", "84.40.30.118", "192.168.1.2", "10.10.10.10", "199.199.199.199",
                    "203.91.45.41", "485.415.484.165" };
            for (int i = 0; i < ipAddresses.length; i++) {
                long sTime = System.currentTimeMillis();
                String code = getInstance().getCountryCode(ipAddresses[i]);
                String answer = code + " - " + getInstance().getCountryName(code);

                long totalTime = System.currentTimeMillis() - sTime;
                System.out.println(ipAddresses[i] + " = " + answer + " [" + totalTime + "]");
                if (totalTime < minTime) {
                    minTime = totalTime;
                }
                if (totalTime > maxTime) {
                    maxTime = totalTime;
                }
                fullTime += totalTime;
            }
            System.out.println("Minimum search time = " + minTime + " ms");
            System.out.println("Maximum search time = " + maxTime + " ms");
            System.out.println("Avg search time = " + fullTime / ipAddresses.length + " ms");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Removes surrounding double quotes from a value
     * 
     * @param original
     *            The value to unquote
     * @return The value without surrounding quotes, or an empty string for
     *         null or empty input
     */
	private String unquote(String original) {
		// Null and empty values both become an empty string.
		if ((original == null) || (original.length() == 0)) {
			return "";
		}

		// Only a value that both starts and ends with a quote is trimmed, e.g. "US" in quotes
		// becomes US. A lone quote character makes substring throw, and the caller then skips the
		// line.
		if ((original.startsWith("\""))
			&& (original.endsWith("\""))) {
			return original.substring(1, original.length() - 1);
		} else {
			return original;
		}
	}
}
