// Stand-in for the RoboPods cross-platform layer's two-argument callback (org.robovm.pods, not served by any registry).
package org.robovm.pods;

/**
 * A callback with two arguments.
 */
public interface Callback2<A, B> {
    void invoke(A first, B second);
}
