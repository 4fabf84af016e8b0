// Stand-in for the RoboPods cross-platform layer's one-argument callback (org.robovm.pods, not served by any registry).
package org.robovm.pods;

/**
 * A callback with one argument.
 */
public interface Callback1<T> {
    void invoke(T value);
}
