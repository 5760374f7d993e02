/*
 * Holds the name and business type common to business-metadata sources and stores them as
 * attributes of a BizMetaSource element. innerToXml and fromXml handle those two and hand the same
 * element to the subclass hooks, always dealing with the common fields first.
 */
package com.dornemex.bos.qing.data.model.designtime.source;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.SourceType;
import com.dornemex.bos.qing.util.LogUtil;

/**
 * A business system's source. SourceFactory picks the subclass registered for bizMetaType; the
 * subclass reads and writes its own detail.
 */
public abstract class AbstractBizMetaSource extends AbstractSource {
    private String name;
    private String bizMetaType;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBizMetaType() {
        return bizMetaType;
    }

    public void setBizMetaType(String bizMetaType) {
        this.bizMetaType = bizMetaType;
    }

    /**
     * Whether the source is offered to everyone as a public connection.
     */
    public boolean isPublic() {
        // Fixed at false unless a subclass overrides it.
        return false;
    }

    @Override
    public SourceType getType() {
        return SourceType.BizMeta;
    }

    protected abstract void detailFromXml(IXmlElement node) throws ModelParseException;

    protected abstract void detailToXml(IXmlElement node);

    @Override
    protected IXmlElement innerToXml() {
        IXmlElement node = XmlUtil.createNode("BizMetaSource");
        node.setAttribute("name", name);
        node.setAttribute("bizMetaType", bizMetaType);
        // Runs after name and bizMetaType are set, so a subclass adds to the same node and would
        // overwrite those attributes if it reused their names.
        detailToXml(node);
        return node;
    }

    @Override
    public void fromXml(IXmlElement node) throws ModelParseException {
        name = node.getAttribute("name");
        bizMetaType = node.getAttribute("bizMetaType");
        // Called after the common fields are read, so detailFromXml can already use
        // getBizMetaType.
        detailFromXml(node);
    }

    @Override
    public AbstractSource cloneUserRecentUsedSource() {
        AbstractBizMetaSource source = null;
        try {
            // If super.clone throws CloneNotSupportedException the error is only logged and null
            // is returned, so callers must allow for null.
            source = (AbstractBizMetaSource) super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtil.error("bizMetaSource cloneUserRecentUsedSource error", e);
        }
        return source;
    }
}
