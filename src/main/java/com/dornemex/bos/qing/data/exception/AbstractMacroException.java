/*
 * Base for macro-related exceptions. Each constructor adds 2013000 to the subclass's error code
 * before passing it to AbstractSourceException. A name-to-text map, created lazily, carries extra
 * details alongside the exception.
 */
package com.dornemex.bos.qing.data.exception;

import java.util.HashMap;
import java.util.Map;

public class AbstractMacroException extends AbstractSourceException {
    private static final long serialVersionUID = 7796983165502257246L;
    /**
     * Example: offset 601 becomes 2013601, and offset 6 becomes 2013006.
     */
    private static final int BASE_ERROR_CODE = 2013000;

    private Map<String, String> exceptionMassageMap;

    public void putExceptionMassageMap(String name, String value) {
        getExceptionMassageMap().put(name, value);
    }

    public Map<String, String> getExceptionMassageMap() {
        // Created on first use, so the getter never returns null; putting a name that is already
        // present replaces its value.
        if (exceptionMassageMap == null) {
            exceptionMassageMap = new HashMap<String, String>();
        }
        return exceptionMassageMap;
    }

    protected AbstractMacroException(Throwable cause, int errorCode) {
        super(cause, BASE_ERROR_CODE + errorCode);
    }

    protected AbstractMacroException(int errorCode) {
        super(BASE_ERROR_CODE + errorCode);
    }

    protected AbstractMacroException(String message, int errorCode) {
        super(message, BASE_ERROR_CODE + errorCode);
    }

}
