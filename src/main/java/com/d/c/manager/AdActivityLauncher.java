/*
 * Launches full-screen ads in two ways: video through the VideoController singleton, and MRAID
 * content through MraidActivity. A system UI visibility value, stored statically by
 * setSystemUiVisibility, is passed to both on KitKat and later. If video start fails, because play
 * returns false or an exception is thrown, control goes to fallback. Whether MraidActivity can be
 * resolved is worked out once and cached for later calls.
 */
package com.d.c.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.adsdk.core.activity.MraidActivity;
import com.adsdk.core.util.ContainerRegistry;
import com.adsdk.core.util.ErrorLogger;
import com.adsdk.core.util.VideoOptionsHolder;
import com.adsdk.logging.AppLogger;
import com.sdk.video.VideoController;

public class AdActivityLauncher {

    /**
     * Shared by both launch paths; it stays 0 until setSystemUiVisibility is called.
     */
    private static int systemUiVisibility = 0;
    /**
     * Null means not yet checked; after the first canResolveMraidActivity call it holds the cached
     * answer.
     */
    private static Boolean mraidActivityResolvable = null;

    public static void setSystemUiVisibility(int systemUiVisibility) {
        AdActivityLauncher.systemUiVisibility = systemUiVisibility;
    }

    public static void startVideo(final Context context, final String id, final VideoOptionsHolder videoOptionsHolder) {
        try {
            // Register the id and the container name before starting playback
            ContainerRegistry.getInstance().setAdId(id);
            ContainerRegistry.getInstance().setContainerName(videoOptionsHolder.getContainerName());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Add system visibility flags to video media controller
                VideoController.getInstance().setSystemUiVisibility(systemUiVisibility);
            }
            // A false result means playback did not start, and it is handled the same way as a
            // thrown exception.
            if (!VideoController.getInstance().play(id, videoOptionsHolder.getVideoOptions(), context, ContainerRegistry.getInstance(), AppLogger.getInstance())) {
                fallback(videoOptionsHolder);
            }
        } catch (Exception exception) {
            ErrorLogger.error("VideoPlayer error: Failed to start", exception);
            fallback(videoOptionsHolder);
        }
    }

    private static void fallback(final VideoOptionsHolder videoOptionsHolder) {
        // When the holder has a container, that container is released from the registry; otherwise
        // the holder's playback-failure callback runs instead.
        if (videoOptionsHolder.hasContainer()) {
            ContainerRegistry.releaseContainer(videoOptionsHolder.getContainerName());
        } else {
            videoOptionsHolder.onPlaybackFailed();
        }
    }

    public static void startMraidActivity(final Context context, final String adName, final boolean userCall) {
        Intent webViewActivity = new Intent(context, MraidActivity.class);
        webViewActivity.putExtra("mraidAdName", adName);
        webViewActivity.putExtra("mraidUserCall", userCall);

        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            webViewActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Add the system visibility flags to MRAID Activity
            webViewActivity.putExtra("mraidSystemUIVisibility", systemUiVisibility);
        }

        context.startActivity(webViewActivity);
    }

    public static boolean canResolveMraidActivity(final Context context) {
        try {
            // The package manager is queried only while the cache is null. Later calls reuse the
            // stored result, including a false stored because the query threw.
            if (mraidActivityResolvable == null) {
                Intent webViewActivityIntent = new Intent(context, MraidActivity.class);
                mraidActivityResolvable = context.getPackageManager().queryIntentActivities(webViewActivityIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
            }
        } catch (Exception exception) {
            AppLogger.error("Caught unhandled exception!", exception);
            mraidActivityResolvable = false;
        }

        return mraidActivityResolvable;
    }
}
