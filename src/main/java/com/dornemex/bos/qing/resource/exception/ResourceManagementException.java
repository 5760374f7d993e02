/*
 * Checked exception that only wraps a cause; its message is taken from the cause's toString.
 */
package com.dornemex.bos.qing.resource.exception;

public class ResourceManagementException extends Exception {

    private static final long serialVersionUID = 1L;

    public ResourceManagementException(Throwable cause) {
        super(cause);
    }
}
