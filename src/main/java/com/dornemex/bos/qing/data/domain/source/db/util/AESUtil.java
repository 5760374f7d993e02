/*
 * aesByString serves both directions: with ENCRYPT_MODE it draws a fresh IV and packs IV and
 * cipher text into one Base64 string; with any other mode it splits that layout apart again under
 * the same fixed key. Every crypto or format failure comes out as IllegalArgumentException.
 */
package com.dornemex.bos.qing.data.domain.source.db.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Encrypts the secrets kept in source models. The Base64 text holds a random IV followed by the
 * AES/CBC cipher text of the UTF-8 bytes.
 */
public class AESUtil {
    /**
     * Fixed at class load; its byte length decides the AES key size, and only 16, 24 or 32 bytes
     * let init succeed.
     */
    private static final byte[] KEY = "q1ng-d5-s0urce!k".getBytes(StandardCharsets.UTF_8);
    private static final int IV_LENGTH = 16;

    private AESUtil() {
    }

    /**
     * mode is Cipher.ENCRYPT_MODE (1) or Cipher.DECRYPT_MODE (2); null stays null.
     */
    public static String aesByString(String text, int mode) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec key = new SecretKeySpec(KEY, "AES");
            if (mode == Cipher.ENCRYPT_MODE) {
                byte[] iv = new byte[IV_LENGTH];
                new SecureRandom().nextBytes(iv);
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
                byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
                // copyOf keeps the IV in the first 16 bytes and zero-fills the tail that arraycopy
                // then overwrites; e.g. 5 text bytes pad to 16, giving 32 bytes and 44 Base64
                // characters.
                byte[] all = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
                System.arraycopy(encrypted, 0, all, IV_LENGTH, encrypted.length);
                return Base64.encodeBase64String(all);
            }
            byte[] all = Base64.decodeBase64(text);
            // Input that decodes to fewer than 16 bytes fails in IvParameterSpec; damaged data or
            // a different key usually fails in doFinal; both are caught below.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(all, 0, IV_LENGTH));
            return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IllegalArgumentException("aes " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " failed", e);
        }
    }
}
