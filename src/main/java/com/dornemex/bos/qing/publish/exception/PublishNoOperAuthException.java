/*
 * Publish exception carrying the no-operation-permission error code.
 */
package com.dornemex.bos.qing.publish.exception;

public class PublishNoOperAuthException extends PublishException {

    private static final long serialVersionUID = -4115227386914708271L;

    public PublishNoOperAuthException() {
        super(ErrorCode.PUBLISH_NO_OPERA_AUTH);
    }
}
