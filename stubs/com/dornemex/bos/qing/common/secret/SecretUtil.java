// Stand-in for the platform's decryption of cloud message payloads (its cipher and key are the platform's): the text is taken as plain.
package com.dornemex.bos.qing.common.secret;

public class SecretUtil {
    private SecretUtil() {
    }

    public static String getDectryptString(String text) {
        return text;
    }
}
