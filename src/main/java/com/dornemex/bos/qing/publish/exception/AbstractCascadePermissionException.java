/*
 * Abstract base that groups the publish exceptions raised by cascade-permission checks.
 */
package com.dornemex.bos.qing.publish.exception;

/**
 * 级联权限相关的发布异常
 */
public abstract class AbstractCascadePermissionException extends PublishException {

    private static final long serialVersionUID = -2769127380542817542L;

    /**
     * Subclasses supply their own error code.
     */
    protected AbstractCascadePermissionException(int errorCode) {
        super(errorCode);
    }
}
