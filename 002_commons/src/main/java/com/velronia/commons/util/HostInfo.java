/*
 * Lists the text form of every address on every network interface, in enumeration order, and
 * builds on that list. getFirstLocalIP picks a non-loopback address and falls back to 127.0.0.1.
 * printOptionList renders HTML option elements for choosing a bind address. getAllLocalIPs returns
 * null if interface enumeration throws SocketException, and both callers treat null as no
 * addresses.
 */
package com.velronia.commons.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class HostInfo {
	private static final String LOOPBACK_IP = "127.0.0.1";
	
	public static String[] getAllLocalIPs() {
		Enumeration en = null;
		ArrayList resultBuf = new ArrayList(10);
		String [] resultType = new String[1];
		try {
			en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface oneFace = (NetworkInterface) en.nextElement();
				Enumeration en2 = oneFace.getInetAddresses();
				while (en2.hasMoreElements()) {
					InetAddress oneAdd = (InetAddress) en2.nextElement();
					resultBuf.add(oneAdd.getHostAddress());
				}
			}
			return (String []) resultBuf.toArray(resultType);
		} catch (SocketException ex) {
			// Failure is signalled by null rather than an empty array, and callers check for it.
			return null;
		}
	}
	
	public static String getFirstLocalIP() {
		String [] allIP = HostInfo.getAllLocalIPs();
		if ( allIP == null) return LOOPBACK_IP;
		for (int i = 0; i < allIP.length; i++) {
			if ( allIP[i].equals(LOOPBACK_IP) == false && TGlob.isValidIP(allIP[i])) return allIP[i];
		}
		return LOOPBACK_IP;
	}

	public static void main(String[] args) {
		System.out.println(printOptionList(null));
		System.out.println("--------------------");
		System.out.println(printOptionList("192.168.1.70"));
		System.out.println("--------------------");
		System.out.println(printOptionList("203.0.113.7"));
	}
	
	public static String printOptionList(String selected) {
		String [] allAddr = null;
		allAddr = HostInfo.getAllLocalIPs();
		StringBuffer bindIPString = new StringBuffer(512);
		boolean selectedFound = false;
		
		// A null or blank selection marks the empty-valued All Unassigned entry as selected.
		if (selected == null || selected.trim().length() == 0) {
			bindIPString.append("<option value=\"\" selected>All Unassigned</option>\r\n");
			selectedFound = true;
		} else {
			bindIPString.append("<option value=\"\">All Unassigned</option>\r\n");
		}
		
		if ( allAddr != null) {
			for (int i = 0; i < allAddr.length; i++) {
				if (allAddr[i].equals(selected)) {
					bindIPString.append("<option value=\"").append(allAddr[i]).append("\" selected>").append(allAddr[i]).append("</option>\r\n");
					selectedFound = true;
				} else {
					bindIPString.append("<option value=\"").append(allAddr[i]).append("\" >").append(allAddr[i]).append("</option>\r\n");
				}
			}
		}
		if ( selectedFound == false) {
			bindIPString.append("<option value=\"").append(selected).append("\" selected>").append(selected).append("</option>\r\n");
		}
		return bindIPString.toString();
	}
}
