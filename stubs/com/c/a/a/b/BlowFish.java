package com.c.a.a.b;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the unidentified Blowfish string cipher that {@code storage.Coder} calls (no
 * registry is known to serve it). Built on the JDK's Blowfish: {@code setKey} sets the
 * key, {@code encrypt} encrypts, {@code decrypt} decrypts. The cipher text is carried as a
 * string of chars 0-255, which survives the UTF-8 round trip of libGDX's Base64Coder.
 */
public class BlowFish {

    private SecretKeySpec key;

    public void setKey(byte[] key) {
        this.key = new SecretKeySpec(key, "Blowfish");
    }

    public String encrypt(String plainText) throws Exception {
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    public String decrypt(String cipherText) throws Exception {
        byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(cipherText.getBytes(StandardCharsets.ISO_8859_1));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        cipher.init(mode, key);
        return cipher;
    }
}
