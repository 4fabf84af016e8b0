package com.jalbevio.commons;

import android.app.Application;

import org.robovm.pods.android.AndroidConfig;

/**
 * Android application of a commons game: registers itself with the platform layer, so that code
 * running before the launch activity (services, receivers, the files lookup) finds the context.
 */
public class AndroidCommonsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate and before any activity, service or receiver of the process is
        // created.
        AndroidConfig.setApplication(this);
    }
}
