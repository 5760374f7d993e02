package com.dornemex.bos.qing.util;

public class NameUtil {

    /**
     * Replaces every character other than a letter, digit or '_' with '_', so "t1.amount" becomes
     * "t1_amount".
     */
    public static String clearName(String name) {
        return name.replaceAll("[^A-Za-z0-9_]", "_");
    }
}
