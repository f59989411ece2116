/*
 * Converts a VersionManager to and from XML, using the DOM document field and helpers inherited
 * from ConfigurationAdapter. Writing creates a MailJunctionVersionManager root with one resource
 * element per entry, each carrying five attributes. Reading parses a stream, feeds every child
 * element whose name starts with "resource" into setEntity, and then stores the LatestFeatureList
 * text.
 */
package com.velronia.mailjunction.util;

import com.velronia.commons.util.config.ConfigurationAdapter;
import com.velronia.commons.util.logging.LoggingFW;

import java.io.InputStream;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VersionManagerAdapter extends ConfigurationAdapter {

	/**
	 * Missing entries are still written, using the "-1" values the VersionManager getters return
	 * for unknown names.
	 */
	private void addOneNode(Node rootNode, String nodeName, VersionManager verMgr) {

		Element aNode = document.createElement("resource");
		aNode.setAttribute("entityType", "" + verMgr.getEntityType(nodeName));
		aNode.setAttribute("buildNumber", "" + verMgr.getBuildNumber(nodeName));
		aNode.setAttribute("version", verMgr.getVersion(nodeName));
		aNode.setAttribute("resourceName", verMgr.getResourceName(nodeName));
		aNode.setAttribute("destination", verMgr.getDestination(nodeName));

		rootNode.appendChild(extraPadding(1));
		rootNode.appendChild(aNode);
	}

	public String createVersionManagerString(VersionManager verMgr) {

		// Only the commons jar and web front zip entries are written, so MailJunction.jar and
		// Patcher.jar do not appear in this output.
		document = createNewDocument();
		Node rootNode = document.createElement("MailJunctionVersionManager");
		document.appendChild(rootNode);

		addOneNode(rootNode, verMgr.EN_SYNAMETRICSCOMMONS_JAR, verMgr);
		addOneNode(rootNode, verMgr.EN_WEBFRONT_ZIP, verMgr);

		rootNode.appendChild(extraPadding(0));

		return printDocument();
	}

	/**
	 * A non-numeric build or type is logged and that entry is skipped. A missing attribute makes
	 * getNamedItem return null, and the getValue call on it throws, which is not caught here.
	 */
	private void readResourceNode(Element resourceNode, VersionManager verMgr) {
		NamedNodeMap allAttributes = resourceNode.getAttributes();
		String resourceName, version, destination;
		int build, entityType;
		try {
			resourceName = ((Attr) allAttributes.getNamedItem("resourceName")).getValue();
			version = ((Attr) allAttributes.getNamedItem("version")).getValue();
			destination = ((Attr) allAttributes.getNamedItem("destination")).getValue();
			build = Integer.parseInt(((Attr) allAttributes.getNamedItem("buildNumber")).getValue());
			entityType = Integer.parseInt(((Attr) allAttributes.getNamedItem("entityType")).getValue());
			verMgr.setEntity(entityType, build, version, resourceName, destination);
		} catch (NumberFormatException ex) {
			LoggingFW.log(30000, this, "Unable to parse the update XML correctly. " + ex.getMessage());
		}
	}

	/**
	 * Returns false when parsing fails or there is no root element. Otherwise it updates verMgr in
	 * place and returns true.
	 */
	public boolean readVersionManagerString(InputStream input, VersionManager verMgr) {

		if (!readConfig(input)) {
			return false;
		}

		Node node = document.getDocumentElement();
		if (node == null) {
			LoggingFW.log(40000, this, "MailJunctionVersionManager node not found in the XML string for Update");
			return false;
		}

		Node child;
		NodeList children = node.getChildNodes();
		String eName;

		for (int i = 0; i < children.getLength(); i++) {

			child = children.item(i);

			if (child.getNodeType() == Node.ELEMENT_NODE) {
				eName = child.getNodeName();
				// Matching by prefix means any element name beginning with "resource" is read as
				// an entry.
				if (eName != null && eName.startsWith("resource")) {
					readResourceNode((Element) child, verMgr);
				}
			}
		}

		// The feature list is copied even when no resource entries were found.
		verMgr.setLatestFeatureList(getEmbeddedNodeValue("LatestFeatureList"));

		return true;
	}
}
