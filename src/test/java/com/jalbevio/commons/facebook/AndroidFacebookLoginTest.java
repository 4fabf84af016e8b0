/*
 * Builds the real launcher activity with Robolectric, using the graphics shadow so that libGDX
 * starts without a GL surface, and logs in through the FacebookService obtained from Platform. The
 * login starts FacebookActivity for a result. The test feeds back a result intent carrying a
 * token, id, name, and granted and denied permissions. It then runs the launcher's queued
 * runnables so that the listener callbacks are delivered. The expected outcome is one success with
 * the profile and the declined set, and the service then reports that the user is logged in.
 */
package com.jalbevio.commons.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalbevio.commons.ShadowAndroidGraphics;
import com.jalbevio.wordsnack.AndroidLauncher;
import com.facebook.FacebookActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robovm.pods.Platform;

/**
 * Facebook login on Android, through the launcher's activity results and the SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidFacebookLoginTest {

    @Test
    public void facebookLoginThroughTheStandIn() {
        Context context = RuntimeEnvironment.getApplication();
        // The activity is started with the package's launch intent, and setup() drives it through
        // its lifecycle up to resumed.
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        FacebookService facebook = Platform.getPlatform().getInstance(FacebookService.class);
        // Collects whichever callbacks run: the profile and declined set on success, or a marker
        // string on error or cancel.
        List<Object> outcome = new ArrayList<>();
        facebook.loginWithReadPermissions(Arrays.asList("email", "user_friends"), new FacebookLoginListener() {
            @Override
            public void onSuccess(FacebookUserProfile profile, Set<String> declinedPermissions) {
                outcome.add(profile);
                outcome.add(declinedPermissions);
            }

            @Override
            public void onError() {
                outcome.add("error");
            }

            @Override
            public void onCancel() {
                outcome.add("cancel");
            }
        });
        // Idling the main looper runs the posted work, so the start of FacebookActivity is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());

        // The sign-in screen is not rebuilt: the test hands back what it would return.
        shadowOf(launcher).receiveResult(login, Activity.RESULT_OK, new Intent()
                .putExtra(FacebookActivity.EXTRA_ACCESS_TOKEN, "token-1").putExtra(FacebookActivity.EXTRA_USER_ID, "42")
                .putExtra(FacebookActivity.EXTRA_NAME, "Ann").putExtra(FacebookActivity.EXTRA_GRANTED, "email")
                .putExtra(FacebookActivity.EXTRA_DENIED, "user_friends"));
        launcher.getRunnables().forEach(Runnable::run); // libGDX's render loop would run them
        // Two entries mean that onSuccess ran once and neither onError nor onCancel ran.
        assertEquals(2, outcome.size());
        FacebookUserProfile profile = (FacebookUserProfile) outcome.get(0);
        assertEquals("42", profile.getId());
        assertEquals("Ann", profile.getName());
        // Only the permission passed as denied is in the declined set; the granted email is not.
        assertEquals(Set.of("user_friends"), outcome.get(1));
        assertTrue(facebook.isLoggedIn());
    }
}
