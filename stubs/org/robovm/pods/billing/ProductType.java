// Stand-in for the RoboPods cross-platform layer's ProductType (org.robovm.pods.billing, not served by any registry).
package org.robovm.pods.billing;

public enum ProductType {
    CONSUMABLE, NON_CONSUMABLE
}
