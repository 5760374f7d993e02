/*
 * Source exception whose code is always 2012300; only the message varies.
 */
package com.dornemex.bos.qing.data.exception;

public class UnSupportDataSourceException extends AbstractSourceException {
    private static final long serialVersionUID = -4387219470906270331L;

    public UnSupportDataSourceException(String message) {
        super(message, 2012300);
    }
}
