// Stand-in for the RoboPods cross-platform layer's Util (org.robovm.pods, not served by any registry).
package org.robovm.pods;

public final class Util {
    private Util() {
    }

    /**
     * Throws a NullPointerException with the given message when the object is null.
     */
    public static <T> T requireNonNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }
}
