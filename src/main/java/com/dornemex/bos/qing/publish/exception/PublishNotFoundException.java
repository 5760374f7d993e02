/*
 * Publish exception carrying the not-found error code.
 */
package com.dornemex.bos.qing.publish.exception;

public class PublishNotFoundException extends PublishException {

    private static final long serialVersionUID = 1548907215896302911L;

    public PublishNotFoundException() {
        super(ErrorCode.PUBLISH_NOT_FOUND);
    }
}
