/*
 * Mutable tree node behind IXmlElement: an insertion-ordered attribute map, a child list, and one
 * text buffer with a flag telling XmlUtil.save whether to write it as CDATA. The getters return
 * the live map and list, so callers can change the element through them. Child lookups compare
 * tags exactly and cast each child to XmlElement.
 */
package com.dornemex.bos.qing.common.xml.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dornemex.bos.qing.common.xml.IXmlElement;

/**
 * An in-memory XML element: tag, ordered attributes, children and text. CDATA text is kept apart
 * so it is written back as CDATA.
 */
public class XmlElement implements IXmlElement {
    private final String tag;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final List<IXmlElement> children = new ArrayList<IXmlElement>();
    /**
     * Holds all text appended to this element, in order; it is not kept per node.
     */
    private final StringBuilder text = new StringBuilder();
    /**
     * Only ever set to true: once a CDATA piece has been added, it stays set.
     */
    private boolean cdata;

    public XmlElement(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns the live map; LinkedHashMap keeps insertion order, and setting an existing name
     * again keeps its first position.
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    public boolean isCdata() {
        return cdata;
    }

    /**
     * Appends text; once any part is CDATA the whole text is written as CDATA.
     */
    public void appendText(String value, boolean isCdata) {
        text.append(value);
        cdata |= isCdata;
    }

    @Override
    public String getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    @Override
    public void addChild(IXmlElement child) {
        children.add(child);
    }

    @Override
    public IXmlElement getChild(String tag) {
        for (IXmlElement child : children) {
            // Every child must be an XmlElement or the cast throws ClassCastException; the tag
            // match is case-sensitive.
            if (((XmlElement) child).tag.equals(tag)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public List<IXmlElement> getChildren() {
        // Returns the live list, so adding to it has the same effect as addChild.
        return children;
    }

    @Override
    public List<IXmlElement> searchChildren(String tag) {
        // Builds a new list on each call; it is empty when no child matches.
        List<IXmlElement> found = new ArrayList<IXmlElement>();
        for (IXmlElement child : children) {
            if (((XmlElement) child).tag.equals(tag)) {
                found.add(child);
            }
        }
        return found;
    }

    @Override
    public String getText() {
        return text.toString();
    }
}
