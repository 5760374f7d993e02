/*
 * Adds import/export handling to FontEntity: a conflict strategy kept as an int, and the mapping
 * to and from a Font element. In that element the number attribute holds the code, beside
 * displayName and a Resources child with each resource's Resource element. The strategy is not
 * written to the XML, so entities built from XML keep the default NONE.
 */
package com.dornemex.bos.qing.fontlibrary.model;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ImExportFontEntity extends FontEntity {

    //{@link HandleConflictFontStrategy}
    private int handleStrategy = HandleConflictFontStrategy.NONE.getIndex();

    public int getHandleStrategy() {
        return handleStrategy;
    }

    public void setHandleStrategyEnum(HandleConflictFontStrategy handleStrategyEnum) {
        this.handleStrategy = handleStrategyEnum.getIndex();
    }

    public HandleConflictFontStrategy getHandleStrategyEnum() {
        return HandleConflictFontStrategy.valueOf(this.handleStrategy);
    }

    /**
     * Takes any int. Values other than 0, 1 and 2 read back as NONE through getHandleStrategyEnum,
     * while getHandleStrategy returns them as given.
     */
    public void setHandleStrategy(int handleStrategy) {
        this.handleStrategy = handleStrategy;
    }

    /**
     * Resources are written in list order; the id and the strategy are left out.
     */
    public IXmlElement toXml() {
        IXmlElement fontNode = XmlUtil.createNode(FontPackageMeta.FONT);
        XmlUtil.writeAttrWhenExist(fontNode, FontPackageMeta.NUMBER, code);
        XmlUtil.writeAttrWhenExist(fontNode, FontPackageMeta.DISPLAY_NAME, displayName);

        IXmlElement fontResourcesNode = XmlUtil.createNode(FontPackageMeta.RESOURCES);
        for (FontResourcePo resource : fontResourcePos) {
            fontResourcesNode.addChild(resource.toXml());
        }

        fontNode.addChild(fontResourcesNode);
        return fontNode;
    }

    /**
     * number, displayName and the Resources child are read with readAttrNotNull and
     * getChildNotNull, which can throw XmlUtil.NullException. The new random id is set first
     * because parseResources hands it to each resource as its font id, which links the resources
     * to this entity.
     */
    public void fromXml(IXmlElement element) throws XmlUtil.NullException {
        if (element == null) {
            return;
        }
        this.id = UUID.randomUUID().toString();
        this.code = XmlUtil.readAttrNotNull(element, FontPackageMeta.NUMBER);
        this.displayName = XmlUtil.readAttrNotNull(element, FontPackageMeta.DISPLAY_NAME);

        IXmlElement fontResourcesNode = XmlUtil.getChildNotNull(element, FontPackageMeta.RESOURCES);
        parseResources(fontResourcesNode);
    }

    /**
     * Resources keep their XML order. With no resource children, the inherited list is left as it
     * was, which starts empty.
     */
    private void parseResources(IXmlElement fontResourcesNode) throws XmlUtil.NullException {
        List<IXmlElement> resourceNodes = fontResourcesNode.getChildren();
        if (CollectionUtils.isNotEmpty(resourceNodes)) {
            fontResourcePos = new ArrayList<>(16);
            for (IXmlElement resourceNode : resourceNodes) {
                FontResourcePo fontResourcePo = new FontResourcePo(this.id);
                fontResourcePo.fromXml(resourceNode);
                fontResourcePos.add(fontResourcePo);
            }
        }
    }
}
