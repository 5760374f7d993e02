/*
 * Extends the file source with a field separator and a text qualifier. It adds both as attributes
 * to the parent's XML node and reads them back after the parent's fields.
 */
package com.dornemex.bos.qing.data.model.designtime.source;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.data.exception.ModelParseException;

/**
 * <pre>
 *
 *     TextSource 模型（ 继承FileSource），兼容TAB分隔符
 * </pre>
 */
public class TextSource extends FileSource  {

    // TAB or other，存储TextSource 的分隔符
    private String splitSign;
    // 文本限定符
    private String textLimitSign;

    @Override
    protected IXmlElement innerToXml() {
        IXmlElement node = super.innerToXml();
        // A tab is stored as the word TAB and mapped back to "\t" on read; any other separator,
        // including null, is stored and read back as is.
        node.setAttribute("splitSign", "\t".equals(splitSign)? "TAB":splitSign);
        node.setAttribute("textLimitSign", textLimitSign);
        return node;
    }

    @Override
    public void fromXml(IXmlElement node) throws ModelParseException {
        super.fromXml(node);
        this.textLimitSign = node.getAttribute("textLimitSign");
        this.splitSign = "TAB".equals(node.getAttribute("splitSign"))?"\t":node.getAttribute("splitSign");
    }

    public String getSplitSign() {
        return splitSign;
    }

    public void setSplitSign(String splitSign) {
        this.splitSign = splitSign;
    }

    public String getTextLimitSign() {
        return textLimitSign;
    }

    public void setTextLimitSign(String textLimitSign) {
        this.textLimitSign = textLimitSign;
    }

}
