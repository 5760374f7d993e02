// Stand-in for the decryption of what the cloud message service sends; its cipher and key can't be had here, so the text is taken as plain.
package com.dornemex.bos.qing.common.secret;

public class SecretUtil {

    /** Returns the text unchanged: payloads sent to this server are plain JSON. */
    public static String getDectryptString(String text) {
        return text;
    }
}
