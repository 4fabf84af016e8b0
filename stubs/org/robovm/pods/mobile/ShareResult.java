// Stand-in for the RoboPods cross-platform layer's ShareResult (org.robovm.pods.mobile, not served by any registry).
package org.robovm.pods.mobile;

public enum ShareResult {
    Done, Cancelled, Failed
}
