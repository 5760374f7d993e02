/*
 * Builds the failure answer for one Throwable: success false, an error code and a message.
 */
package com.dornemex.bos.qing.response;

import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.google.gson.JsonObject;

public class ResponseErrorWrap extends AbstractResponseWrap {

    /**
     * The code sent for an error that is not an AbstractQingException.
     */
    public static final int UNKNOWN_ERROR_CODE = 1;

    private final Throwable error;

    public ResponseErrorWrap(Throwable error) {
        this.error = error;
    }

    @Override
    JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("success", false);
        // An AbstractQingException supplies its own code; anything else, such as an
        // IllegalStateException, is sent as 1.
        json.addProperty("errorCode", error instanceof AbstractQingException
                ? ((AbstractQingException) error).getErrorCode() : UNKNOWN_ERROR_CODE);
        String msg = error.getMessage();
        // An error without a message falls back to its class name, so new NullPointerException()
        // gives "java.lang.NullPointerException"; error must not be null.
        json.addProperty("errorMsg", msg != null ? msg : error.getClass().getName());
        return json;
    }
}
