/*
 * Models the package-meta.xml document of a font package. toXml writes a Meta root with fixed type
 * and version attributes plus a Fonts child holding one element per entity, and fromXml rebuilds
 * the entity list from Fonts. The element and attribute name constants are shared with
 * ImExportFontEntity and FontResourcePo, which write and read the nested Font and Resource
 * elements.
 */
package com.dornemex.bos.qing.fontlibrary.model;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class FontPackageMeta {

    public static final String FONT_PACKAGE_META_FILE_NAME = "package-meta.xml";

    private static final String META_TYPE = "font";
    private static final String META_VERSION = "20240325";

    public static final String META = "Meta";
    public static final String TYPE = "type";
    public static final String VERSION = "version";

    public static final String FONTS = "Fonts";
    public static final String FONT = "Font";

    public static final String NUMBER = "number";
    public static final String DISPLAY_NAME = "displayName";

    public static final String RESOURCES = "Resources";
    public static final String RESOURCE = "Resource";
    public static final String PATH_TYPE = "pathType";
    public static final String PATH = "path";
    public static final String ORDER = "order";
    public static final String FILE_DISPLAY_NAME = "fileDisplayName";

    public static final String REVOKE = "revoke";
    public static final String REVOKE_ITEM = "revokeItem";

    /**
     * Zip entry names always use a forward slash, so the path reads resources/fonts on every
     * platform.
     */
    public static final String FONT_FILE_ENTRY_PATH = "resources/fonts";

    /**
     * Null until setFonts or a fromXml that finds font children assigns it.
     */
    private List<ImExportFontEntity> fontEntities;


    public void setFonts(List<ImExportFontEntity> fontEntities) {
        this.fontEntities = fontEntities;
    }

    public List<ImExportFontEntity> getFonts() {
        return fontEntities;
    }

    public IXmlElement toXml() {
        IXmlElement node = XmlUtil.createNode(META);
        XmlUtil.writeAttrWhenExist(node, TYPE, META_TYPE);
        XmlUtil.writeAttrWhenExist(node, VERSION, META_VERSION);
        // An empty list writes no Fonts element at all, so reading that output back leaves the
        // list unassigned.
        if (CollectionUtils.isEmpty(fontEntities)) {
            return node;
        }
        IXmlElement fontsNode = XmlUtil.createNode(FONTS);
        for (ImExportFontEntity entity : fontEntities) {
            IXmlElement fontNode = entity.toXml();
            fontsNode.addChild(fontNode);
        }
        node.addChild(fontsNode);
        return node;
    }

    /**
     * The type and version attributes are not checked when reading. Every child of Fonts is parsed
     * as a font, whatever its tag. Without Fonts, or with no children under it, the field keeps
     * its previous value, which is null on a new instance.
     */
    public void fromXml(IXmlElement rootNode) throws XmlUtil.NullException {
        IXmlElement fontsNode = rootNode.getChild(FONTS);
        if (fontsNode != null) {
            List<IXmlElement> fontNodes = fontsNode.getChildren();
            if (fontNodes != null && fontNodes.size() > 0) {
                fontEntities = new ArrayList<>(fontNodes.size());
                for (IXmlElement fontNode : fontNodes) {
                    ImExportFontEntity entity = new ImExportFontEntity();
                    entity.fromXml(fontNode);
                    fontEntities.add(entity);
                }
            }
        }
    }
}
