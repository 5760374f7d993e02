/*
 * Converts between the JDK's DOM and the in-memory XmlElement tree. loadRootElement parses a
 * stream with DOCTYPEs refused and copies the DOM into XmlElements recursively, keeping
 * attributes, child elements and text. save builds a fresh DOM from the tree and writes it as
 * UTF-8, and toByteArray runs save into memory. The helpers cast IXmlElement to XmlElement, so
 * they take only trees built by createNode or loadRootElement. The NotNull readers turn a missing
 * attribute or child into a checked error that names it.
 */
package com.dornemex.bos.qing.common.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.dornemex.bos.qing.common.xml.impl.XmlElement;

/**
 * Reads and writes IXmlElement trees as UTF-8 XML through the JDK's DOM.
 */
public class XmlUtil {

    /**
     * Checked error raised by readAttrNotNull and getChildNotNull; its message names the missing
     * attribute or child tag.
     */
    public static class NullException extends Exception {
        private static final long serialVersionUID = 1L;

        public NullException(String message) {
            super(message);
        }
    }

    public static IXmlElement createNode(String tag) {
        return new XmlElement(tag);
    }

    /**
     * Appends to any text already present and marks the whole text as CDATA from then on, so plain
     * text added earlier is also written inside the CDATA section.
     */
    public static void addCdata(IXmlElement element, String text) {
        ((XmlElement) element).appendText(text, true);
    }

    /**
     * A null value leaves the element untouched, so an existing attribute of that name is kept
     * rather than cleared.
     */
    public static void writeAttrWhenExist(IXmlElement element, String name, String value) {
        if (value != null) {
            element.setAttribute(name, value);
        }
    }

    /**
     * An attribute that is present with an empty value passes; only an absent one throws.
     */
    public static String readAttrNotNull(IXmlElement element, String name) throws NullException {
        String value = element.getAttribute(name);
        if (value == null) {
            throw new NullException("attribute " + name + " is missing");
        }
        return value;
    }

    /**
     * Checks only the first child with the tag; later children with the same tag are not looked
     * at.
     */
    public static IXmlElement getChildNotNull(IXmlElement element, String tag) throws NullException {
        IXmlElement child = element.getChild(tag);
        if (child == null) {
            throw new NullException("child " + tag + " is missing");
        }
        return child;
    }

    public static IXmlElement loadRootElement(InputStream in) throws IOException, XmlParsingException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // No DOCTYPE, so no external entity or DTD is ever fetched; save() never writes one.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Only the document element is converted, so comments or processing instructions
            // outside the root are dropped.
            return toXmlElement(builder.parse(in).getDocumentElement());
        } catch (ParserConfigurationException e) {
            // Parser setup failures and malformed input both become XmlParsingException; read
            // errors from the stream pass through as IOException.
            throw new XmlParsingException(e);
        } catch (SAXException e) {
            throw new XmlParsingException(e);
        }
    }

    /**
     * Writes the tree as UTF-8 XML. The stream is flushed but not closed, so a zip stream can go on.
     */
    public static void save(IXmlElement root, OutputStream out) throws IOException {
        try {
            // A new Document is built on every call, so no DOM state is shared between saves.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(toDomElement(doc, (XmlElement) root));
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            out.flush();
        } catch (ParserConfigurationException e) {
            // Configuration and transform failures are rethrown as IOException, so callers handle
            // a single exception type.
            throw new IOException(e);
        } catch (TransformerException e) {
            throw new IOException(e);
        }
    }

    /**
     * Writes into memory, where writing itself cannot fail, so an IOException can only come from
     * parser or transformer setup and is rethrown unchecked.
     */
    public static byte[] toByteArray(IXmlElement root) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            save(root, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * Copies one DOM element and, recursively, its element children; node types other than
     * element, text and CDATA are skipped.
     */
    private static XmlElement toXmlElement(Element domElement) {
        XmlElement element = new XmlElement(domElement.getTagName());
        NamedNodeMap attrs = domElement.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node attr = attrs.item(i);
            element.setAttribute(attr.getNodeName(), attr.getNodeValue());
        }
        NodeList nodes = domElement.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                element.addChild(toXmlElement((Element) node));
            } else if (node.getNodeType() == Node.CDATA_SECTION_NODE) {
                element.appendText(node.getNodeValue(), true);
            } else if (node.getNodeType() == Node.TEXT_NODE) {
                element.appendText(node.getNodeValue(), false);
            }
        }
        return element;
    }

    /**
     * Builds the DOM element for one XmlElement and recurses into its children; attributes are set
     * in the map's iteration order.
     */
    private static Element toDomElement(Document doc, XmlElement element) {
        Element domElement = doc.createElement(element.getTag());
        for (Map.Entry<String, String> attr : element.getAttributes().entrySet()) {
            domElement.setAttribute(attr.getKey(), attr.getValue());
        }
        String text = element.getText();
        // Empty text adds no node, so no empty text or CDATA node is ever created.
        if (!text.isEmpty()) {
            domElement.appendChild(element.isCdata() ? doc.createCDATASection(text) : doc.createTextNode(text));
        }
        // Text is appended before the children, so text that stood between or after child elements
        // on load is written ahead of them.
        for (IXmlElement child : element.getChildren()) {
            domElement.appendChild(toDomElement(doc, (XmlElement) child));
        }
        return domElement;
    }
}
