/*
 * Driver that fails on the running JDK; the driver class name becomes the message and the cause is
 * kept.
 */
package com.dornemex.bos.qing.data.exception.db;

public class DBDriverUnsupportedJDKVersionException extends AbstractDBConnectException {
    private static final long serialVersionUID = 1L;

    public DBDriverUnsupportedJDKVersionException(Throwable cause, String driverClassName) {
        super(cause, driverClassName, ErrorCode.DB_NSUPPORT_JDK_VERSION);
    }
}
