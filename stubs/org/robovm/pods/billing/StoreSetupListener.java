// Stand-in for the RoboPods cross-platform layer's StoreSetupListener (org.robovm.pods.billing, not served by any registry).
package org.robovm.pods.billing;

public interface StoreSetupListener {
    void onSuccess();

    void onError(BillingError error);
}
