package com.velronia.mailjunction.util;

import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.logging.LoggingFW;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Holds the registration fields read from the license properties file at construction; defaults
 * stay if the file is missing or unreadable.
 */
public class Chaprasi {

	private String companyName = "";
	private String expirationDate;
	private String numUsers = "0";
	private String number = "";
	private String supportExpiration = "Expired";

	public Chaprasi() {
		expirationDate = "Expired";
		supportExpiration = "Expired";
		readFile ();
	}

	/**
	 * Returns the companyName.
	 * @return String
	 */
	public String getCompanyName() {
		return companyName;
	}

	/**
	 * Returns the expirationDate.
	 * @return String
	 */
	public String getExpirationDate() {
		return expirationDate;
	}

	/**
	 * Returns the file where all licensing information is stored.
	 *
	 * @return String
	 */
	public static String getLicFile() {
		// The file name comes from TGlob.unGarber on each call; readFile and saveFile both use it.
		return TGlob.unGarber( "s`c.drmdbhk/fhemnb");
	}

	public String getNumUsers() {
		return numUsers;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * Returns the supportExpiration.
	 * @return String
	 */
	public String getSupportExpiration() {
		return supportExpiration;
	}

	private void readFile () {
		Properties prop = new Properties () ;
		InputStream is = null;
		try {
			is = new FileInputStream(getLicFile()) ;
			prop.load(is) ;
			is.close();
			// A key absent from the file sets its field to null, replacing the default.
			number = prop.getProperty("SerialNumber");
			companyName = prop.getProperty("CompanyName");
			expirationDate = prop.getProperty("LicenseExpiration");
			supportExpiration = prop.getProperty("SupportExpiration");
			numUsers = prop.getProperty("NumberOfUsers");
		} catch (FileNotFoundException ex) {
			// Missing file keeps the default values
		} catch (IOException ex) {
			// Unreadable file is silently ignored
		}
	}

	/**
	 * Writes all five values, replacing the file, without touching this object's fields. Every
	 * argument must be non-null, since Properties rejects null values.
	 */
	public void saveFile(
			String companyName,
			String serialNumber,
			String expDate,
			String suppExp,
			String numUsers
			) {

		Properties prop = new Properties () ;
		prop.put("CompanyName",companyName);
		prop.put("SerialNumber",serialNumber);
		prop.put("LicenseExpiration", expDate);
		prop.put("SupportExpiration", suppExp);
		prop.put("NumberOfUsers", numUsers);
		try {
		  FileOutputStream fos = new FileOutputStream(getLicFile());
		  prop.store(fos,"Registration file for Mail Junction");
		  fos.close();
		} catch (IOException ex) {
			// A failed write is only logged; the caller gets no error.
			LoggingFW.log (30000, this, "Unable to save license file" );
		}
	}

	/**
	 * Sets the companyName.
	 * @param companyName The companyName to set
	 */
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	/**
	 * Sets the expirationDate.
	 * @param expirationDate The expirationDate to set
	 */
	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public void setNumUsers(String numUsers) {
		this.numUsers = numUsers;
	}

	public void setSerialNumber(String serialNumber) {
		this.number = serialNumber;
	}

	/**
	 * Sets the supportExpiration.
	 * @param supportExpiration The supportExpiration to set
	 */
	public void setSupportExpiration(String supportExpiration) {
		this.supportExpiration = supportExpiration;
	}

}
