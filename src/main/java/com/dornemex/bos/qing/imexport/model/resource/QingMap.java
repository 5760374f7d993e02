/*
 * Describes one map resource for import and export. toXml and fromXml carry its identity
 * attributes and optional description, and exportFile copies up to five of the map's files into a
 * zip archive. The XML never holds the source file names. Every zip entry name is built from id
 * alone, so id must be set before exportFile or the get...ZipFileName methods are called. The five
 * source names are set only through setters, since fromXml does not touch them.
 */
package com.dornemex.bos.qing.imexport.model.resource;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.util.IOUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * <注入的Map>
 */
public class QingMap {

	/**
	 * Identity fields written to and read from the Map element; id also names every zip entry this
	 * map produces.
	 */
	private String id;
	private String name;
	private String desc;
	private String categoryName;
	private String nameSpace;
	private String version;

	/**
	 * Source names passed with the MAP file type to IOUtil.writeZipEntry; a blank name means that
	 * file is not exported.
	 */
	private String modelFileName;
	private String svgFileName;
	private String configFileName;
	private String thumbnailFileName;
	private String backgroundImageFileName;

	public String getId(){
		return this.id;
	}

	public void setId(String id){
		this.id = id;
	}

	public String getName(){
		return this.name;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getDesc() {
		return this.desc;
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public String getCategoryName() {
		return this.categoryName;
	}
	
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	
	public String getVersion() {
		return this.version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getNameSpace() {
		return this.nameSpace;
	}
	
	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}
	
	public String getModelFileName() {
		return this.modelFileName;
	}
	
	public void setModelFileName(String modelFileName) {
		this.modelFileName = modelFileName;
	}
	
	public String getSvgFileName() {
		return this.svgFileName;
	}
	
	public void setSvgFileName(String svgFileName) {
		this.svgFileName = svgFileName;
	}
	
	public String getConfigFileName() {
		return this.configFileName;
	}
	
	public void setConfigFileName(String configFileName) {
		this.configFileName = configFileName;
	}
	
	public String getThumbnailFileName() {
		return this.thumbnailFileName;
	}
	
	public void setThumbnailFileName(String thumbnailFileName) {
		this.thumbnailFileName = thumbnailFileName;
	}

	public String getBackgroundImageFileName() {
		return this.backgroundImageFileName;
	}

	public void setBackgroundImageFileName(String backgroundImageFileName) {
		this.backgroundImageFileName = backgroundImageFileName;
	}

	/**
	 * id, name, categoryName and nameSpace are always set, while version is set only when
	 * non-null. desc goes into a Desc child as CDATA, so markup characters in it are kept as text.
	 */
	public IXmlElement toXml() {
		IXmlElement xml = XmlUtil.createNode("Map");
		xml.setAttribute("id", this.id);
		xml.setAttribute("name", this.name);
		xml.setAttribute("categoryName", this.categoryName);
		if(this.version!=null){
			xml.setAttribute("version", this.version);
		}
		xml.setAttribute("nameSpace", this.nameSpace);
		if(this.desc!=null){
			IXmlElement descElm = XmlUtil.createNode("Desc");
			XmlUtil.addCdata(descElm, this.desc);
			xml.addChild(descElm);
		}
		return xml;
	}

	/**
	 * Overwrites the identity fields from the element's attributes. desc is replaced only when a
	 * Desc child exists, so a missing child keeps any earlier value, and the file name fields stay
	 * unchanged.
	 */
	public void fromXml(IXmlElement mapElement, String type, String version) {
		this.id = mapElement.getAttribute("id");
		this.name = mapElement.getAttribute("name");
		this.categoryName = mapElement.getAttribute("categoryName");
		this.version = mapElement.getAttribute("version");
		this.nameSpace = mapElement.getAttribute("nameSpace");
		IXmlElement descElm = mapElement.getChild("Desc");
		if(descElm!=null){
			this.desc = descElm.getText();
		}
	}

	/**
	 * Each non-blank source name is copied into the archive under a path built from id; for
	 * example id "m1" with a thumbnail gives the entry "resource/map/m1.thumbnail". Entries are
	 * written in a fixed order: model, svg, config, thumbnail, background image.
	 */
	public void exportFile(ZipOutputStream zos) throws IOException {
		if (StringUtils.isNotBlank(modelFileName)) {
			IOUtil.writeZipEntry(zos, QingPersistentFileType.MAP, modelFileName, getModelZipFilePathName());
		}
		if (StringUtils.isNotBlank(svgFileName)) {
			IOUtil.writeZipEntry(zos, QingPersistentFileType.MAP, svgFileName, getSvgZipFilePathName());
		}
		if (StringUtils.isNotBlank(configFileName)) {
			IOUtil.writeZipEntry(zos, QingPersistentFileType.MAP, configFileName, getConfigZipFilePathName());
		}
		if (StringUtils.isNotBlank(thumbnailFileName)) {
			IOUtil.writeZipEntry(zos, QingPersistentFileType.MAP, thumbnailFileName, getThumbnailZipFilePathName());
		}
		if (StringUtils.isNotBlank(backgroundImageFileName)) {
			IOUtil.writeZipEntry(zos, QingPersistentFileType.MAP, backgroundImageFileName, getBackgroundImageZipFilePathName());
		}
	}

	/**
	 * The private full paths join the shared prefix with the public bare names below, so both
	 * always agree on the file name.
	 */
	private String getModelZipFilePathName() {
		return getZipPathPrefix() + getModelZipFileName();
	}

	/**
	 * Bare entry name is the id plus a suffix for each file kind, such as "m1.model".
	 */
	public String getModelZipFileName() {
		return id + ".model";
	}

	private String getSvgZipFilePathName() {
		return getZipPathPrefix() + getSvgZipFileName();
	}

	public String getSvgZipFileName() {
		return id + ".svg";
	}

	private String getConfigZipFilePathName() {
		return getZipPathPrefix() + getConfigZipFileName();
	}

	public String getConfigZipFileName() {
		return id + ".config";
	}

	private String getThumbnailZipFilePathName() {
		return getZipPathPrefix() + getThumbnailZipFileName();
	}

	public String getThumbnailZipFileName() {
		return id + ".thumbnail";
	}

	private String getBackgroundImageZipFilePathName() {
		return getZipPathPrefix() + getBackgroundImageZipFileName();
	}

	public String getBackgroundImageZipFileName() {
		return id + ".background-image";
	}

	/**
	 * This always uses "/" as the separator, so the prefix is "resource/map/" on every
	 * platform.
	 */
	private String getZipPathPrefix() {
		return "resource/map/";
	}
	
}
