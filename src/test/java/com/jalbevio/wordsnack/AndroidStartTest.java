/*
 * Drives the Android app under Robolectric from the launch intent the manifest resolves, then
 * checks the components the manifest wires in: the start steps, alarm reminders and their
 * notifications, push-message coupons, account sign-in errors, token refresh, the install-referrer
 * broadcast and the rate link. Every test begins with the launcher built in launch(), and start()
 * asserts that an intent targets AndroidLauncher before building it through create, start and
 * resume. Work that the game posts to libGDX stays in the launcher's runnable list until
 * runPosted() drains it and idles the main looper, so tests call it before checking posted
 * results. runGame plays the render thread for tests that need loaded assets and screens.
 */
package com.jalbevio.wordsnack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.jalbevio.commons.HeadlessGdx;
import com.jalbevio.commons.ShadowAndroidGraphics;
import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.firebase.FirebaseAccountService;
import com.jalbevio.commons.account.firebase.FirebaseUserData;
import com.jalbevio.commons.ads.AdSupport;
import com.jalbevio.commons.billing.Coupon;
import com.jalbevio.commons.billing.CouponManager;
import com.jalbevio.commons.events.EventManager;
import com.jalbevio.commons.files.MyAndroidFiles;
import com.jalbevio.commons.graphics.Assets;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.util.AppRater;
import com.jalbevio.wordsnack.de.R;
import com.jalbevio.wordsnack.notifications.PushNotification;
import com.jalbevio.wordsnack.notifications.PushNotifications;
import com.jalbevio.wordsnack.scene.dialogs.DailyBonusDialog;
import com.jalbevio.wordsnack.screens.SplashScreen;
import com.jalbevio.wordsnack.status.Settings;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robovm.pods.Platform;
import org.robovm.pods.android.AndroidConfig;

/**
 * The Android start and components as the manifest joins them, under Robolectric. libGDX gets no
 * GL surface here (ShadowAndroidGraphics), so WordGame.create() does not run by itself (runGame runs
 * it); posted runnables are run by hand where libGDX's render loop would run them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidStartTest {
    /**
     * The Robolectric application; the first test asserts it is the app's own AndroidApplication.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced by tests that relaunch from a notification intent, so runPosted drains the newest
     * activity.
     */
    private AndroidLauncher launcher;

    @Before
    public void launch() {
        // Resolving the launch intent through the package manager checks the manifest's launcher
        // entry, not just the class.
        launcher = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    private AndroidLauncher start(Intent intent) {
        ComponentName component = intent.getComponent();
        assertEquals(AndroidLauncher.class.getName(), component.getClassName());
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class, intent);
        // After create, start and resume the activity is the running Gdx.app, as the first test
        // asserts.
        return controller.create().start().resume().get();
    }

    /** What libGDX's render loop does with posted runnables, then the main thread's queue. */
    private void runPosted() {
        // The list is copied and then cleared, so runnables posted while these run stay queued for
        // the next call instead of joining this pass.
        List<Runnable> runnables = new ArrayList<>();
        for (Runnable runnable : launcher.getRunnables()) runnables.add(runnable);
        launcher.getRunnables().clear();
        runnables.forEach(Runnable::run);
        // Idling the main looper afterwards lets work those runnables handed to Android's main
        // thread finish too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherRunsTheStartSteps() {
        assertTrue(context instanceof AndroidApplication);
        assertSame(context, AndroidConfig.getApplication());
        assertSame(launcher, AndroidConfig.getLaunchActivity());
        assertSame(launcher, Gdx.app);
        assertTrue(launcher.getApplicationListener() instanceof WordGame);
        assertTrue(Gdx.files instanceof MyAndroidFiles);
        assertTrue(Gdx.files.internal("app-config.json").exists());
        assertEquals(R.drawable.splash, shadowOf(((AndroidGraphics) launcher.getGraphics()).getView().getBackground()).getCreatedFromResId());
        // The splash background lasts only until the first pass of posted work; after it the view
        // has no background.
        runPosted();
        assertNull(((AndroidGraphics) launcher.getGraphics()).getView().getBackground());

        // A new launch activity starts with fresh singletons, commons' and the game's.
        Object notifications = com.jalbevio.commons.notifications.NotificationManager.getInstance();
        Object settings = Settings.getInstance();
        start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        assertNotSame(notifications, com.jalbevio.commons.notifications.NotificationManager.getInstance());
        assertNotSame(settings, Settings.getInstance());
    }

    @Test
    public void reminderPostsNotificationThatOpensTheLauncher() throws Exception {
        com.jalbevio.commons.notifications.NotificationManager reminders = com.jalbevio.commons.notifications.NotificationManager.getInstance();
        reminders.scheduleNotification("bonus", "Word Game", "Bonus!", 30);
        reminders.scheduleNotification("game1", "Word Game", "Play again!", 60);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size()); // each reminder waits on its own
        // Cancelling by id removes only that reminder's alarm and leaves the other.
        reminders.cancelNotification("bonus");
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The remaining alarm belongs to the reminder scheduled with 60, so its trigger time lies
        // more than 50,000 ms ahead.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 50_000);
        // Sending the alarm's PendingIntent does what the system would do at trigger time; idling
        // the looper lets the receiver post the notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(R.drawable.ic_launcher, posted.get(0).getSmallIcon().getResId());
        ShadowPendingIntent open = shadowOf(posted.get(0).contentIntent);
        Intent[] intents = open.getSavedIntents();
        // The test launches with the last of the saved intents, which carries the reminder's id as
        // notification_id.
        Intent opened = intents[intents.length - 1];
        assertEquals("game1", opened.getStringExtra("notification_id"));

        // The handler is set only after the relaunch, so the id has to wait in posted work until
        // runPosted delivers it.
        launcher = start(opened);
        List<String> received = new ArrayList<>();
        com.jalbevio.commons.notifications.NotificationManager.getInstance().setNotificationHandler(received::add);
        runPosted();
        assertEquals(Arrays.asList("game1"), received);
    }

    @Test
    public void bonusReminderOpensTheDailyBonus() throws Exception {
        Settings.getInstance().setNotificationsOn(true);
        // The reminder kind and the number 2 together give the notification id bonus2 that is
        // checked below.
        PushNotifications.scheduleNotification(PushNotification.BONUS, 2, 30);
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Intent[] intents = shadowOf(posted.contentIntent).getSavedIntents();
        Intent opened = intents[intents.length - 1];
        assertEquals("bonus2", opened.getStringExtra("notification_id"));
        launcher = start(opened);

        // The music and the bonus dialog exist only after runGame has let the splash screen load
        // the assets and hand over.
        runGame();
        assertTrue(Assets.getInstance().get("snd/background.mp3", Music.class).isPlaying());
        // The game screen runs the start actions when it shows; a new player's bonus is ready.
        EventManager.getInstance().runStartActions();
        assertTrue(DialogManager.getInstance().getDialog(DailyBonusDialog.class).isShown());
    }

    /**
     * What libGDX's render thread does once it has a surface: the game's create(), then frames
     * until the splash screen has loaded the assets and started the game. GL accepts every call;
     * the host's media player takes every data source as a second of sound.
     */
    private void runGame() throws Exception {
        // Native libraries are loaded before create() so that libGDX classes calling native code
        // can run.
        new SharedLibraryLoader().load("gdx");
        new SharedLibraryLoader().load("gdx-freetype");
        // Both fields point at the same object because game code may read either one.
        Gdx.gl = Gdx.gl20 = HeadlessGdx.gl();
        // Each data source gets an empty MediaInfo, so preparing any music asset succeeds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        launcher.getApplicationListener().create();
        // Frames run until another screen replaces the splash screen or 60 seconds pass; the 5 ms
        // sleep gives work on other threads time between frames.
        for (long end = System.currentTimeMillis() + 60_000; ScreenManager.getInstance().getActiveScreen() instanceof SplashScreen
                && System.currentTimeMillis() < end; Thread.sleep(5)) {
            launcher.getApplicationListener().render();
            // Posted work is drained after each frame, as the real loop does between frames.
            runPosted();
        }
    }

    @Test
    public void pushMessageCouponIsApplied() {
        // Setting the package makes the intent resolve only to services in this app's manifest.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName())
                .putExtra("type", "credits").putExtra("amount", "50").putExtra("google.message_id", "m1");
        ResolveInfo service = context.getPackageManager().resolveService(push, 0);
        assertEquals("com.jalbevio.commons.notifications.CommonsMessagingService", service.serviceInfo.name);
        // create followed by startCommand runs the service as the system would for one delivered
        // intent.
        Robolectric.buildService(com.jalbevio.commons.notifications.CommonsMessagingService.class, push).create().startCommand(0, 1);

        // The game was not ready: the coupon waits for the start actions, then reaches the game.
        List<Coupon> applied = new ArrayList<>();
        CouponManager.getInstance().setCallback(coupon -> applied.add((Coupon) coupon));
        EventManager.getInstance().runStartActions();
        assertEquals(1, applied.size());
        assertEquals("credits", applied.get(0).getType());
        // A credits coupon of 50 adds to the value it is given, so 10 becomes 60.
        assertEquals(60, applied.get(0).getNewValue(10));
    }

    @Test
    public void pushMessageCouponCodeIsRedeemedOnce() throws Exception {
        DocumentReference stored = FirebaseFirestore.getInstance().document("coupons/WELCOME");
        // The document holds 25 credits as a long, the type Firestore uses for whole numbers.
        stored.set(Map.of("type", "credits", "amount", 25L));
        List<Coupon> applied = new ArrayList<>();
        CouponManager.getInstance().setCallback(coupon -> applied.add((Coupon) coupon));
        // This push names only a coupon code; the service looks the code up, so its 25 credits
        // turn 10 into 35.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("coupon", "WELCOME");
        Robolectric.buildService(com.jalbevio.commons.notifications.CommonsMessagingService.class, push).create().startCommand(0, 1);

        assertEquals(1, applied.size());
        assertEquals(35, applied.get(0).getNewValue(10));
        // After redeeming, the coupon document no longer exists, so the same code cannot be
        // applied again.
        assertFalse(Tasks.await(stored.get()).exists());
    }

    @Test
    public void accountSignInErrorsKeepFirebaseCodes() {
        FirebaseAccountService accounts = Platform.getPlatform().getInstance(FirebaseAccountService.class);
        List<Object> results = new ArrayList<>();
        // Each call hands either its success or its failure to results, so the four calls must
        // leave exactly four entries in call order.
        accounts.registerWithEmailAndPassword("ann@example.com", "pw", results::add, results::add);
        // Registering the same email a second time fails.
        accounts.registerWithEmailAndPassword("ann@example.com", "pw", results::add, results::add);
        accounts.logout();
        accounts.loginWithEmailAndPassword("ann@example.com", "wrong", results::add, results::add);
        accounts.linkWithFacebook("fb-token", results::add, results::add);
        assertEquals(4, results.size());
        FirebaseUserData user = (FirebaseUserData) results.get(0);
        assertEquals("ann@example.com", user.email);
        assertNotNull(user.token);
        // Each failure keeps the numeric code Firebase reported instead of a generic one.
        assertEquals(17007, ((ServerError) results.get(1)).getCode());
        assertEquals(17004, ((ServerError) results.get(2)).getCode());
        assertEquals(17014, ((ServerError) results.get(3)).getCode());
    }

    @Test
    public void tokenRefreshReachesTheAccount() throws Exception {
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().resolveService(refresh, 0);
        assertEquals("com.jalbevio.commons.notifications.CommonsInstanceIdService", service.serviceInfo.name);
        Robolectric.buildService(com.jalbevio.commons.notifications.CommonsInstanceIdService.class, refresh).create().startCommand(0, 1);

        // The field is read by reflection; setAccessible lets the test reach it whatever its
        // access.
        Field token = AbstractAccountData.class.getDeclaredField("notificationToken");
        token.setAccessible(true);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token.get(AbstractAccountData.getInstance()));
    }

    @Test
    public void installReferrerReachesAdSupport() {
        // The referrer extra arrives URL-encoded, and AdSupport keeps it decoded, so %3D and %26
        // become = and &.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.getPackageName())
                .putExtra("referrer", "utm_source%3Dstore%26utm_medium%3Dbanner"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=store&utm_medium=banner", AdSupport.getAndroidReferrer());
    }

    @Test
    public void rateOpensTheStoreLink() {
        // rateApp is given a web address but opens the store's details page for the app's own
        // package, as the checks below show.
        AppRater.rateApp("https://example.com/wordsnack");
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity is recorded on the launcher's shadow, so the launcher is the
        // activity that opened it.
        Intent store = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jalbevio.wordsnack", store.getDataString());
    }
}
