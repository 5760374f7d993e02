/*
 * Models one file as a data source and persists its name, file type, location, file name,
 * character set and header row count as attributes of a FileSource XML node. innerToXml and
 * fromXml mirror each other attribute by attribute. The FileType enum converts between its
 * constant and the stored text. getSourceHashCode derives an MD5 key from the name alone and
 * caches it until setName changes the name.
 */
package com.dornemex.bos.qing.data.model.designtime.source;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.SourceType;
import com.dornemex.bos.qing.util.LogUtil;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * <pre>
 * 文件存储
 *  	这里，一个文件就是一个独立的Source
 *  		支持几种常用格式：Excel,csv,txt,xml
 * </pre>	
 *
 */
public class FileSource extends AbstractSource implements IFileSavable {
	private String name;
	private FileType fileType;
	private String fileUrl;
	private String fileName;
	private String characterSet;

	//txt excel csv文件的自定表头使用行数
	private int defineTypeRowCount;

	/**
	 * Cached MD5 hex of the name; null means getSourceHashCode must recompute it on its next call.
	 */
	private transient String hashcode;
	
	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Only a non-null, different name clears the cache, so setName(null) or setting the same
		// name again keeps the previous hash.
		if (name != null && !name.equals(this.name)) {
			hashcode = null;
		}
		this.name = name;
	}
	
	public String getCharacterSet() {
		return characterSet;
	}

	public void setCharacterSet(String characterSet) {
		this.characterSet = characterSet;
	}

	@Override
	public SourceType getType() {
		return SourceType.File;
	}

	@Override
	protected IXmlElement innerToXml() {
		IXmlElement node = XmlUtil.createNode("FileSource");
		node.setAttribute("name", name);
		node.setAttribute("fileType", fileType.toPersistance());
		node.setAttribute("fileUrl", fileUrl);
		node.setAttribute("fileName", fileName);
		node.setAttribute("characterSet", characterSet);
		node.setAttribute("defineTypeRowCount", defineTypeRowCount + "");
		return node;
	}

	@Override
	public void fromXml(IXmlElement node) throws ModelParseException {
		name = node.getAttribute("name");
		fileType = FileType.fromPersistance(node.getAttribute("fileType"));
		fileUrl = node.getAttribute("fileUrl");
		fileName = node.getAttribute("fileName");
		// Absent attributes fall back to GB18030 and 50 rows; a row count that is present but not
		// numeric makes Integer.parseInt throw NumberFormatException.
		characterSet = null != node.getAttribute("characterSet") ? node.getAttribute("characterSet") : "GB18030";
		defineTypeRowCount = null != node.getAttribute("defineTypeRowCount") ? Integer.parseInt(node.getAttribute("defineTypeRowCount")) : 50;
	}

	@Override
	public String getFileName() {
		return fileName;
	}
	
	@Override
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String getFileUrl() {
		return fileUrl;
	}

	@Override
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public FileType getFileType() {
		return fileType;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	
	public int getDefineTypeRowCount() {
		return defineTypeRowCount;
	}

	public void setDefineTypeRowCount(int defineTypeRowCount) {
		this.defineTypeRowCount = defineTypeRowCount;
	}



	//=========================
	//定义的文件类型
	//=========================
	public enum FileType {
		EXCEL, CSV, TXT, XML;

		public String toPersistance() {
			return this.name();
		}

		public static FileType fromPersistance(String value)
				throws ModelParseException {
			// valueOf throws for unknown or null text such as "PDF", and either case becomes
			// ModelParseException with the message "Unknown FileType: PDF".
			try {
				return FileType.valueOf(value);
			} catch (Exception ex) {
				throw new ModelParseException("Unknown FileType: " + value);
			}
		}
	}

	@Override
	public String getSourceHashCode() {
		if (hashcode == null) {
			hashcode = DigestUtils.md5Hex(getName());
		}
		return hashcode;
	}

    @Override
    public AbstractSource cloneUserRecentUsedSource() {
    	FileSource fileSource = null;
    	// If the clone call throws CloneNotSupportedException, the error is logged and null is
    	// returned.
    	try {
    		fileSource = (FileSource)super.clone();
    	} catch(CloneNotSupportedException e) {
    		LogUtil.error("fileSource cloneUserRecentUsedSource error", e);
    	}
    	return fileSource;
    }

	@Override
	public boolean checkUserRelated() {
		return false;
	}

	public String getSimpleFileName() {
		// Cuts from the last dot on, so "sales.v2.xlsx" gives "sales.v2", a name with no dot comes
		// back whole and ".csv" gives an empty string; fileName must be non-null.
		int index = this.fileName.lastIndexOf('.');
		if(index > -1){
			return this.fileName.substring(0, index);
		}
		return this.fileName;
	}

}
