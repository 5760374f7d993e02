/*
 * Models the descriptor of an image import/export package as a list of Picture entries. The list
 * is written as a Meta XML element whose type and version attributes come from fixed constants. On
 * export, toXml writes the descriptor and exportResourcesFile streams each picture's file into a
 * zip. On import, fromXml rebuilds the list from a parsed element. The pictures list is the state
 * these methods share, and setPictures can replace it.
 */
package com.dornemex.bos.qing.imagelibrary.imexport;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.imagelibrary.imexport.model.Picture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * 导入导出的包
 */
public class PackageMeta {
    /**
     * Written as the version attribute and also handed to each Picture while reading.
     */
    public static final String VERSION = "20210101";
    private static final String TYPE = "pic";

    private List<Picture> pictures = new ArrayList<>(10);

    public List<Picture> getPictures() {
        return pictures;
    }

    //<Meta type="pic" version="20210101">
    //  <Pictures>
    //      <Picture categoryOrder="1" categoryName="分类1" imageName="文件1" nameSpace="1/2/3/4" />
    //  </Pictures>
    //</Meta>
    public void fromXml(IXmlElement element) {
        IXmlElement picturesElm = element.getChild("Pictures");
        // A missing Pictures child leaves the list as it was, which is how an empty package reads
        // back.
        if (picturesElm != null) {
            List<IXmlElement> pictureListElm = picturesElm.getChildren();
            // Entries are appended to the current list, so calling fromXml on an instance that
            // already has pictures keeps the earlier ones.
            for (IXmlElement pictureElm : pictureListElm) {
                Picture picture = new Picture();
                // Passes this class's own TYPE and VERSION, not attributes read from the element.
                picture.fromXml(pictureElm, TYPE, VERSION);
                pictures.add(picture);
            }
        }
    }

    public IXmlElement toXml() {
        IXmlElement metaElement = XmlUtil.createNode("Meta");
        metaElement.setAttribute("type", TYPE);
        metaElement.setAttribute("version", VERSION);

        // With a null or empty list the Pictures child is omitted entirely.
        if (pictures != null && !pictures.isEmpty()) {
            IXmlElement picturesElm = XmlUtil.createNode("Pictures");
            for (Picture picture : pictures) {
                picturesElm.addChild(picture.toXml());
            }
            metaElement.addChild(picturesElm);
        }
        return metaElement;
    }

    /**
     * Requires a non-null pictures list; each picture decides for itself whether it has a file to
     * write.
     */
    public void exportResourcesFile(ZipOutputStream zos) throws IOException {
        for (Picture picture : pictures) {
            picture.exportFile(zos);
        }
    }

    public void setPictures(List<Picture> pictures) {
        this.pictures = pictures;
    }
}
