package app.network;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a text as a non-negative number; codes take it modulo, signatures print it in hex.
 */
public class HashUtil {
    public static BigInteger hash(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Signum 1 reads the 16 digest bytes as unsigned, so the number is never negative.
            return new BigInteger(1, md5.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is one every Java platform must provide, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
