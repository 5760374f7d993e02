/*
 * Publish exception carrying the code for a duplicate name from a different source.
 */
package com.dornemex.bos.qing.publish.exception;

public class PublishSameSourceNameDuplicateException extends PublishException {

    private static final long serialVersionUID = 8209851230661748817L;

    public PublishSameSourceNameDuplicateException() {
        super(ErrorCode.PUBLISH_NAME_DUPLICATE_NOT_SAME_SOURCE);
    }
}
