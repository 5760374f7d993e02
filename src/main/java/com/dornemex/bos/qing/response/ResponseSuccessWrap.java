/*
 * Builds the success answer by encoding data with JsonUtil, then parsing that text back into a
 * tree placed under the data member.
 */
package com.dornemex.bos.qing.response;

import com.dornemex.bos.qing.util.JsonUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ResponseSuccessWrap extends AbstractResponseWrap {
    private final Object data;

    public ResponseSuccessWrap(Object data) {
        this.data = data;
    }

    @Override
    JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        // Null data encodes as "null", so the answer carries data:null.
        json.add("data", JsonParser.parseString(JsonUtil.encodeToString(data)));
        return json;
    }
}
