package com.velronia.mailjunction.msgtemplates;

import com.velronia.commons.util.config.ConfigurationAdapter;
import com.velronia.commons.util.logging.LoggingFW;

import java.io.File;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Used for saving/loading templates.
 * 
 */
public class TemplateAdapter extends ConfigurationAdapter {

	private static final String TEMPLATE_FILE_NAME = "config/MJTemplates.xml";

	/*
	 * Reads one "template" element from the XML file and populates a template
	 * object with the data found.
	 */
	private void readOneTemplate(MessageTemplate target, Node aNode) {
		// Only the exact lowercase "true" turns the flag on; any other value leaves it off.
		target.setAlwaysApply(getEmbeddedNodeValue(aNode, "alwaysApply").equals("true"));
		target.setAssociatedProfile(this.getEmbeddedNodeValue(aNode, "associatedProfiles"));
		target.setFriendlyName(this.getEmbeddedNodeValue(aNode, "friendlyName"));
		target.setText(this.getEmbeddedNodeValue(aNode, "text"));
	}

	/**
	 * Reads all templates from the file.
	 * 
	 * @param target
	 */
	public void readTemplate(TemplateManager target) {

		// If the file is not there. Simply leave
		File f = new File(TEMPLATE_FILE_NAME);
		// A missing file is not an error; the manager simply starts with no templates.
		if (!f.exists()) {
			return;
		}

		if (readConfigFile(TEMPLATE_FILE_NAME)) {
			Node candidateNode = goDeepAndGetElementNode("templates", 5);
			if (candidateNode != null) {
				NodeList templateNodes = candidateNode.getChildNodes();
				for (int i = 0; i < templateNodes.getLength(); i++) {
					candidateNode = templateNodes.item(i);
					// Only element children become templates, so padding text between them is
					// skipped.
					if (candidateNode.getNodeType() == Node.ELEMENT_NODE) {
						MessageTemplate oneTemplate = new MessageTemplate();
						readOneTemplate(oneTemplate, candidateNode);
						target.addTemplate(oneTemplate);
					}
				}
			}
		}
	}

	/*
	 * Given a template record, inserts the child nodes for a template aNode.
	 */
	private void saveOneTemplate(MessageTemplate source, Node parentNode) {

		Node aNode = document.createElement("associatedProfiles");
		aNode.appendChild(document.createTextNode(source.getAssociatedProfile()));
		parentNode.appendChild(extraPadding(3));
		parentNode.appendChild(aNode);

		aNode = document.createElement("friendlyName");
		// The name and text go into CDATA so that markup in a template is stored as written.
		// Profiles and the flag are stored as plain text.
		aNode.appendChild(document.createCDATASection(source.getFriendlyName()));
		parentNode.appendChild(extraPadding(3));
		parentNode.appendChild(aNode);

		aNode = document.createElement("text");
		aNode.appendChild(document.createCDATASection(source.getText()));
		parentNode.appendChild(extraPadding(3));
		parentNode.appendChild(aNode);

		aNode = document.createElement("alwaysApply");
		aNode.appendChild(document.createTextNode("" + source.isAlwaysApply()));
		parentNode.appendChild(extraPadding(3));
		parentNode.appendChild(aNode);

		parentNode.appendChild(this.extraPadding(2));

	}

	/**
	 * Uses TemplateManager object to save the configuration in corresponding XML
	 * file.
	 * 
	 * @param TemplateManager
	 *            source
	 */
	public void saveTemplate(TemplateManager source) {

		// The whole file is rebuilt from the manager's current list and overwritten. Element names
		// must match those readOneTemplate looks up.
		LoggingFW.log(10000, this, "About to a profile. File name is " + TEMPLATE_FILE_NAME);
		document = createNewDocument();
		Node rootNode = document.createElement("MailJunctionTemplate");
		document.appendChild(rootNode);

		Node aNode = document.createElement("templates");

		// Now go thru the list of templates
		List allTemplates = source.getAllTemplates();
		for (int i = 0; i < allTemplates.size(); i++) {
			Node tNode = document.createElement("template");
			MessageTemplate oneTemplate = (MessageTemplate) allTemplates.get(i);
			saveOneTemplate(oneTemplate, tNode);
			aNode.appendChild(extraPadding(2));
			aNode.appendChild(tNode);
			// The last template is followed by extraPadding(1) rather than (2), ahead of the
			// closing templates tag.
			aNode.appendChild(extraPadding(i == (allTemplates.size() - 1) ? 1 : 2));
		}

		rootNode.appendChild(extraPadding(1));
		rootNode.appendChild(aNode);

		saveDocument(TEMPLATE_FILE_NAME);

	}

}
