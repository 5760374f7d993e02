/*
 * Collects the resources an import or export carries: maps, pictures, card and lapp thumbnails,
 * macros and database connections. toXml turns the non-empty lists into one Resources element, and
 * fromXml reads that element back and appends its entries. exportFile copies the files behind
 * maps, pictures and thumbnails into a zip archive. Callers fill the id and path sets through the
 * getters and addMacroUid; toXml, fromXml and exportFile never read those sets.
 */
package com.dornemex.bos.qing.imexport.model.resource;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.macro.domain.MacroModelFactory;
import com.dornemex.bos.qing.macro.model.MacroType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipOutputStream;

/**
 * <导入导出的资源文件集合>
 */
public class Resources {

	// 注入的map的id
	private transient Set<String> mapIds = new HashSet<String>(16);
	// 注入的图片文件名称
	private transient Set<String> pictureFileNames = new HashSet<String>(16);
	// 缩略图的图片路径
	private transient Set<String> thumbnailImagePaths = new HashSet<String>(16);
	// lapp的图片路径
	private Set<String> lappImagePaths = new HashSet<String>(16);
	// 所有宏的uid
	private transient Set<String> macroUids = new HashSet<String>(16);

	/**
	 * toXml, fromXml and exportFile walk these lists. fromXml adds to them without clearing, so
	 * reading twice into one instance duplicates entries.
	 */
	private List<QingMap> qingMaps = new ArrayList<QingMap>(10);
	private List<Picture> pictures = new ArrayList<Picture>(10);
	private List<Thumbnail> cardThumbnails = new ArrayList<Thumbnail>(10);
	private List<Thumbnail> lappThumbnails = new ArrayList<Thumbnail>(10);
	private List<ExportMacro> macros = new ArrayList<ExportMacro>(10);
	private List<ExportDBConnInfo> dbConnInfos = new ArrayList<ExportDBConnInfo>(10);

	public Set<String> getMapIds() {
		return mapIds;
	}

	public void setMapIds(Set<String> mapIds) {
		this.mapIds = mapIds;
	}

	public Set<String> getPictureFileNames() {
		return pictureFileNames;
	}

	public void setPictureFileNames(Set<String> pictureFileNames) {
		this.pictureFileNames = pictureFileNames;
	}

	public Set<String> getThumbnailImagePaths() {
		return thumbnailImagePaths;
	}

	public void setThumbnailImagePaths(Set<String> thumbnailImagePaths) {
		this.thumbnailImagePaths = thumbnailImagePaths;
	}

	public Set<String> getLappImagePaths() {
		return lappImagePaths;
	}

	public void setLappImagePaths(Set<String> lappImagePaths) {
		this.lappImagePaths = lappImagePaths;
	}

	public List<QingMap> getQingMaps(){
		return this.qingMaps;
	}

	public void setQingMaps(List<QingMap> qingMaps){
		this.qingMaps = qingMaps;
	}

	public List<Picture> getPictures(){
		return this.pictures;
	}

	public void setPictures(List<Picture> pictures){
		this.pictures = pictures;
	}

	public List<Thumbnail> getCardThumbnails(){
		return this.cardThumbnails;
	}

	public void setCardThumbnails(List<Thumbnail> cardThumbnails){
		this.cardThumbnails = cardThumbnails;
	}

	public List<Thumbnail> getLappThumbnails(){
		return this.lappThumbnails;
	}

	public void setLappThumbnails(List<Thumbnail> lappThumbnails){
		this.lappThumbnails = lappThumbnails;
	}

	/**
	 * Gathers macro uids one at a time; the set drops repeats.
	 */
	public void addMacroUid(String macroUid){
		this.macroUids.add(macroUid);
	}
	
	public Set<String> getMacroUids(){
		return this.macroUids;
	}

	public List<ExportMacro> getMacros(){
		return this.macros;
	}

	public void setMacros(List<ExportMacro> macros){
		this.macros = macros;
	}

	public void setDBConnInfos(List<ExportDBConnInfo> dbConnInfos){
		this.dbConnInfos = dbConnInfos;
	}

	public List<ExportDBConnInfo> getDBConnInfos(){
		return this.dbConnInfos;
	}

	/**
	 * Returns null rather than an empty element when hasContent finds nothing, so callers must
	 * handle a missing Resources element. Groups appear in a fixed order (Maps, Pictures,
	 * Thumbnails, Macros, DBConnInfos), and a group is written only when its list is non-empty.
	 */
	public IXmlElement toXml() {
		if (!hasContent()) {
			return null;
		}
		IXmlElement xml = XmlUtil.createNode("Resources");
		if (this.qingMaps != null && !this.qingMaps.isEmpty()) {
			IXmlElement mapsElm = XmlUtil.createNode("Maps");
			for (QingMap qingMap : qingMaps) {
				mapsElm.addChild(qingMap.toXml());
			}
			xml.addChild(mapsElm);
		}

		if (this.pictures != null && !this.pictures.isEmpty()) {
			IXmlElement picturesElm = XmlUtil.createNode("Pictures");
			for (Picture picture : pictures){
				picturesElm.addChild(picture.toXml());
			}
			xml.addChild(picturesElm);
		}

		// Card and lapp thumbnails share one Thumbnails element, with card entries first. Each
		// child holds only its id, so the XML has nothing that tells the two kinds apart.
		if ((this.cardThumbnails != null && !this.cardThumbnails.isEmpty()) ||
				(this.lappThumbnails != null && !this.lappThumbnails.isEmpty())) {
			IXmlElement thumbnailsElm = XmlUtil.createNode("Thumbnails");
			for (Thumbnail cardThumbnail : cardThumbnails) {
				thumbnailsElm.addChild(cardThumbnail.toXml());
			}
			for (Thumbnail lappThumbnail : lappThumbnails) {
				thumbnailsElm.addChild(lappThumbnail.toXml());
			}
			xml.addChild(thumbnailsElm);
		}

		if (this.macros != null && !this.macros.isEmpty()) {
			IXmlElement macrosElement = XmlUtil.createNode("Macros");
			for (ExportMacro macro : macros){
				macrosElement.addChild(macro.toXml());
			}
			xml.addChild(macrosElement);
		}
		if (this.dbConnInfos != null && !this.dbConnInfos.isEmpty()) {
			IXmlElement dbConnsElement = XmlUtil.createNode("DBConnInfos");
			for (ExportDBConnInfo dbConnInfo : dbConnInfos){
				dbConnsElement.addChild(dbConnInfo.toXml());
			}
			xml.addChild(dbConnsElement);
		}
		return xml;
	}

	/**
	 * Expects the parent of Resources, not the Resources element itself, and returns at once when
	 * that child is absent. Every entry's fromXml receives version, but only maps, pictures and
	 * thumbnails also receive type.
	 */
	public void fromXml(IXmlElement xml, String type, String version) {
		IXmlElement resourcesXml = xml.getChild("Resources");
		if (resourcesXml == null) {
			return;
		}
		IXmlElement mapsElm = resourcesXml.getChild("Maps");
		IXmlElement picturesElm = resourcesXml.getChild("Pictures");
		IXmlElement thumbnailsElm = resourcesXml.getChild("Thumbnails");
		IXmlElement macrosElm = resourcesXml.getChild("Macros");
		IXmlElement dbConnElm = resourcesXml.getChild("DBConnInfos");
		if (mapsElm != null) {
			List<IXmlElement> mapListElm = mapsElm.getChildren();
			for(IXmlElement mapElm : mapListElm){
				QingMap qingMap = new QingMap();
				qingMap.fromXml(mapElm,type,version);
				this.qingMaps.add(qingMap);
			}
		}

		if (picturesElm != null) {
			List<IXmlElement> pictureListElm = picturesElm.getChildren();
			for(IXmlElement pictureElm : pictureListElm){
				Picture picture = new Picture();
				picture.fromXml(pictureElm,type,version);
				this.pictures.add(picture);
			}
		}

		if (thumbnailsElm != null) {
			List<IXmlElement> thumbnailListElm = thumbnailsElm.getChildren();
			// Every Thumbnail child is added to cardThumbnails, since the XML does not record
			// which list an entry came from.
			for(IXmlElement thumbnailElm : thumbnailListElm){
				Thumbnail thumbnail = new Thumbnail();
				thumbnail.fromXml(thumbnailElm,type,version);
				this.cardThumbnails.add(thumbnail);
			}
		}

		if (macrosElm != null) {
			List<IXmlElement> macrosListElm = macrosElm.getChildren();
			for (IXmlElement element : macrosListElm) {
				// The type attribute picks the macro class. parseInt throws NumberFormatException
				// when the attribute is missing or not a number, which stops the whole read. A
				// type the factory has no model for returns null, and that element is skipped.
				MacroType macroType = MacroType.fromPersistent(Integer.parseInt(element.getAttribute("type")));
				ExportMacro macro = MacroModelFactory.getExportMacro(macroType);
				if (macro != null) {
					macro.fromXml(element, version);
					this.macros.add(macro);
				}
			}
		}
		if (dbConnElm != null) {
			List<IXmlElement> dbConnListElm = dbConnElm.getChildren();
			for(IXmlElement element : dbConnListElm){
				ExportDBConnInfo dbConn = new ExportDBConnInfo();
				dbConn.fromXml(element,version);
				this.dbConnInfos.add(dbConn);
			}
		}

	}

	/**
	 * True when any list has an entry; for example, one database connection and nothing else still
	 * counts. dbConnInfos is tested for null, so passing null to setDBConnInfos reads as empty.
	 */
	public boolean hasContent() {
		return !qingMaps.isEmpty() || !pictures.isEmpty()
				|| !cardThumbnails.isEmpty() || !lappThumbnails.isEmpty()
				|| !macros.isEmpty()
				|| (dbConnInfos != null && !dbConnInfos.isEmpty());
	}

	/**
	 * Writes files only for maps, pictures and thumbnails, in that order; macros and database
	 * connections exist only in the XML. Card and lapp thumbnails use different export methods
	 * because their files come from different storage types.
	 */
	public void exportFile(ZipOutputStream zos) throws IOException {
		for (QingMap qingMap : qingMaps) {
			qingMap.exportFile(zos);
		}
		for (Picture picture : pictures) {
			picture.exportFile(zos);
		}
		for (Thumbnail cardThumbnail : cardThumbnails) {
			cardThumbnail.exportCardThumbnailFile(zos);
		}
		for (Thumbnail lappThumbnail : lappThumbnails) {
			lappThumbnail.exportLappThumbnailFile(zos);
		}
	}

	public void endCleanFiles() {
	}
}
