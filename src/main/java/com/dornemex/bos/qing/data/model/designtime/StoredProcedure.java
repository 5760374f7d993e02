/*
 * Describes a stored-procedure call: its associated name, procedure name, optional output result
 * index, optional cursor field name and an ordered list of parameters. fromXml and toXml mirror
 * each other, so a StoredProcedure element with a nested Parameters element survives a round trip.
 * Optional attributes are written only when they are set and read only when they are present.
 */
package com.dornemex.bos.qing.data.model.designtime;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StoredProcedure {
    private String associateName;
    private String name;
    /**
     * Null means no output result index; otherwise toXml writes it as a decimal string attribute.
     */
    private Integer outResultIdx;
    private String cursorFieldName;
    /**
     * Starts empty, not null; setParameters may replace it with null, and toXml accepts that.
     */
    private List<StoredProcedureParameter> parameters = new ArrayList<>();

    public String getAssociateName() {
        return associateName;
    }

    public void setAssociateName(String associateName) {
        this.associateName = associateName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<StoredProcedureParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<StoredProcedureParameter> parameters) {
        this.parameters = parameters;
    }

    public Integer getOutResultIdx() {
        return outResultIdx;
    }

    public void setOutResultIdx(Integer outResultIdx) {
        this.outResultIdx = outResultIdx;
    }

    public String getCursorFieldName() {
        return cursorFieldName;
    }

    public void setCursorFieldName(String cursorFieldName) {
        this.cursorFieldName = cursorFieldName;
    }

    /**
     * Replaces the whole parameter list, so calling it on a filled object drops the earlier
     * parameters instead of adding to them.
     */
    public void fromXml(IXmlElement element) throws ModelParseException {
        this.associateName = element.getAttribute("associateName");
        this.name = element.getAttribute("name");
        if (element.getAttribute("outResultIdx") != null) {
            // Integer.parseInt throws NumberFormatException for non-numeric text such as "a"; the
            // text "2" becomes 2.
            this.outResultIdx = Integer.parseInt(element.getAttribute("outResultIdx"));
        }
        if (element.getAttribute("cursorFieldName") != null) {
            this.cursorFieldName = element.getAttribute("cursorFieldName");
        }

        parameters = new ArrayList<>();
        IXmlElement parameterEles = element.getChild("Parameters");
        if (parameterEles != null) {
            // Each child of Parameters becomes a StoredProcedureParameter, in document order.
            Iterator<IXmlElement> iterator = parameterEles.getChildren().iterator();
            while (iterator.hasNext()) {
                IXmlElement ele = iterator.next();
                StoredProcedureParameter parameter = new StoredProcedureParameter();
                parameter.fromXml(ele);
                parameters.add(parameter);
            }
        }
    }
    public IXmlElement toXml() {
        IXmlElement node = XmlUtil.createNode("StoredProcedure");
        node.setAttribute("associateName", associateName);
        node.setAttribute("name", name);
        if (outResultIdx != null) {
            node.setAttribute("outResultIdx", outResultIdx + "");
        }
        if (cursorFieldName != null) {
            node.setAttribute("cursorFieldName", cursorFieldName);
        }
        List<StoredProcedureParameter> parameters = getParameters();
        // A null or empty list writes no Parameters element; fromXml then gives an empty list, so
        // a null list turns into an empty one after a round trip.
        if (parameters != null && parameters.size() > 0) {
            IXmlElement nodeParameters = XmlUtil.createNode("Parameters");
            Iterator<StoredProcedureParameter> iterator = parameters.iterator();
            while (iterator.hasNext()) {
                StoredProcedureParameter parameter = iterator.next();
                nodeParameters.addChild(parameter.toXml());
            }
            node.addChild(nodeParameters);
        }
        return node;
    }

}
