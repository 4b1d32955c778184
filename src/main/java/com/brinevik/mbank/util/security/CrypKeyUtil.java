/*
 * Encrypts text with AES in CBC mode with PKCS5 padding, using a fresh random 16-byte IV on every
 * call, and returns Base64 of the IV followed by the ciphertext. decrypt splits its input on the
 * separator, decrypts each piece on its own and joins the plaintexts, so one whole cipher and a
 * comma-joined list of one-character ciphers both read back. A GeneralSecurityException from the
 * cipher is rethrown as IllegalArgumentException.
 */
package com.brinevik.mbank.util.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * AES加解密，密文为Base64文本（随机IV在前）。
 * 密码键盘逐字加密，各字的密文以","相连；decrypt两种密文都能读。
 */
public class CrypKeyUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public static final String SEPARATOR = ",";
    /**
     * Equals the AES block size, which a CBC IV must match.
     */
    private static final int IV_LENGTH = 16;

    /** 加密密码键盘输入的一个字符 */
    public static String encrypt(char c, Key key) {
        return encryptAll(String.valueOf(c), key);
    }

    /** 整段加密 */
    public static String encryptAll(String text, Key key) {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        byte[] data = doFinal(Cipher.ENCRYPT_MODE, key, iv, text.getBytes(StandardCharsets.UTF_8));
        // copyOf fills the tail with zeros, and the ciphertext then overwrites it after the IV.
        // For example, one character pads to 16 bytes, so the result is 16 + 16 = 32 bytes, or 44
        // Base64 characters.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + data.length);
        System.arraycopy(data, 0, out, IV_LENGTH, data.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** 解密逐字的或整段的密文 */
    public static String decrypt(String cipherText, Key key) {
        StringBuilder text = new StringBuilder();
        // Base64 output never contains a comma, so the split cannot cut a cipher in the middle.
        for (String part : cipherText.split(SEPARATOR)) {
            byte[] data = Base64.decode(part, Base64.NO_WRAP);
            // The first 16 bytes are the IV; a piece shorter than that makes copyOfRange throw
            // IllegalArgumentException.
            byte[] plain = doFinal(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, IV_LENGTH),
                    Arrays.copyOfRange(data, IV_LENGTH, data.length));
            text.append(new String(plain, StandardCharsets.UTF_8));
        }
        return text.toString();
    }

    private static byte[] doFinal(int mode, Key key, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Unchecked, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }
}
