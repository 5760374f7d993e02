/*
 * Driver-loading failure whose message is the driver class name, code BASE_ERROR_CODE plus
 * ErrorCode.CONNECT_LOAD_DRIVER, cause optional.
 */
package com.dornemex.bos.qing.data.exception.db;

public class DBDriverException extends AbstractDBConnectException {
    private static final long serialVersionUID = 1L;

    public DBDriverException(String driverClassName) {
        super(driverClassName, ErrorCode.CONNECT_LOAD_DRIVER);
    }

    public DBDriverException(Throwable cause, String driverClassName) {
        super(cause, driverClassName, ErrorCode.CONNECT_LOAD_DRIVER);
    }
}
