package com.dornemex.bos.qing.common.xml;

import java.util.List;

public interface IXmlElement {

    /**
     * @return the attribute value, or null when absent
     */
    String getAttribute(String name);

    void setAttribute(String name, String value);

    void addChild(IXmlElement child);

    /**
     * @return the first child with the tag, or null
     */
    IXmlElement getChild(String tag);

    List<IXmlElement> getChildren();

    /**
     * @return all children with the tag
     */
    List<IXmlElement> searchChildren(String tag);

    /**
     * @return the element's text and CDATA content
     */
    String getText();
}
