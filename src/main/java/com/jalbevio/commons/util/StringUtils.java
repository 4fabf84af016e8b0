package com.jalbevio.commons.util;

import java.security.SecureRandom;

/**
 * String helpers.
 */
public final class StringUtils {

  private static final SecureRandom RANDOM = new SecureRandom();

  private StringUtils() {
  }

  public static boolean isEmpty(String string) {
    return string == null || string.isEmpty();
  }

  /**
   * A string of the given length whose characters are drawn at random from characters.
   */
  public static String generateRandomString(String characters, int length) {
    // length must not be negative. When length is above 0, characters must not be empty, or
    // nextInt(0) throws. A length of 0 gives "".
    StringBuilder builder = new StringBuilder(length);
    for (int i = 0; i < length; i++) {
      builder.append(characters.charAt(RANDOM.nextInt(characters.length())));
    }
    return builder.toString();
  }

}
