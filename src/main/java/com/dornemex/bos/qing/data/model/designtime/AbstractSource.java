/*
 * Base class for design-time data sources: subclasses build their own XML node and report their
 * type. The defaults here return no macro UIds and an Unknown connection type until a subclass
 * overrides them.
 */
package com.dornemex.bos.qing.data.model.designtime;

import com.dornemex.bos.qing.common.xml.IXmlElement;

import java.util.Collections;
import java.util.List;

public abstract class AbstractSource implements ISource, Cloneable {

    /**
     * Final so that every subclass's XML carries the type attribute; innerToXml must return a
     * non-null node because it is used at once.
     */
    public final IXmlElement toXml() {
        IXmlElement node = innerToXml();
        node.setAttribute("type", getType().toPersistance());
        return node;
    }

    protected abstract IXmlElement innerToXml();

    public static String getSourceName(IXmlElement sourceEle) {
        return sourceEle.getAttribute("name");
    }

    public List<String> collectMacroUId() {
        return Collections.emptyList();
    }

    public DBConnectionType getDBConnectionType() {
        return DBConnectionType.Unknown;
    }

    public abstract boolean checkUserRelated();
}
