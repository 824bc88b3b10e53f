package com.quatetro.wutil.xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers: loading, saving, copying and creating documents, and reading child elements.
 * Documents are written in UTF-8.
 */
public final class WXMLTools {

	/**
	 * No constructor is needed
	 */
	private WXMLTools() {
		// empty
	}

	/**
	 * A new factory and builder on every call, so no builder is shared between calls or threads.
	 * The factory keeps its defaults: not namespace aware and not validating.
	 */
	private static DocumentBuilder newBuilder() throws ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	public static Document loadXMLDocument(InputStream input)
			throws SAXException, IOException, ParserConfigurationException {
		return newBuilder().parse(input);
	}

	public static Document loadXMLDocument(InputSource input)
			throws SAXException, IOException, ParserConfigurationException {
		return newBuilder().parse(input);
	}

	public static Document loadXMLDocument(File file)
			throws SAXException, IOException, ParserConfigurationException {
		return newBuilder().parse(file);
	}

	/**
	 * Creates an empty document.
	 */
	public static Document createDocument() throws ParserConfigurationException {
		return newBuilder().newDocument();
	}

	/**
	 * Returns a deep copy of the document.
	 */
	public static Document cloneDocument(Document document) throws ParserConfigurationException {
		Document copy = createDocument();
		// Only the root element and its subtree are imported. Nodes outside the root, such as a
		// doctype or top-level comments, are not copied.
		copy.appendChild(copy.importNode(document.getDocumentElement(), true));
		return copy;
	}

	public static void saveXMLDocument(Document document, File file) throws IOException {
		try {
			transform(document, new StreamResult(file));
		} catch (TransformerException e) {
			// The transformer's failure is kept as the cause.
			throw new IOException("Unable to save XML document to " + file, e);
		}
	}

	/**
	 * Returns the document as UTF-8 bytes.
	 */
	public static byte[] documentToBytes(Document document) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			transform(document, new StreamResult(output));
		} catch (TransformerException e) {
			// ByteArrayOutputStream raises no I/O error, so any failure here comes from
			// serialization and is rethrown unchecked.
			throw new IllegalStateException("Unable to serialize XML document", e);
		}
		return output.toByteArray();
	}

	private static void transform(Document document, Result result) throws TransformerException {
		// A transformer built without a stylesheet copies the DOM unchanged. The encoding property
		// sets both the written bytes and the XML declaration.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(document), result);
	}

	/**
	 * Returns the direct child elements with the given tag name, in document order.
	 */
	public static Element[] getChildElements(Element parent, String tagName) {
		List<Element> result = new ArrayList<Element>();
		// Only direct children are visited; text nodes, comments and deeper elements are skipped.
		// Names must match the node name exactly, prefix included.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && tagName.equals(node.getNodeName())) {
				result.add((Element) node);
			}
		}
		// Never null; the array is empty when nothing matches.
		return result.toArray(new Element[result.size()]);
	}

	/**
	 * Returns the only direct child element with the given tag name, or null when there is none
	 * or more than one.
	 */
	public static Element getUniqueChildElement(Element parent, String tagName) {
		Element[] elements = getChildElements(parent, tagName);
		// No match and several matches both give null, so a caller can't tell the two apart.
		return elements.length == 1 ? elements[0] : null;
	}

	/**
	 * Returns the first element with the given tag name in the document, or null.
	 */
	public static Element getElementByTagName(Document document, String tagName) {
		// Searches all descendants in document order, not only direct children.
		NodeList list = document.getElementsByTagName(tagName);
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}

	/**
	 * Returns the text content of the element.
	 */
	public static String getTextValue(Element element) {
		// Concatenates the text of all descendants, not only the element's direct text nodes.
		return element.getTextContent();
	}
}
