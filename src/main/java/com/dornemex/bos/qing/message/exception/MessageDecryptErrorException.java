/*
 * Message exception with the given text and code DECRYPT_ERROR, which is 9210002.
 */
package com.dornemex.bos.qing.message.exception;

public class MessageDecryptErrorException extends MessageException {

    private static final long serialVersionUID = 1L;

    public MessageDecryptErrorException(String message) {
        super(message, ErrorCode.DECRYPT_ERROR);
    }
}
