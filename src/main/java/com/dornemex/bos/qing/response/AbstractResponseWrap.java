package com.dornemex.bos.qing.response;

import com.google.gson.JsonObject;

/**
 * A service answer before encoding; ResponseUtil turns it into the JSON bytes.
 */
public abstract class AbstractResponseWrap {

    /**
     * @return the JSON object written for this answer
     */
    abstract JsonObject toJson();
}
