/*
 * Wraps raw bytes as an AES key; the key length is checked only when a Cipher uses it.
 */
package com.brinevik.mbank.util.security;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

public class AESToCoder {

    /**
     * 由密钥字节（页面给的16位key或randKey）生成AES密钥
     */
    public static Key toKey(byte[] key) {
        return new SecretKeySpec(key, "AES");
    }
}
