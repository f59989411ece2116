package com.velronia.mailjunction.msgtemplates;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Holds every template in memory. They are read from the file once, when the first instance is
 * built.
 */
public class TemplateManager {

	private static TemplateManager singleton = null;

	private Vector templates; // Vector of type messageTemplate

	private TemplateManager() {
		templates = new Vector(25);
		TemplateAdapter adapter = new TemplateAdapter();
		adapter.readTemplate(this);
	}

	public void addTemplate(MessageTemplate aTemplate) {
		templates.add(aTemplate);
	}

	/**
	 * Goes thru the template vector and return the matching template. Returns null
	 * if no match is found. If multiple templates have same name, the first match
	 * is returned.
	 * 
	 * @param friendlyName
	 * @return
	 */
	public MessageTemplate fetchTemplate(String friendlyName) {

		if (friendlyName == null || friendlyName.trim().length() == 0) {
			return null;
		}

		MessageTemplate candidate = null;
		for (int i = 0; i < templates.size(); i++) {

			candidate = (MessageTemplate) templates.get(i);

			// Matching is exact and case-sensitive on the stored name.
			if (candidate.getFriendlyName().equals(friendlyName)) {
				return candidate;
			}
		}

		return null;

	}

	/**
	 * Returns the live vector, so changes made by a caller alter the manager's list.
	 */
	public List getAllTemplates() {
		return templates;
	}

	public String getHtmlOptionString(String profileId) {

		StringBuffer results = new StringBuffer(1024);
		for (int i = 0; i < templates.size(); i++) {
			MessageTemplate oneT = (MessageTemplate) templates.get(i);
			if (oneT.isAssociatedWith(profileId)) {
				results.append("<option value=\"").append(oneT.getFriendlyName()).append("\">")
						.append("<font size=\"-2\">").append(oneT.getFriendlyName()).append("</font></option>\r\n");
			}
		}
		// When no template matches, the result is null, not an empty string.
		if (results.length() == 0) {
			return null;
		}
		return results.toString();
	}

	public static TemplateManager getInstance() {

		if (singleton == null) {
			singleton = new TemplateManager();
		}

		return singleton;
	}

	/**
	 * Returns the list of templates that should always be on for the given profile.
	 * 
	 * @param profileId
	 * @return
	 */
	public List getTemplatesThatAreAlwaysOn(String profileId) {

		List results = new ArrayList(10);
		for (int i = 0; i < templates.size(); i++) {
			MessageTemplate candidate = (MessageTemplate) templates.get(i);
			if (candidate.isAssociatedWith(profileId)) {
				if (candidate.isAlwaysApply()) {
					results.add(candidate);
				}
			}
		}

		return results;
	}

	/**
	 * Removes only the first template with that name, and only in memory until saveAll is called.
	 */
	public void removeTemplate(String friendlyName) {

		MessageTemplate candidate = this.fetchTemplate(friendlyName);
		if (candidate != null) {
			templates.remove(candidate);
		}

	}

	/**
	 * Synchronized so that two saves cannot interleave their writes to the file.
	 */
	public synchronized void saveAll() {
		TemplateAdapter adapter = new TemplateAdapter();
		adapter.saveTemplate(this);
	}

}
