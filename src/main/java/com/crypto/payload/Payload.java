package com.crypto.payload;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the card form's values with the service's RSA public key (Base64 X.509) before they
 * leave the device.
 */
public class Payload {
    private final PublicKey key;

    public Payload(String base64Key) throws GeneralSecurityException {
        // Base64.DEFAULT also accepts a key with line breaks.
        byte[] der = Base64.decode(base64Key, Base64.DEFAULT);
        // Throws GeneralSecurityException when the key is not an X.509 RSA public key.
        key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    /** Base64 of the RSA (PKCS#1 v1.5) encryption of the text. */
    public String encrypt(String text) {
        try {
            // PKCS#1 v1.5 padding takes 11 bytes, so a 2048-bit key encrypts at most 245 bytes of
            // UTF-8. Longer text fails in doFinal and surfaces as IllegalStateException.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP gives one line with no line breaks.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
