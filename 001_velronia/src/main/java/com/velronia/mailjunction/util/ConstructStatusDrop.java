/*
 * Produces HTML fragments as plain strings for status and date-range pickers: option lists for a
 * select element, plus checkboxes for flags. The four main statuses use the fixed codes 1 Open, 2
 * Closed, 4 Outgoing message and 32 Waiting for response, and 8 and 16 appear only as checkboxes.
 * getStatusList and getSelectedStatusList instead ask StatusHolder for the label of each code from
 * 0 to 100. Every method is static and keeps no state, and callers supply the surrounding select
 * tags.
 */
package com.velronia.mailjunction.util;

import com.velronia.mailjunction.domain.StatusHolder;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConstructStatusDrop {

	/**
	 * Null or blank input marks nothing selected. "1", "2" and "4" select their own option, and
	 * any other non-blank value selects 32, so "7" and "32" both mark Waiting for response.
	 */
	public static String getAvailableStatusAsHtmlOptions( String selected ) {
		StringBuffer optTag = new StringBuffer("");
		if(selected != null && selected.trim().length() != 0){
			if (selected.equals("1")){
				optTag.append("<option value=\"1\" selected > Open");
				optTag.append("<option value=\"2\" > Closed");
				optTag.append("<option value=\"4\" > Outgoing message");
				optTag.append("<option value=\"32\" > Waiting for response");
			}
			else if(selected.equals("2")){
				optTag.append("<option value=\"1\" > Open");
				optTag.append("<option value=\"2\" selected> Closed");
				optTag.append("<option value=\"4\" > Outgoing message");
				optTag.append("<option value=\"32\" > Waiting for response");
			}
			else if(selected.equals("4")){
				optTag.append("<option value=\"1\" > Open");
				optTag.append("<option value=\"2\" > Closed");
				optTag.append("<option value=\"4\" selected > Outgoing message");
				optTag.append("<option value=\"32\" > Waiting for response");
			}
			else{
				optTag.append("<option value=\"1\" > Open");
				optTag.append("<option value=\"2\" > Closed");
				optTag.append("<option value=\"4\" > Outgoing message");
				optTag.append("<option value=\"32\" selected > Waiting for response");
			}
		}
		else{
			optTag.append("<option value=\"1\" > Open");
			optTag.append("<option value=\"2\" > Closed");
			optTag.append("<option value=\"4\" > Outgoing message");
			optTag.append("<option value=\"32\" > Waiting for response");
		}
		return optTag.toString();
	}

	/**
	 * Same four options with unquoted values and Closed preselected; the Open and Outgoing
	 * variants below differ only in which option carries selected.
	 */
	public static String getMutualExclusiveStatusClosedSelected() {
		StringBuffer optTag = new StringBuffer("");

		optTag.append("<option value=1>Open");
		optTag.append("<option value=2 selected>Closed");
		optTag.append("<option value=4>Outgoing message");
		optTag.append("<option value=32>Waiting for response");

		return optTag.toString();
	}

	public static String getMutualExclusiveStatusOpenSelected() {
		StringBuffer optTag = new StringBuffer("");

		optTag.append("<option value=1 selected>Open");
		optTag.append("<option value=2>Closed");
		optTag.append("<option value=4>Outgoing message");
		optTag.append("<option value=32>Waiting for response");

		return optTag.toString();
	}

	public static String getMutualExclusiveStatusOutgoingSelected() {
		StringBuffer optTag = new StringBuffer("");

		optTag.append("<option value=1>Open");
		optTag.append("<option value=2>Closed");
		optTag.append("<option value=4 selected>Outgoing message");
		optTag.append("<option value=32>Waiting for response");

		return optTag.toString();
	}

	/**
	 * Both checkboxes share the name nonmutual, so a form can submit 8 and 16 together.
	 */
	public static String getNonMutualExclusiveStatus() {
		StringBuffer optTag = new StringBuffer("");

		optTag.append("<input type=checkbox name=nonmutual value=8>Feature request<br>");
		optTag.append("<input type=checkbox name=nonmutual value=16>Bug");

		return optTag.toString();
	}

	/**
	 * The value is matched against the day-count keys as strings, so "30" selects Last Month.
	 * Option order follows the Hashtable's key enumeration, not the order the entries are put.
	 */
	public static String getSelectedDateFilter(String value){		
	    	Hashtable days = new Hashtable(10);
			days.put("0", "All Record");
			days.put("7", "Last Week");
			days.put("30", "Last Month");
			days.put("60", "Last 60 Days");
			days.put("365", "Last year");

			StringBuffer daysDrop = new StringBuffer(20);


			String currKey = "";
			for (Enumeration enumeration = days.keys(); enumeration.hasMoreElements();) {
				currKey = (String) enumeration.nextElement();
				if (currKey.equals(value)) {
					daysDrop.append("<option value=" + currKey + " selected>" + days.get(currKey) + "</option>");
				} else {
					daysDrop.append("<option value=" + currKey + ">" + days.get(currKey) + "</option>");
				}
			}
			return daysDrop.toString();
			}

	public static String getSelectedStatusList(String prevStatus){
		StringBuffer optTag = new StringBuffer("");
		StatusHolder stat = new StatusHolder();
		// Null falls back to getStatusList, whose options have no closing tags and none selected.
		if (prevStatus == null) return getStatusList();

		// Codes 0 through 100 inclusive are probed, and any code whose drop-down label is
		// "Unknown" is left out. The code equal to prevStatus as a decimal string, such as "2" for
		// i = 2, is marked selected.
		for (int i = 0; i <= 100; i++) {
			stat.setStatus(i);
			if (!stat.getStatusStringForDropDown().equals("Unknown")) {
				if(prevStatus.equals(String.valueOf(i))){
					optTag.append("<option selected value=");
					optTag.append(i);
					optTag.append(">");
					optTag.append(stat.getStatusStringForDropDown()).append("</option>");
				}
				else{
				optTag.append("<option value=");
				optTag.append(i);
				optTag.append(">");
				optTag.append(stat.getStatusStringForDropDown()).append("</option>");
				}
			}
		}
		return optTag.toString();
	}

	public static String getStatusList() {
		StringBuffer optTag = new StringBuffer("");
		StatusHolder stat = new StatusHolder();

		// Same probe as getSelectedStatusList, but without a selected option or </option> closing
		// tags.
		for (int i = 0; i <= 100; i++) {
			stat.setStatus(i);
			if (!stat.getStatusStringForDropDown().equals("Unknown")) {
				optTag.append("<option value=");
				optTag.append(i);
				optTag.append(">");
				optTag.append(stat.getStatusStringForDropDown());
			}
		}
		return optTag.toString();
	}
}
