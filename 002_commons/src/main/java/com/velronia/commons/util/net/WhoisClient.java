package com.velronia.commons.util.net;

import com.velronia.commons.util.regex.MatchingEngine;

import java.io.IOException;
import java.io.InputStream;

/**
 * Whois client that picks a server by top level domain and follows referrals.
 */

public final class WhoisClient extends FingerClient {
	/**
	 * The standard whois port, set as the default in the constructor.
	 */
	public static final int DEFAULT_PORT = 43;
	public static final String DEFAULT_HOST = "whois.internic.net";
	/** The answer when the whois server can't be reached; WhoisFrame shows it for a failed lookup too. */
	public static final String CONNECT_ERROR = "Could not connect to WHOIS server";
	public WhoisClient () {
		setDefaultPort (DEFAULT_PORT);
	}

	/**
	 * Returns an InputStream from which the information returned by a
	 * whois query may be read.
	 * <p>
	 * The input stream simply retrieves the data sent back by the server.
	 * You are responsible for closing this stream when you are finished with it.
	 * @param handle The whois handle of the registry entry being queried.
	 * @return The input stream corresponding to the particular whois query.
	 * @exception IOException If there is an error creating the
	 *      socket or stream.
	 ***/
	public InputStream getInputStream(String handle) throws IOException {
		return getInputStream(false, handle);
	}
	
	private String buildRedirectAnswer ( String domain, String orgHost, int redirectCount, String answer, String lookupHost){		
		// Each referral raises the depth by one, so lookup stops with "RecursiveError" once the
		// depth passes 5.
		String finalAnswer = lookup (domain, lookupHost, redirectCount + 1);		
		// If the referred server fails or the depth limit is hit, this server's own answer is
		// kept.
		if (finalAnswer != null && !finalAnswer.equals("RecursiveError") && !finalAnswer.equals(CONNECT_ERROR)) {
			finalAnswer = "Redirected from " + orgHost + " to " + lookupHost + "\r\n\r\n" + finalAnswer;
		} else {
			finalAnswer = answer;
		}
		return finalAnswer;
	}
	/**
	 * Returns the information returned by a 
	 * whois query.
	 * <p>
	 * @param handle The whois handle of the registry entry being queried.
	 * @return The text returned by the particular whois query.
	 * @exception IOException If there is an error creating the
	 *      socket or stream.
	 ***/
	public String query(String handle) throws IOException {
		return query (false, handle);
	}
	
	private String lookup(String domain, String queryHost, int redirectCount ) {
		String answer, lookupHost, arinPrefix =  "+ ", referralHost;
		final String ARIN_HOST = "whois.arin.net";
		boolean domainMode = true;				

		if (redirectCount > 5){
			return "RecursiveError";
		}
		
		// Lower-casing lets the suffix checks match regardless of case.
		domain = domain.toLowerCase ();
		
		// A caller-supplied host skips the suffix table, but referrals are still followed.
		if (queryHost == null || queryHost.trim().length() == 0){
			// choose the registry server by top level domain
			if (domain.endsWith (".com")) {
				lookupHost = "whois.internic.net";
			} else if (domain.endsWith (".net")){
				lookupHost = "whois.internic.net";
			} else if (domain.endsWith (".org")){
				lookupHost = "whois.publicinterestregistry.net";
			} else if (domain.endsWith (".edu")){
				lookupHost = "whois.educause.net";
			} else if (domain.endsWith (".biz")){
				lookupHost = "whois.neulevel.biz";
			} else if (domain.endsWith (".info")){
				lookupHost = "whois.afilias.info";
			} else if (domain.endsWith (".us")) {
				lookupHost = "whois.nic.us";				
			} else if (domain.endsWith (".uk")) {
				lookupHost = "whois.nic.uk";
			} else if (domain.endsWith (".ca")) {
				lookupHost = "whois.cira.ca";
			} else if (domain.endsWith (".de")) {
				lookupHost = "whois.nic.de";
			} else if (domain.endsWith ("ws")) {
				lookupHost = "whois.nic.ws";				
			} else if (domain.endsWith ("au") ){
				lookupHost = "whois.aunic.net";				
			} else if (domain.endsWith ("in") ){
				lookupHost = "whois.ncst.ernet.in";
			} else if (domain.endsWith ("nu") ){
				lookupHost = "whois.nic.nu";
			} else {
				// Names matching no suffix go to ARIN, and that answer is returned without
				// following referrals.
				lookupHost = ARIN_HOST;
				domainMode = false;
			}
		} else {
			lookupHost = queryHost;
		}
		try {
			connect (lookupHost); 			
			if (lookupHost.equalsIgnoreCase(ARIN_HOST)){
				// Only the ARIN host gets the "+ " prefix on the query.
				answer = query(arinPrefix + domain);
			} else {
				answer =query ( domain);
			}
			if (domainMode == false){
				return answer;
			}
			referralHost = MatchingEngine.extract(answer, "ReferralServer: whois[\\S]*");			
			if (referralHost != null && referralHost.length() > 0) {
				// 16 is the length of "ReferralServer: ". The "whois://" before the host is cut
				// next.
				referralHost =  referralHost.substring(16);
				if (referralHost != null && referralHost.length() > 0 ) {
					referralHost =  referralHost.replaceFirst("^whois://", "");
					// A referral back to ARIN is not followed.
					if (!referralHost.equals(ARIN_HOST)) {
						return buildRedirectAnswer (domain, lookupHost, redirectCount, answer, referralHost);
					}						
				}
			}
			referralHost = MatchingEngine.extract(answer, "Whois Server: whois[\\S]*");
			if (referralHost != null && referralHost.length() > 0) {
				// 14 is the length of "Whois Server: ".
				referralHost =  referralHost.substring(14);
				if (!referralHost.equals(ARIN_HOST)) {
					return buildRedirectAnswer (domain, lookupHost, redirectCount, answer, referralHost);
				}						
			}
			return answer;			
		} catch (IOException ex) {
			// Connection and read failures come back as this text, never as an exception.
			return  CONNECT_ERROR;
		}		
	}
		
	public String  whoisQuery ( String domain, String queryHost){
		// Lookups start at depth 1, so at most five servers are queried per call.
		return lookup (domain, queryHost, 1);
	}
}
