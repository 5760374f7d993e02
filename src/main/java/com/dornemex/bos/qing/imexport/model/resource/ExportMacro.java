/*
 * Base for exported macros, split between shared and per-type work. toXml writes id, uid, name, an
 * optional desc, type and multiValued on a Macro element, then calls the subclass toXml to add its
 * own parts. fromXml reads the same shared values, then calls the subclass fromXml. toMacro lets
 * the subclass create the concrete Macro through convertToMacro, then copies the shared fields
 * onto it.
 */
package com.dornemex.bos.qing.imexport.model.resource;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.macro.model.MacroType;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.util.StringUtils;

import java.util.UUID;

public abstract class ExportMacro {
    private String id;
    
    private String uid;

    private String name;
    
    private String desc;

    private MacroType type;
	
    private boolean multiValued;
	
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public MacroType getType() {
        return type;
    }

    public void setType(MacroType type) {
        this.type = type;
    }

    public boolean isMultiValued() {
		return multiValued;
	}

	public void setMultiValued(boolean multiValued) {
		this.multiValued = multiValued;
	}

	public IXmlElement toXml() {
        IXmlElement xml = XmlUtil.createNode("Macro");
        xml.setAttribute("id", id);
        xml.setAttribute("uid", uid);
        xml.setAttribute("name", name);
        
        // desc goes into a CDATA child only when it is non-empty. On import, a missing desc
        // element leaves the field unchanged.
        if (!StringUtils.isEmpty(desc)) {
            IXmlElement descElement = XmlUtil.createNode("desc");
            XmlUtil.addCdata(descElement, desc);
            xml.addChild(descElement);
        }
        
        // type must be non-null here; fromXml later requires this attribute to parse as an int.
        xml.setAttribute("type", String.valueOf(type.toPersistent()));
        // Stored as "1" or "0". On read, only the exact text "1" yields true, and anything else,
        // including a missing attribute, yields false.
        xml.setAttribute("multiValued", multiValued ? "1" : "0");
        
        toXml(xml);
        return xml;
    }
    
    protected abstract void toXml(IXmlElement xml);

    public void fromXml(IXmlElement xml, String version) {
        id = xml.getAttribute("id");
        uid = xml.getAttribute("uid");
        name = xml.getAttribute("name");
        
        // Integer.parseInt throws NumberFormatException when the type attribute is absent or not
        // numeric.
        type = MacroType.fromPersistent(Integer.parseInt(xml.getAttribute("type")));
        
        multiValued = "1".equals(xml.getAttribute("multiValued"));
        
        IXmlElement descElement = xml.getChild("desc");
        if (descElement != null) {
            desc = descElement.getText();
        }
        
        fromXml(xml);
    }
    
    protected abstract void fromXml(IXmlElement xml);
    
    public Macro toMacro() {
        Macro macro = convertToMacro();
        // Each call assigns a fresh random UUID as fid, so two calls on the same object produce
        // macros with different fids. The id field is not copied to the macro.
        macro.setFid(UUID.randomUUID().toString());
        macro.setDesc(this.desc);
        macro.setName(this.name);
        macro.setMultiValued(this.multiValued);
        macro.setType(this.type);
        macro.setUid(uid);
        return macro;
    }
    
    protected abstract Macro convertToMacro();

}
