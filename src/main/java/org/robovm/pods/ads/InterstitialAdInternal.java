/*
 * Adds showing by network and tag to AdInternal.
 */
package org.robovm.pods.ads;

interface InterstitialAdInternal extends AdInternal {
    void show(AdNetwork network, String tag);
}
