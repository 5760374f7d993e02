package com.dornemex.bos.qing.common.framework.server.task;

/**
 * Thrown when a request's work has been queued: the request is answered later, not now.
 */
public class DuplicatedWaitingWorkException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
