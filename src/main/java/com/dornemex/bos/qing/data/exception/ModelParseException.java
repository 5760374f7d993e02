/*
 * Checked exception without an error code, thrown when persisted model text, such as an unknown
 * enum name, cannot be read back.
 */
package com.dornemex.bos.qing.data.exception;

public class ModelParseException extends Exception {
    private static final long serialVersionUID = 5166012945417405538L;

    public ModelParseException(String message) {
        super(message);
    }

    public ModelParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
