/*
 * Adds UTF-8 and splitting helpers to the commons-lang3 string helpers it extends, so callers
 * reach both through one class.
 */
package com.dornemex.bos.qing.util;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

public class StringUtils extends org.apache.commons.lang3.StringUtils {

    /**
     * Splits a '/'-joined concat info, keeping empty parts: "a//" gives ["a", "", ""].
     */
    public static String[] splitConcatInfos(String concatInfo) {
        // A null concatInfo throws here rather than giving an empty array.
        return concatInfo.split("/", -1);
    }

    public static byte[] getBytes(String str) {
        return str == null ? null : str.getBytes(StandardCharsets.UTF_8);
    }

    public static String decode(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static String encodeToBase64String(String str) {
        // Encodes the UTF-8 bytes, so "ab" becomes "YWI=".
        return Base64.encodeBase64String(getBytes(str));
    }
}
