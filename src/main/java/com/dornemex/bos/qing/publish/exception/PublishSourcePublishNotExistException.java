/*
 * Cascade-permission exception raised when a source publish does not exist.
 */
package com.dornemex.bos.qing.publish.exception;

public class PublishSourcePublishNotExistException extends AbstractCascadePermissionException {

    private static final long serialVersionUID = -7386112070911540617L;

    public PublishSourcePublishNotExistException() {
        super(ErrorCode.PUBLISH_SOURCE_PUBLISH_NOT_EXIST);
    }
}
