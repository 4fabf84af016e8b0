/*
 * Adds showing by network and tag to AdInternal.
 */
package org.robovm.pods.ads;

interface IncentivizedAdInternal extends AdInternal {
    void show(AdNetwork network, String tag);
}
