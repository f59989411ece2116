/*
 * Loads user profiles from the XML file at config/Profiles.xml into a UserProfileManager and
 * writes the manager's profiles back to that file, using the DOM document field and helpers
 * inherited from ConfigurationAdapter. Reading walks each element child of the root and copies its
 * named child values into a new UserProfile. Saving builds a fresh document with a fixed child
 * order, and the reader depends on that order because it finds Permissions by position rather than
 * by name.
 */
package com.velronia.mailjunction.util;

import com.velronia.commons.util.config.ConfigurationAdapter;
import com.velronia.mailjunction.domain.UserProfile;
import com.velronia.mailjunction.domain.UserProfileManager;

import java.io.File;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserProfileAdapter extends ConfigurationAdapter {

	private static final String USER_FILE_NAME = "config/Profiles.xml";

	/**
	 * Returns false when the file is missing or readConfigFile reports failure; otherwise it adds
	 * one profile per element child of the root and returns true.
	 */
	public boolean readUserProfiles(UserProfileManager theManager) {

		// Read the XML file
		if (new File(USER_FILE_NAME).exists()) {
			try {
				if (readConfigFile(USER_FILE_NAME) == false) return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}

		// Extract from the XML structure
		NodeList rNode = document.getChildNodes(); // Profiles
		// Only element children become profiles, so padding or text nodes between profiles are
		// skipped.
		Node currNode;
		// Need to decide a way to remove all existing profiles
		for (int i = 0; i < rNode.item(0).getChildNodes().getLength(); i++) {
			currNode = rNode.item(0).getChildNodes().item(i);
			if (currNode.getNodeType() == Node.ELEMENT_NODE) {
				
				// The Permissions node is found by position, not by name, so this relies on the
				// file keeping the layout saveUserProfiles writes: one padding node before each of
				// FirstName, LastName, Email, UserId, Password, AccessLevel and Permissions puts
				// Permissions at child index 13.
				Node pNode = rNode.item(0).getChildNodes().item(i).getChildNodes().item(13); // Permissions
				// The size passed in counts every child node of Permissions, including non-element
				// ones, not just the Permission elements.
				UserProfile uProfile = new UserProfile(pNode.getChildNodes().getLength());
				uProfile.setFirstName(getEmbeddedNodeValue(currNode, "FirstName"));
				uProfile.setLastName(getEmbeddedNodeValue(currNode, "LastName"));
				uProfile.setEmail(getEmbeddedNodeValue(currNode, "Email"));
				uProfile.setUid(getEmbeddedNodeValue(currNode, "UserId"));
				uProfile.setPwd(getEmbeddedNodeValue(currNode, "Password"));
				// AccessLevel must hold an integer; a missing or non-numeric value makes parseInt
				// throw, and nothing in this method catches it.
				uProfile.setAccessLevel(Integer.parseInt(getEmbeddedNodeValue(currNode, "AccessLevel")));

				// Set the permissions
				for (int permIndex = 0; permIndex < pNode.getChildNodes().getLength(); permIndex++) {
					if (pNode.getChildNodes().item(permIndex).getNodeType() == Node.ELEMENT_NODE) {
						// Each Permission element's value is passed to setPermissions in document
						// order.
						uProfile.setPermissions(getEmbeddedNodeValue(pNode.getChildNodes().item(permIndex)));
					}
				}
				
				// A Tier that is absent or empty defaults to 1, so files that lack this element
				// still load.
				if (getEmbeddedNodeValue(currNode, "Tier") == null || getEmbeddedNodeValue(currNode, "Tier").equals("")){
					uProfile.setTier(1);
				}else{
					uProfile.setTier(Integer.parseInt(getEmbeddedNodeValue(currNode, "Tier")));
				}
				
				// An absent or empty EmailHost is stored as the empty string.
				if (getEmbeddedNodeValue(currNode, "EmailHost") == null || getEmbeddedNodeValue(currNode, "EmailHost").equals("")){
					uProfile.setEmailHost("");
				}else{
					uProfile.setEmailHost(getEmbeddedNodeValue(currNode, "EmailHost"));
				}				
				
				// Profiles are added on top of whatever the manager already holds; nothing here
				// clears it first.
				theManager.addAProfile(uProfile);
			}
		}

		return true;
	}

	public boolean saveUserProfiles(UserProfileManager theManager) {
		// Replaces the inherited document, so any content read earlier is discarded before the new
		// tree is built.
		document = createNewDocument();
		Node rootNode = document.createElement("Profiles");
		document.appendChild(rootNode);
		UserProfile[] uaProf = theManager.fetchAllProfiles();
		Node permission;
		for (int i = 0; i < uaProf.length; i++) {
			Node aProfile = document.createElement("Profile");
			Node fName = document.createElement("FirstName");
			Node lName = document.createElement("LastName");
			Node email = document.createElement("Email");
			Node uid = document.createElement("UserId");
			Node pwd = document.createElement("Password");
			Node aLevel = document.createElement("AccessLevel");
			Node permissions = document.createElement("Permissions");
			Node tier = document.createElement("Tier");
			Node emailHost = document.createElement("EmailHost");

			// A padding node goes before every element; readUserProfiles counts these nodes to
			// find Permissions at index 13, so this order must not change.
			aProfile.appendChild(extraPadding(1));
			aProfile.appendChild(fName);
			fName.appendChild(document.createTextNode(uaProf[i].getFirstName()));
			aProfile.appendChild(extraPadding(1));
			aProfile.appendChild(lName);
			lName.appendChild(document.createTextNode(uaProf[i].getLastName()));
			aProfile.appendChild(extraPadding(1));
			aProfile.appendChild(email);
			email.appendChild(document.createTextNode(uaProf[i].getEmail()));
			aProfile.appendChild(extraPadding(1));
			aProfile.appendChild(uid);
			uid.appendChild(document.createTextNode(uaProf[i].getUid()));
			aProfile.appendChild(extraPadding(1));
			aProfile.appendChild(pwd);
			pwd.appendChild(document.createTextNode(uaProf[i].getPwd()));
			aProfile.appendChild(extraPadding(1));
			aProfile.appendChild(aLevel);
			aLevel.appendChild(document.createTextNode(String.valueOf(uaProf[i].getAccessLevel())));			
			aProfile.appendChild(extraPadding(1));
			aProfile.appendChild(permissions);
			// Writes one Permission element per entry, in list order, under Permissions.
			for (int permIndex = 0; permIndex < uaProf[i].getPermissions().size(); permIndex++) {
				permission = document.createElement("Permission");
				permissions.appendChild(permission);
				permission.appendChild(document.createTextNode(uaProf[i].getPermissions(permIndex)));
				aProfile.appendChild(extraPadding(1));
			}				
			aProfile.appendChild(extraPadding(1));
			aProfile.appendChild(tier);
			tier.appendChild(document.createTextNode(String.valueOf(uaProf[i].getTier())));
			aProfile.appendChild(extraPadding(1));			
			aProfile.appendChild(emailHost);
			emailHost.appendChild(document.createTextNode(String.valueOf(uaProf[i].getEmailHost())));
			aProfile.appendChild(extraPadding(1));
			rootNode.appendChild(aProfile);
		}

		// Save the document to the disk
		saveDocument(USER_FILE_NAME);

		// The result is true once the tree is built; the outcome of saveDocument is not examined.
		return true;
	}
}
