/*
 * Package-private contract for data sources: name, type, XML round-tripping (fromXml may throw
 * ModelParseException), a hash string, a cloning hook and macro UId collection.
 */
package com.dornemex.bos.qing.data.model.designtime;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.data.exception.ModelParseException;

import java.util.List;

interface ISource extends Cloneable {
    public String getName();
    public SourceType getType();
    public IXmlElement toXml();
    public void fromXml(IXmlElement element) throws ModelParseException;
    public String getSourceHashCode();
    public AbstractSource cloneUserRecentUsedSource();
    public List<String> collectMacroUId();
}
