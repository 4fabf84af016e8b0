// Stand-in for the RoboPods cross-platform layer's SocialNetwork (org.robovm.pods.mobile, not served by any registry).
package org.robovm.pods.mobile;

/**
 * Where an item is shared; Other lets the user pick.
 */
public enum SocialNetwork {
    Facebook, Twitter, WhatsApp, SMS, Other
}
