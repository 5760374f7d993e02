/*
 * Checked exception for XML that cannot be read, holding either a message or the parser's
 * underlying error.
 */
package com.dornemex.bos.qing.common.xml;

public class XmlParsingException extends Exception {

    private static final long serialVersionUID = 1L;

    public XmlParsingException(String message) {
        super(message);
    }

    public XmlParsingException(Throwable cause) {
        super(cause);
    }
}
