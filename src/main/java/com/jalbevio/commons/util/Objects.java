package com.jalbevio.commons.util;

/**
 * Null checks and equality of possibly null objects.
 */
public final class Objects {

  private Objects() {
  }

  public static <T> T requireNonNull(T object, String message) {
    // Throws NullPointerException with the message when object is null; otherwise returns it.
    return java.util.Objects.requireNonNull(object, message);
  }

  public static boolean equals(Object a, Object b) {
    // True when both are null.
    return java.util.Objects.equals(a, b);
  }

}
