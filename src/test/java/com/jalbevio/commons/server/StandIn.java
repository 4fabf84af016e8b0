package com.jalbevio.commons.server;

import static org.junit.Assert.assertTrue;

import com.jalbevio.commons.HeadlessGdx;
import com.jalbevio.commons.server.firebase.FirebaseCloudFunctions;
import com.jalbevio.commons.server.firebase.firestore.Firestore;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import java.util.function.BooleanSupplier;

import backendserver.BackendServer;

/**
 * Test support: the backend stand-in, started once in this JVM, with the framework's URL settings
 * pointing at it, on a headless libGDX application that reports itself as the desktop.
 */
public final class StandIn {
    /**
     * Shared by every test in the JVM: created on first use and never replaced.
     */
    private static BackendServer server;
    private static HeadlessApplication desktop;

    private StandIn() {
    }

    public static synchronized BackendServer start() throws Exception {
        HeadlessGdx.start();
        if (server == null) {
            server = new BackendServer(0);
            // Inside the null check, so the URL settings are applied once per JVM.
            server.applySettings();
        }
        // Clients made before the settings keep their old base URL.
        Firestore.clearDatabases();
        FirebaseCloudFunctions.clearInstances();
        if (desktop == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            // A negative rate keeps the headless loop from rendering, so posted work runs only
            // when await runs it.
            config.updatesPerSecond = -1;
            desktop = new HeadlessApplication(new ApplicationAdapter() {
            }, config) {
                @Override
                public ApplicationType getType() {
                    return ApplicationType.Desktop;
                }
            };
        }
        // Reassigned on every call after HeadlessGdx.start(), so Gdx.app is this application even
        // when it already existed.
        Gdx.app = desktop;
        return server;
    }

    /** Waits up to 30 s for the condition, running what was posted to the application meanwhile. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // 600 rounds of 50 ms give the 30 s limit; the final check reports the state after the
        // last round.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            desktop.executeRunnables();
            Thread.sleep(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
