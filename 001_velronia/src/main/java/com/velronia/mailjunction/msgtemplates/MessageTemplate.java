/*
 * Holds a named reply text with placeholder tokens, the profiles it belongs to, and an
 * always-apply flag. getFormattedText fills the placeholders from a sender address parsed with
 * JavaMail's InternetAddress, the current time, and a caller-supplied ticket number.
 * isAssociatedWith matches a profile id against ALL_PROFILES or a comma-separated id list, and
 * equality depends only on the friendly name.
 */
package com.velronia.mailjunction.msgtemplates;

import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.TokenHolder;
import com.velronia.commons.util.logging.LoggingFW;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class MessageTemplate {

	/**
	 * Stored as the associated profile, this value makes isAssociatedWith return true for every
	 * profile id.
	 */
	public static final String ALL_PROFILES = "ALL_PROFILES";
	/**
	 * These tokens are used as regular expressions by replaceAll; percent signs, capitals and
	 * underscores have no special regex meaning, so each one matches itself literally.
	 */
	public static final String EMAIL_ADDRESS = "%EMAIL_ADDRESS%";
	public static final String FIRST_NAME = "%FIRST_NAME%";
	public static final String FULL_NAME = "%FULL_NAME%";
	public static final String LAST_NAME = "%LAST_NAME%";
	public static final String TICKET_NO = "%TICKET_NO%";
	public static final String TODAYS_DATE = "%TODAYS_DATE%";

	private boolean alwaysApply;
	private String associatedProfile;
	private String friendlyName = "";
	private String text = "";

	public MessageTemplate() {
		this.associatedProfile = "";
		this.alwaysApply = false;
	}

	@Override
	public boolean equals(Object obj) {

		// A null friendly name on either side never compares equal, because the other object's
		// null is rejected here and String.equals(null) is false.
		if (obj instanceof MessageTemplate) {
			MessageTemplate objT = (MessageTemplate) obj;
			if (objT.friendlyName == null) {
				return false;
			}
			return objT.friendlyName.equals(this.friendlyName);
		}
		return false;
	}

	public String getAssociatedProfile() {
		return associatedProfile;
	}

	/**
	 * This method should parse the address and update the text with appropriate
	 * names.
	 * 
	 * @param from
	 * @return
	 */
	public String getFormattedText(String from, String ticketNo) {

		// Substitution works on a copy, so the stored text keeps its placeholders and the template
		// can be formatted again for another sender.
		String modifiedText = new String(text);
		AddressComponents address = parseAddress(from);
		// quoteReplacement stops a dollar sign or backslash in a name from being read as a group
		// reference, so a personal name such as "J$mith" is inserted as written.
		modifiedText = modifiedText.replaceAll(FIRST_NAME, Matcher.quoteReplacement(address.firstName));
		modifiedText = modifiedText.replaceAll(LAST_NAME, Matcher.quoteReplacement(address.lastName));
		modifiedText = modifiedText.replaceAll(FULL_NAME, Matcher.quoteReplacement(address.fullNameAsIs));
		modifiedText = modifiedText.replaceAll(EMAIL_ADDRESS, Matcher.quoteReplacement(address.emailAddress));
		modifiedText = modifiedText.replaceAll(TODAYS_DATE, TGlob.formatDate(System.currentTimeMillis()));
		modifiedText = modifiedText.replaceAll(TICKET_NO, ticketNo);
		return modifiedText;
	}

	public String getFriendlyName() {
		if (friendlyName == null) {
			return "";
		}
		return friendlyName;
	}

	public String getFriendlyNameForWeb() {
		if (friendlyName == null) {
			return "";
		}
		try {
			// URL-encoding lets the name travel in a web parameter, so "Out of office" becomes
			// "Out+of+office"; if UTF-8 is reported as unsupported, the error is logged and an
			// empty string is returned.
			return URLEncoder.encode(friendlyName, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			LoggingFW.log(40000, this, ex.getMessage(), ex);
		}
		return "";
	}

	public String getText() {
		return text;
	}

	public boolean isAlwaysApply() {
		return alwaysApply;
	}

	public boolean isAssociatedWith(String profileId) {

		// Only an exact ALL_PROFILES value matches everything. Otherwise each comma-separated
		// token is trimmed before comparing, so "p1, p2" matches "p2", but profileId itself is
		// compared untrimmed.
		if (associatedProfile.equals(ALL_PROFILES)) {
			return true;
		}
		TokenHolder tokenHolder = new TokenHolder(associatedProfile, ",");
		for (int i = 0; i < tokenHolder.getTokenCount(); i++) {
			String oneId = tokenHolder.getTokenAt(i);
			if (oneId != null && oneId.trim().equals(profileId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every field starts as an empty string, so a sender that fails to parse, or has no personal
	 * name, yields blanks rather than nulls in the formatted text.
	 */
	private AddressComponents parseAddress(String from) {
		AddressComponents result = new AddressComponents();
		try {
			InternetAddress iAdd = new InternetAddress(from);
			result.emailAddress = iAdd.getAddress();
			// Addresses without a personal part keep the empty default
			if (iAdd.getPersonal() != null) {
				result.fullNameAsIs = iAdd.getPersonal();
			}
			if (result.fullNameAsIs != null) {
				if (result.fullNameAsIs.trim().length() > 0) {
					int commaPos;
					// "Public, John": text before the first comma is the last name, and the rest,
					// trimmed, the first name. Otherwise the first and last space-separated words
					// are used, so "John Q Public" gives "John" and "Public".
					if ((commaPos = result.fullNameAsIs.indexOf(",")) >= 0) {
						result.lastName = result.fullNameAsIs.substring(0, commaPos);
						result.firstName = result.fullNameAsIs.substring(commaPos + 1).trim();
					} else {
						TokenHolder names = new TokenHolder(result.fullNameAsIs, " ");
						// A one-word name such as "John" sets only the first name; the last name
						// stays empty.
						if (names.getTokenCount() >= 1) {
							result.firstName = names.getTokenAt(0);
						}
						if (names.getTokenCount() > 1) {
							result.lastName = names.getTokenAt(names.getTokenCount() - 1);
						}
					}
				}
			}
		} catch (AddressException ex) {
			// No problem
		}
		return result;
	}

	public void setAlwaysApply(boolean alwaysApply) {
		this.alwaysApply = alwaysApply;
	}

	public void setAssociatedProfile(String associatedProfile) {
		this.associatedProfile = associatedProfile;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Holds the parsed parts of a sender address for getFormattedText; it is never exposed outside
	 * this class.
	 */
	class AddressComponents {
		String emailAddress = "";
		String fullNameAsIs = "";
		String firstName = "";
		String lastName = "";
	}

}
