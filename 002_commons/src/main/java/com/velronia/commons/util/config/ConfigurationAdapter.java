package com.velronia.commons.util.config;

import com.velronia.commons.util.logging.LoggingFW;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of the classes that read and write an XML configuration file through DOM. The document
 * keeps its whitespace nodes, so readers may pick children by position, and writers add them as
 * padding (extraPadding) to keep the files readable.
 */
public class ConfigurationAdapter {

	/** The document last read or created. */
	protected Document document;

	private DocumentBuilder getBuilder() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	/**
	 * Reads the XML file into document.
	 * @return false when the file can't be read or parsed
	 */
	public boolean readConfigFile(String fileName) {
		try {
			document = getBuilder().parse(new File(fileName));
			return true;
		} catch (Exception ex) {
			LoggingFW.log(40000, this, "Unable to read the configuration file " + fileName + ": " + ex.getMessage());
			return false;
		}
	}

	/**
	 * Reads the XML from a stream into document.
	 * @return false when the stream can't be read or parsed
	 */
	public boolean readConfig(InputStream input) {
		try {
			document = getBuilder().parse(input);
			return true;
		} catch (Exception ex) {
			LoggingFW.log(40000, this, "Unable to read the configuration: " + ex.getMessage());
			return false;
		}
	}

	/**
	 * Returns a new empty document; the caller assigns it to document.
	 */
	public Document createNewDocument() {
		try {
			return getBuilder().newDocument();
		} catch (Exception ex) {
			LoggingFW.log(40000, this, "Unable to create an XML document: " + ex.getMessage());
			return null;
		}
	}

	private void transform(Result result) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(document), result);
	}

	/**
	 * Writes document to the file, replacing it.
	 * @return false when it can't be written
	 */
	public boolean saveDocument(String fileName) {
		try {
			transform(new StreamResult(new File(fileName)));
			return true;
		} catch (Exception ex) {
			LoggingFW.log(40000, this, "Unable to save the configuration file " + fileName + ": " + ex.getMessage());
			return false;
		}
	}

	/**
	 * Returns document as XML text, or "" when it can't be written.
	 */
	public String printDocument() {
		StringWriter answer = new StringWriter();
		try {
			transform(new StreamResult(answer));
		} catch (Exception ex) {
			LoggingFW.log(40000, this, "Unable to print the configuration: " + ex.getMessage());
			return "";
		}
		return answer.toString();
	}

	/**
	 * Returns a whitespace node that starts a new line indented to the given depth.
	 */
	public Node extraPadding(int depth) {
		StringBuffer padding = new StringBuffer("\n");
		for (int i = 0; i < depth; i++) padding.append('\t');
		return document.createTextNode(padding.toString());
	}

	/**
	 * Returns the text of the first element named tag anywhere in document, or "" when there is none.
	 */
	public String getEmbeddedNodeValue(String tag) {
		return getEmbeddedNodeValue(document, tag);
	}

	/**
	 * Returns the text of the first element named tag below the node, or "" when there is none.
	 */
	public String getEmbeddedNodeValue(Node node, String tag) {
		NodeList found = (node instanceof Document) ? ((Document) node).getElementsByTagName(tag)
				: ((Element) node).getElementsByTagName(tag);
		return found.getLength() == 0 ? "" : getEmbeddedNodeValue(found.item(0));
	}

	/**
	 * Returns the node's own text, its text and CDATA children joined.
	 */
	public String getEmbeddedNodeValue(Node node) {
		StringBuffer answer = new StringBuffer();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			short type = children.item(i).getNodeType();
			if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) answer.append(children.item(i).getNodeValue());
		}
		return answer.toString();
	}

	public int getEmbeddedNodeValueInt(String tag, int defaultValue) {
		return getEmbeddedNodeValueInt(document, tag, defaultValue);
	}

	/**
	 * Returns the number held by the first element named tag below the node, or defaultValue when
	 * there is no such element or it holds no number.
	 */
	public int getEmbeddedNodeValueInt(Node node, String tag, int defaultValue) {
		try {
			return Integer.parseInt(getEmbeddedNodeValue(node, tag).trim());
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	/**
	 * Returns the first element named tag at most depth levels below document, or null.
	 */
	public Node goDeepAndGetElementNode(String tag, int depth) {
		return findElement(document, tag, depth);
	}

	private Node findElement(Node node, String tag, int depth) {
		if (depth < 0) return null;
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(tag)) return child;
		}
		for (int i = 0; i < children.getLength(); i++) {
			Node found = findElement(children.item(i), tag, depth - 1);
			if (found != null) return found;
		}
		return null;
	}
}
