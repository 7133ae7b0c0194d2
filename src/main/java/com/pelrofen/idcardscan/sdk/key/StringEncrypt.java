/*
 * Hashes the UTF-8 bytes of a string with the named MessageDigest algorithm, using SHA-256 when
 * the name is null or empty, and returns the digest as lowercase hex, two digits per byte.
 */
package com.pelrofen.idcardscan.sdk.key;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文本摘要
 */
public class StringEncrypt {

    /**
     * @param strSrc 原文
     * @param encName 摘要算法名, 为空时用SHA-256
     * @return 摘要的十六进制文本, SHA-256时为64个字符
     */
    public static String Encrypt(String strSrc, String encName) throws NoSuchAlgorithmException {
        if (TextUtils.isEmpty(encName)) {
            encName = "SHA-256";
        }
        // An unknown algorithm name throws NoSuchAlgorithmException to the caller.
        MessageDigest md = MessageDigest.getInstance(encName);
        StringBuilder hex = new StringBuilder();
        for (byte b : md.digest(strSrc.getBytes(StandardCharsets.UTF_8))) {
            // "%02x" pads to two digits, so byte 0x0a gives "0a"; a negative byte such as -1 is
            // printed unsigned as "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
