/*
 * Platform hook that AdNetworkSetup obtains to start networks and open testing.
 */
package org.robovm.pods.ads;

interface AdSetup {
    void setup(AdNetwork network, String... keys);
    void test();
}
