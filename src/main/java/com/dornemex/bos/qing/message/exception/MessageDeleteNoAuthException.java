/*
 * Message exception with the given text and code DELETE_NO_AUTH, which is 9210000.
 */
package com.dornemex.bos.qing.message.exception;

public class MessageDeleteNoAuthException extends MessageException {

    private static final long serialVersionUID = 1L;

    public MessageDeleteNoAuthException(String message) {
        super(message, ErrorCode.DELETE_NO_AUTH);
    }
}
