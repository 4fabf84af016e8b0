/*
 * No-op AdSetup: both setup and test do nothing.
 */
package org.robovm.pods.ads;

public class HeadlessAdSetup implements AdSetup {

    public HeadlessAdSetup() {
    }

    @Override
    public void setup(AdNetwork network, String... data) {

    }

    @Override
    public void test() {

    }
}
