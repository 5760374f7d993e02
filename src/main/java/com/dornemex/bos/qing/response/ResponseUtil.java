package com.dornemex.bos.qing.response;

import java.nio.charset.StandardCharsets;

import com.dornemex.bos.qing.util.LogUtil;

/**
 * Encodes service answers as UTF-8 JSON: {"success":true,"data":...} or
 * {"success":false,"errorCode":...,"errorMsg":"..."}.
 */
public class ResponseUtil {

    public static byte[] output(AbstractResponseWrap wrap) {
        String json;
        try {
            json = wrap.toJson().toString();
        } catch (RuntimeException | StackOverflowError e) {
            // Data that cannot be encoded (a cyclic object, say) is answered as an error.
            LogUtil.error("response encoding failed", e);
            json = new ResponseErrorWrap(e).toJson().toString();
        }
        return json.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] output(Throwable error) {
        return output(new ResponseErrorWrap(error));
    }
}
