/*
 * The launch sequence runs in a fixed order: onCreate clears the listed singletons, registers the
 * activity, requests an orientation, builds the game by reflection and then starts libGDX, whose
 * setup calls createFiles and createAudio to put this package's file and audio types in place.
 * Only after that setup is Gdx.app available, so the notification id from the starting intent is
 * posted to the render thread last. The lifecycle overrides each call super first and then forward
 * to AndroidConfig.
 */
package com.jalbevio.commons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.billing.CouponManager;
import com.jalbevio.commons.events.EventManager;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.files.MyAndroidAudio;
import com.jalbevio.commons.files.MyAndroidFiles;
import com.jalbevio.commons.graphics.AppBatch;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.graphics.Assets;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.notifications.NotificationManager;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.util.AppInstallTracker;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AndroidFiles;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robovm.pods.android.AndroidConfig;

/**
 * Launch activity of a commons game: starts clean, registers with the platform layer, creates the
 * game class named in app-config.json and runs it in libGDX, passes its lifecycle on to the
 * platform layer's listeners and hands the id of the notification that opened it to the game.
 */
public class AndroidCommonsLauncher extends AndroidApplication {
    /**
     * Intent extra that holds the notification id as a string; an extra stored under another type
     * reads as null, and then nothing is posted.
     */
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any getInstance call below, so CommonsConfig and the others are made fresh
        // rather than kept from an earlier activity in this process.
        resetSingletons();
        AndroidConfig.setLaunchActivity(this);
        // The orientation is requested before initialize creates the libGDX view.
        applyOrientation();
        CommonsGame game;
        try {
            // The game class needs a no-argument constructor; any reflective failure, including an
            // exception thrown by that constructor, ends onCreate with a RuntimeException.
            game = CommonsConfig.getInstance().getGameClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not create the game class!", e);
        }
        initialize(game, new AndroidApplicationConfiguration());
        // Comes after initialize, which sets Gdx.app; the postRunnable call in handleNotification
        // needs it.
        handleNotification(getIntent());
    }

    @Override
    protected AndroidFiles createFiles() {
        getFilesDir(); // makes sure the files folder exists
        return new MyAndroidFiles(getAssets(), this, true);
    }

    @Override
    public AndroidAudio createAudio(Context context, AndroidApplicationConfiguration config) {
        return new MyAndroidAudio(context, config);
    }

    /**
     * A notification opened the activity: its id reaches the game's notification handler once the
     * game runs (posted runnables run after create).
     */
    protected void handleNotification(Intent intent) {
        // A null intent and an intent without the extra both leave the id null.
        final String id = intent != null ? intent.getStringExtra(EXTRA_NOTIFICATION_ID) : null;
        if (id != null) {
            Gdx.app.postRunnable(() -> NotificationManager.getInstance().receivedNotification(id));
        }
    }

    /**
     * The orientations allowed by app-config.json (landscape/portrait: NONE, PHONE, TABLET or ALL
     * devices); without them the manifest's orientation stays.
     */
    protected void applyOrientation() {
        CommonsConfig config = CommonsConfig.getInstance();
        if (config.getLandscape() == null && config.getPortrait() == null) {
            return;
        }
        // The device counts as a tablet when its screen size class is large or bigger; the mask
        // keeps only the size bits of screenLayout.
        boolean tablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        boolean landscape = allows(config.getLandscape(), tablet);
        boolean portrait = allows(config.getPortrait(), tablet);
        // For example, landscape TABLET and portrait ALL on a phone give landscape false and
        // portrait true, so sensor portrait. Both true gives the free sensor setting. Both false,
        // say landscape PHONE and portrait NONE on a tablet, matches no branch, and the manifest's
        // orientation stays.
        if (landscape && !portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (portrait && !landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * True for ALL or for the type that matches this device; NONE, null and the other device type
     * give false.
     */
    private static boolean allows(CommonsConfig.DeviceType type, boolean tablet) {
        return type == CommonsConfig.DeviceType.ALL
                || type == (tablet ? CommonsConfig.DeviceType.TABLET : CommonsConfig.DeviceType.PHONE);
    }

    /**
     * Drops the singletons of an earlier activity in this process, so that they are made anew for
     * this one.
     */
    protected void resetSingletons() {
        // Only the classes listed here are cleared; any other singleton keeps its instance across
        // activities.
        resetSingleton(CommonsConfig.class);
        resetSingleton(ServerConfig.class);
        resetSingleton(CommonsData.class);
        resetSingleton(ScreenManager.class);
        resetSingleton(Navigation.class);
        resetSingleton(DialogManager.class);
        resetSingleton(AppNotification.class);
        resetSingleton(StorageManager.class);
        resetSingleton(AudioManager.class);
        resetSingleton(AccountManager.class);
        resetSingleton(AbstractAccountData.class);
        resetSingleton(AuthenticationData.class);
        resetSingleton(Localization.class);
        resetSingleton(Assets.class);
        resetSingleton(AppSkin.class);
        resetSingleton(AppBatch.class);
        resetSingleton(EventManager.class);
        resetSingleton(NotificationManager.class);
        resetSingleton(CouponManager.class);
        resetSingleton(FacebookManager.class);
        resetSingleton(AppInstallTracker.class);
    }

    /**
     * Clears the static field that holds the class' single instance.
     */
    protected void resetSingleton(Class<?> singletonClass) {
        // getDeclaredFields sees only the class's own fields. Every static, non-final field whose
        // type is the class or one of its supertypes, Object included, is set to null, while final
        // fields are left as they are.
        for (Field field : singletonClass.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && field.getType().isAssignableFrom(singletonClass)) {
                try {
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (IllegalAccessException e) {
                    // A failure is only printed, and the loop goes on with the next field.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AndroidConfig.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidConfig.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AndroidConfig.onDestroy();
    }
}
