/*
 * Encrypts and decrypts text. The input is Java-escaped and Base64-encoded, run through BlowFish
 * with a byte key, then Base64-encoded again; decoding reverses those steps. The file methods use
 * the fixed DEFAULT_KEY. The one-argument string methods use a key generated once and kept in a
 * libGDX Preferences store. setKeyStorePreferences must be called before getKey or those methods,
 * which otherwise throw NullPointerException.
 */
package com.jalbevio.commons.storage;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.c.a.a.b.BlowFish;

import org.apache.commons.lang3.StringEscapeUtils;

import java.security.SecureRandom;

public class Coder {
   /**
    * Preferences entry under which the generated key string is stored.
    */
   public final static String KEY_NAME = "c2tza3Nrc2tza3Nrc2s=";

   public final static byte[] DEFAULT_KEY = "REPLACE_WITH_DEFAULT_KEY".getBytes();

   private static final SecureRandom RANDOM = new SecureRandom();

   private Preferences keyStorePreferences;

   /**
    * Cached key; once it is set by getKey or setKey, the preferences are not read again.
    */
   private byte[] key;

   public String encodeFile(FileHandle file) {
      return encodeString(file.readString(), DEFAULT_KEY);
   }

   public String decodeFile(FileHandle file) {
      return decodeString(file.readString(), DEFAULT_KEY);
   }

   public String encodeString(final String normalText) {
      return encodeString(normalText, getKey());
   }

   public String encodeString(final String normalText, byte[] key) {
      return encodeTry(normalText, key, 0);
   }

   private String encodeTry(final String normalText, byte[] key, int cycle) {
      String encodedValue;

      try {
         // escapeJava turns non-ASCII and control characters into plain escapes before Base64
         // builds the cipher input.
         String preparedText = String.valueOf(com.badlogic.gdx.utils.Base64Coder.encodeString(StringEscapeUtils.escapeJava(normalText)));

         BlowFish blowFish = new BlowFish();

         blowFish.setKey(key);
         encodedValue = String.valueOf(com.badlogic.gdx.utils.Base64Coder.encodeString(blowFish.encrypt(preparedText)));
      } catch (Exception ex) {
         // Retry up to 20 times before giving up
         cycle++;
         // cycle 0 is the first attempt, so 21 attempts run before an empty string is returned.
         if (cycle > 20) {
            ex.printStackTrace();

            return "";
         }
         encodedValue = encodeTry(normalText, key, cycle);
      }
      return encodedValue;
   }

   public String decodeString(final String encodedText) {
      return decodeString(encodedText, getKey());
   }

   public String decodeString(final String encodedText, byte[] key) {
      return decodeTry(encodedText, key, 0);
   }

   private String decodeTry(final String encodedText, byte[] key, int cycle) {
      String decodedText = null;

      // Null or empty input returns null rather than an empty string; only exhausted retries
      // return "".
      if (encodedText != null && !encodedText.equals("")) {
         try {
            String preparedText = com.badlogic.gdx.utils.Base64Coder.decodeString(encodedText);

            BlowFish blowFish = new BlowFish();

            blowFish.setKey(key);
            decodedText = StringEscapeUtils.unescapeJava(com.badlogic.gdx.utils.Base64Coder.decodeString(blowFish.decrypt(preparedText)));
         } catch (Exception ex) {
            // Retry up to 20 times before giving up
            cycle++;
            if (cycle > 20) {
               ex.printStackTrace();

               return "";
            }
            decodedText = decodeTry(encodedText, key, cycle);
         }
      }

      return decodedText;
   }

   public byte[] getKey() {
      if (keyStorePreferences == null) {
         throw new NullPointerException("Key store preferences have not been set!");
      }

      if (key == null) {
         String keyString = getKeyAsString();

         // When nothing is stored, a 24-character key is drawn from the 62 letters and digits,
         // then saved and flushed so later runs reuse it.
         if (keyString == null || keyString.equals("")) {
            keyString = generateKeyString("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", 24);

            keyStorePreferences.putString(KEY_NAME, keyString);
            keyStorePreferences.flush();
         }
         // The generated key is all ASCII, so its 24 characters become 24 bytes.
         key = keyString.getBytes();
      }

      return key;
   }

   private static String generateKeyString(String characters, int length) {
      StringBuilder builder = new StringBuilder(length);
      for (int i = 0; i < length; i++) {
         builder.append(characters.charAt(RANDOM.nextInt(characters.length())));
      }
      return builder.toString();
   }

   public void setKey(byte[] key) {
      // Replaces the cached key. getKey still throws if the preferences are unset, because it
      // checks them first.
      this.key = key;
   }

   public String getKeyAsString() {
      return keyStorePreferences.getString(KEY_NAME, null);
   }

   public void setKeyStorePreferences(Preferences keyStorePreferences) {
      this.keyStorePreferences = keyStorePreferences;
   }
}
