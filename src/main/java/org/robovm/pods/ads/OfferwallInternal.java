/*
 * Adds showing and reward requests to AdInternal.
 */
package org.robovm.pods.ads;

interface OfferwallInternal extends AdInternal {
    void show(AdNetwork network, String tag);

    void requestRewards(AdNetwork network, String tag);
}
