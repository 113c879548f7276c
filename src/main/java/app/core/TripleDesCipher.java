/*
 * Turns a key text into a fixed Triple DES key once, in the constructor, and decrypts Base64
 * strings with it. A fresh Cipher is made on each decrypt call, so no cipher state carries over
 * between calls.
 */
package app.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The bundled database's text encryption: Triple DES (ECB, PKCS5 padding) under a 24-byte key
 * made from the MD5 of the key text (K1 K2 K1), with the cipher text stored as Base64.
 */
public class TripleDesCipher {
    private final SecretKeySpec key;

    public TripleDesCipher(String keyText) throws GeneralSecurityException {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(keyText.getBytes(StandardCharsets.UTF_8));
        byte[] keyBytes = new byte[24];
        // MD5 gives 16 bytes, which fill key bytes 0–15. Their first 8 are copied again into bytes
        // 16–23, so the third DES key equals the first.
        System.arraycopy(md5, 0, keyBytes, 0, 16);
        System.arraycopy(md5, 0, keyBytes, 16, 8);
        key = new SecretKeySpec(keyBytes, "DESede");
    }

    /**
     * Decrypts Base64 cipher text; a wrong key or malformed text throws IllegalArgumentException.
     */
    public String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Base64 is decoded first. Bad padding from a wrong key surfaces as a
            // GeneralSecurityException and is rethrown unchecked.
            byte[] plain = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
