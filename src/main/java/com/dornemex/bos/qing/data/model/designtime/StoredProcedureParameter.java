/*
 * Extends Parameter with an IN, OUT or INOUT direction, written as an extra ioType attribute on
 * the same Parameter element.
 */
package com.dornemex.bos.qing.data.model.designtime;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;

public class StoredProcedureParameter extends Parameter {

    private StoredProcedureParameterIoType ioType;

    public StoredProcedureParameterIoType getIoType() {
        return ioType;
    }

    public void setIoType(StoredProcedureParameterIoType ioType) {
        this.ioType = ioType;
    }

    /**
     * Repeats the parent's attributes instead of calling super.toXml, so both must be changed
     * together; a null ioType or dataType throws NullPointerException here.
     */
    public IXmlElement toXml(){
        IXmlElement node = XmlUtil.createNode("Parameter");
        node.setAttribute("name", getName());
        node.setAttribute("valueMode", getValueMode().toPersistance());
        node.setAttribute("dataType", getDataType().toPersistance());
        node.setAttribute("value", getValue());
        node.setAttribute("ioType", getIoType().toPersistance());
        return node;
    }

    /**
     * Sets the fields through setters because the parent's fields are private; a missing or
     * unknown ioType makes valueOf throw.
     */
    public void fromXml(IXmlElement element) throws ModelParseException{
        setName(element.getAttribute("name"));
        setValueMode(ValueMode.fromPersistance(element.getAttribute("valueMode")));
        setDataType(ParameterDataType.fromPersistance(element.getAttribute("dataType")));
		setValue(element.getAttribute("value"));
        setIoType(StoredProcedureParameterIoType.fromPersistance(element.getAttribute("ioType")));
    }
}
