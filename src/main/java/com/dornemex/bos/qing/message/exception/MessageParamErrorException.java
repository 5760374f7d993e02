/*
 * Message exception with the given text and code PARAM_ERROR, which is 9210001.
 */
package com.dornemex.bos.qing.message.exception;

public class MessageParamErrorException extends MessageException {

    private static final long serialVersionUID = 1L;

    public MessageParamErrorException(String message) {
        super(message, ErrorCode.PARAM_ERROR);
    }
}
