/*
 * Holds the settings of one published item (two lists of authorized viewer ids for roles and
 * users, identifier, naming and theme strings, and an integer target type) and converts them to
 * and from XML. toXml builds a Data element with a single publish child whose attributes carry the
 * fields, with the two lists JSON-encoded. fromXml must be given that Data element, because it
 * looks up the publish child itself. Accessors read and replace fields directly, so the list
 * getters return the held lists, not copies.
 */
package com.dornemex.bos.qing.imexport.model.po;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPublishModel {
    
    /**
     * Starts as an empty list so the add method works on a new object. setAuthorizedRoleViewerId
     * and fromXml swap in another list, and later adds then modify that list.
     */
    private List<String> authorizedRoleViewerIds = new ArrayList<String>();

    private List<String> authorizedUserViewerIds = new ArrayList<String>();
    
    private String publishId;
    
    private String tagId;
    
    private String source;
    
    private String schemaId;
    
    private String name;
    
    private String path;
    
    private String analysis;
    
    private String carryData;
    
    /**
     * Has no null state: it defaults to 0, and every toXml call writes it as decimal text, for
     * example 3 becomes "3".
     */
    private int publishTargetType;   
    
    private String themeName;
    
    private String themeGroupName;
    
    private String themeType;
    private String nameSpace;

    
    public List<String> getAuthorizedRoleViewerId() {
        return authorizedRoleViewerIds;
    }

    /**
     * Appends to whichever list is currently held, including one passed to the setter. If the
     * setter stored null, this throws NullPointerException.
     */
    public void addAuthorizedRoleViewerId(String authorizedRoleViewerId) {
        this.authorizedRoleViewerIds.add(authorizedRoleViewerId);
    }

    public void setAuthorizedRoleViewerId(List<String> authorizedRoleViewerId) {
        this.authorizedRoleViewerIds = authorizedRoleViewerId;
    }

    public List<String> getAuthorizedUserViewerId() {
        return authorizedUserViewerIds;
    }

    public void addAuthorizedUserViewerId(String authorizedUserViewerId) {
        this.authorizedUserViewerIds.add(authorizedUserViewerId);
    }
    
    public void setAuthorizedUserViewerId(List<String> authorizedUserViewerId) {
        this.authorizedUserViewerIds = authorizedUserViewerId;
    }
    
    public String getPublishId() {
        return publishId;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSchemaId() {
        return schemaId;
    }

    public void setSchemaId(String schemaId) {
        this.schemaId = schemaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAnasisy() {
        return analysis;
    }

    public void setAnasisy(String analysis) {
        this.analysis = analysis;
    }

    public String getCarryData() {
        return carryData;
    }

    public void setCarryData(String carryData) {
        this.carryData = carryData;
    }

    public int getPublishTargetType() {
        return publishTargetType;
    }

    public void setPublishTargetType(int publishTargetType) {
        this.publishTargetType = publishTargetType;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String showName) {
        this.themeName = showName;
    }

    public String getThemeGroupName() {
        return themeGroupName;
    }

    public void setThemeGroupName(String showPath) {
        this.themeGroupName = showPath;
    }

    public String getThemeType() {
		return themeType;
	}

	public void setThemeType(String themeType) {
		this.themeType = themeType;
	}

	/**
	 * Each String field becomes an attribute of the same name only when it is non-null, except
	 * analysis, which is stored under "anasisy". A field left null is simply absent from the
	 * output.
	 */
	public IXmlElement toXml() {
        IXmlElement xml = XmlUtil.createNode("Data");
        IXmlElement node = XmlUtil.createNode("publish");
        if (this.authorizedRoleViewerIds != null) {
            // JsonUtil encodes the whole list into one attribute value, and fromXml decodes it
            // back with JsonUtil.decodeFromString as a List.
            node.setAttribute("authorizedRoleViewerId", JsonUtil.encodeToString(this.authorizedRoleViewerIds));
        }
        if (authorizedUserViewerIds != null) {
            node.setAttribute("authorizedUserViewerId", JsonUtil.encodeToString(this.authorizedUserViewerIds));    
        }
        if (this.publishId != null) {
            node.setAttribute("publishId", this.publishId);
        }
        if (this.tagId != null) {
            node.setAttribute("tagId", this.tagId);
        }
        if (this.source != null) {
            node.setAttribute("source", this.source);
        }
        if (this.schemaId != null) {
            node.setAttribute("schemaId", this.schemaId);
        }
        
        if (this.name != null) {
            node.setAttribute("name", this.name);
        }
        
        if (this.path != null) {
            node.setAttribute("path", this.path);
        }
        
        if (this.analysis != null) {
            node.setAttribute("anasisy", this.analysis);
        }
        
        if (this.carryData != null) {
            node.setAttribute("carryData", this.carryData);
        }
        
        if (Integer.valueOf(this.publishTargetType) != null) {
            node.setAttribute("publishTargetType", String.valueOf(this.publishTargetType));
        }
        
        if (this.themeName != null) {
            node.setAttribute("themeName", this.themeName);
        }
        
        if (this.themeGroupName != null) {
            node.setAttribute("themeGroupName", String.valueOf(this.themeGroupName));
        }
        
        if (this.themeType != null) {
            node.setAttribute("themeType", this.themeType);
        }
        if (this.nameSpace != null) {
            node.setAttribute("nameSpace", this.nameSpace);
        }
        xml.addChild(node);
        return xml;
    }
    
    /**
     * Replaces every field, the lists included, with what the publish child holds. Values set or
     * ids added before the call are not kept.
     */
    public void fromXml(IXmlElement xml) {
        IXmlElement node = xml.getChild("publish"); 
        // The unchecked cast assumes the attribute decodes to a list of strings. The decoded list
        // replaces the held one rather than being merged into it.
        List<String> authorizedRoleViewerIds = (List<String>)JsonUtil.decodeFromString(node.getAttribute("authorizedRoleViewerId"), List.class);
        List<String> authorizedUserViewerIds = (List<String>)JsonUtil.decodeFromString(node.getAttribute("authorizedUserViewerId"), List.class);       
        this.authorizedRoleViewerIds = authorizedRoleViewerIds;
        this.authorizedUserViewerIds = authorizedUserViewerIds;
        this.publishId = node.getAttribute("publishId");
        this.tagId = node.getAttribute("tagId");
        this.source = node.getAttribute("source");
        this.schemaId = node.getAttribute("schemaId");
        this.name = node.getAttribute("name");
        this.path = node.getAttribute("path");
        this.analysis = node.getAttribute("anasisy");
        this.carryData = node.getAttribute("carryData");
        // Integer.parseInt throws NumberFormatException when the attribute is missing or not an
        // integer, so a publish node without publishTargetType cannot be read back.
        this.publishTargetType = Integer.parseInt(node.getAttribute("publishTargetType"));
        this.themeName = node.getAttribute("themeName");
        this.themeGroupName = node.getAttribute("themeGroupName");
        this.themeType = node.getAttribute("themeType");
        this.nameSpace = node.getAttribute("nameSpace");
    }

    /**
     * nameSpace is serialized like the other optional strings: it is written only when non-null
     * and read back as the raw attribute.
     */
    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

}
