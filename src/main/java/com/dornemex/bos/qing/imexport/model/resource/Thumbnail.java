/*
 * Represents one thumbnail image by its id, which is both the only XML attribute and the source
 * file name used when exporting. Card thumbnails are copied from CARD_THUMBNAIL persistent storage
 * and lapp thumbnails from UPLOAD temp storage. Both go under the resource/thumbnail folder of the
 * zip.
 */
package com.dornemex.bos.qing.imexport.model.resource;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.util.IOUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * <注入的缩略图>
 */
public class Thumbnail {
	private String id;

	public String getId(){
		return this.id;
	}

	public void setId(String id){
		this.id = id;
	}

	public IXmlElement toXml() {
		IXmlElement xml = XmlUtil.createNode("Thumbnail");
		xml.setAttribute("id", this.id);
		return xml;
	}

	public void fromXml(IXmlElement xml, String type, String version) {
		this.id = xml.getAttribute("id");
	}

	/**
	 * A blank id writes nothing; otherwise id "t1" becomes the entry "resource/thumbnail/t1.png".
	 */
	public void exportCardThumbnailFile(ZipOutputStream zos) throws IOException {
		if (StringUtils.isNotBlank(id)) {
			IOUtil.writeZipEntry(zos, QingPersistentFileType.CARD_THUMBNAIL, id, getCardThumbnailZipEntryPath());
		}
	}

	private String getCardThumbnailZipEntryPath() {
		String pathPrefix = "resource/thumbnail";
		return pathPrefix + "/" + getThumbnailFileName();
	}

	public void exportLappThumbnailFile(ZipOutputStream zos) throws IOException {
		if (StringUtils.isNotBlank(id)) {
			IOUtil.writeZipEntry(zos, QingTempFileType.UPLOAD, id, getLappThumbnailZipEntryPath());
		}
	}

	private String getLappThumbnailZipEntryPath() {
		String pathPrefix = "resource/thumbnail";
		return pathPrefix + "/" + getThumbnailFileName();
	}

	/**
	 * Adds only a .png suffix, so the entry name is the source name id plus ".png".
	 */
	public String getThumbnailFileName() {
		return id + ".png";
	}
}
