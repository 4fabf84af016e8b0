/*
 * Game entry point. create() registers managers, screens and callbacks, then shows the splash
 * screen. When the splash completes it calls start(), which loads the localized textures, skin and
 * fonts, registers the dialogs, starts the music and opens either the start screen or the game in
 * progress. Coupons come back from CouponManager through handleCoupon, which changes credits, ad
 * state or level and then shows a notification. Pausing schedules push notifications and resuming
 * cancels them.
 */
package com.jalbevio.wordsnack;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.CommonsGame;
import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.billing.Coupon;
import com.jalbevio.commons.billing.CouponManager;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.commons.screens.Transition;
import com.jalbevio.commons.util.AppInstallTracker;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.audio.GameAudioTrack;
import com.jalbevio.wordsnack.billing.ShopManager;
import com.jalbevio.wordsnack.level.LevelManager;
import com.jalbevio.wordsnack.localization.GraphicsLocalizer;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.notifications.PushNotifications;
import com.jalbevio.wordsnack.scene.GameNotificationPopup;
import com.jalbevio.wordsnack.scene.StatusBar;
import com.jalbevio.wordsnack.scene.dialogs.AlertDialog;
import com.jalbevio.wordsnack.scene.dialogs.DailyBonusDialog;
import com.jalbevio.wordsnack.scene.dialogs.FreeCoinsDialog;
import com.jalbevio.wordsnack.scene.dialogs.GameCompletionDialog;
import com.jalbevio.wordsnack.scene.dialogs.LanguageSelectDialog;
import com.jalbevio.wordsnack.scene.dialogs.PrivacyPolicyDialog;
import com.jalbevio.wordsnack.scene.dialogs.RateDialog;
import com.jalbevio.wordsnack.scene.dialogs.SettingsDialog;
import com.jalbevio.wordsnack.scene.dialogs.ShareDialog;
import com.jalbevio.wordsnack.scene.dialogs.ShopDialog;
import com.jalbevio.wordsnack.scene.dialogs.TutorialDialog;
import com.jalbevio.wordsnack.screens.SplashScreen;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.LevelProgress;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import org.robovm.pods.Callback1;

public class WordGame extends CommonsGame {

    /**
     * Field names passed to AccountManager.setSyncFields before authenticate() is called.
     */
    private static final String[] ACCOUNT_SYNC_FIELDS = new String[] { "name", "login", "randomSeed", "premium",
            "mail", "facebookId", "notificationToken", "advertisingId","appVersion","progress" };

    @SuppressWarnings("unchecked")
    @Override
    public void create() {
        super.create();
        trackInstall();
        registerManager(AdManager.getInstance());
        PushNotifications.registerNotificationHandler();
        Localization.getInstance().registerLocalizable(LevelManager.getInstance());
        CouponManager.getInstance().setCallback(new Callback1() {

            @Override
            public void invoke(Object coupon) {
                // The raw Callback1 delivers an Object, which is cast to Coupon; any other type
                // throws ClassCastException.
                handleCoupon((Coupon) coupon);
            }
        });
        ScreenManager.getInstance().setScreenHandler(this);
        ScreenManager.getInstance().registerScreens(SplashScreen.class, StartScreen.class, GameScreen.class);
        // start() is deferred until the splash screen reports completion, so the skin, dialogs and
        // localization text are not set up during create().
        ScreenManager.getInstance().getScreen(SplashScreen.class)
                .setCompletionHandler(new Runnable() {

                    @Override
                    public void run() {
                        start();
                    }
                });
        ScreenManager.getInstance().setActiveScreen(SplashScreen.class);
        ShopManager.getInstance().setupStore();
        AdManager.getInstance().setup();
        AccountManager.getInstance().setSyncFields(ACCOUNT_SYNC_FIELDS);
        // The sync fields are already set when authentication begins.
        AccountManager.getInstance().authenticate();

        // Resets GraphicsLocalizer here; the localized textures for the chosen language are added
        // later, in start().
        GraphicsLocalizer.reset();
    }

    @Override
    public void init() {
        // Only sets the store up again; create() also calls setupStore.
        ShopManager.getInstance().setupStore();
    }

    public void start() {
        Language language = Localization.getInstance().getLanguage();
        // Localized textures for the current language go into the skin before it is read from
        // img/skin.xml, and the fonts are updated for the same language afterwards.
        GraphicsLocalizer.addLocalizedTexturesToSkin(language);
        AppSkin.getInstance().setup(Gdx.files.internal("img/skin.xml"));
        GraphicsLocalizer.updateFonts(language);
        Navigation.getInstance().setNavigationBar(new StatusBar());
        ScreenManager.getInstance().setupStages();
        AppNotification.getInstance().setPopup(new GameNotificationPopup());
        DialogManager.getInstance().registerDialogs(AlertDialog.class, SettingsDialog.class,
                LanguageSelectDialog.class, ShopDialog.class, FreeCoinsDialog.class, DailyBonusDialog.class,
                ShareDialog.class, TutorialDialog.class, RateDialog.class, PrivacyPolicyDialog.class,
                GameCompletionDialog.class);
        Localization.getInstance().setup(Gdx.files.internal("loc/text"));
        AudioManager.getInstance().playMusic(GameAudioTrack.MUSIC, 0.9f, true);
        // Example: if no game has started, StartScreen opens with no transition; otherwise
        // GameScreen opens with a fade. Both cases pass 0.5f to changeScreen.
        boolean startNewGame = !Settings.getInstance().isGameStarted();
        Class screenClass = startNewGame ? StartScreen.class : GameScreen.class;
        Transition transition = startNewGame ? Transition.none : Transition.fade;
        ScreenManager.getInstance().changeScreen(screenClass, transition, 0.5f);
    }

    private void trackInstall() {
        // Tracking happens at most once. It returns early when there is no Unity Ads config or the
        // install was already tracked, and it tracks only when the current platform is iOS or
        // Android and that platform's id is non-null.
        CommonsConfig.SingleIdConfig config = CommonsConfig.getInstance().getUnityAdsConfig();
        if (config == null) return;
        if (AppInstallTracker.getInstance().hasTracked()) return;
        String gameId = null;
        Application.ApplicationType type = Gdx.app.getType();
        if (type == Application.ApplicationType.iOS && config.ios != null && config.ios.id != null) {
            gameId = config.ios.id;
        } else if (type == Application.ApplicationType.Android && config.android != null && config.android.id != null) {
            gameId = config.android.id;
        }
        // On any other platform type, or with a missing id, gameId stays null and nothing is
        // tracked.
        if (gameId != null) {
            AppInstallTracker.getInstance().setConfiguration(
                    new AppInstallTracker.Configuration().addNetwork("unityads", "gameId", gameId));
            AppInstallTracker.getInstance().trackInstall();
        }
    }

    final void handleCoupon(Coupon coupon) {
        String message = null;
        AppNotification.NotificationType type = null;
        // Type strings are matched exactly. A type such as "Coins" matches no case, so type and
        // message stay null and no notification is shown.
        switch (coupon.getType()) {
            case "c":
            case "coins":
            case "credits":
            case "hints": {
                // getNewValue gets the current credits and returns the new total. That long is
                // narrowed to int, so a value outside the int range wraps.
                long credits = coupon.getNewValue(PlayerStatus.getInstance().getAvailableCredits());
                PlayerStatus.getInstance().setCredits((int) credits);
                type = AppNotification.NotificationType.Credits;
                message = L.loc("notification.coupon.success.credits", credits);
                break;
            }
            case "a":
            case "ads":
            case "adsfree":
            case "adfree":
            case "premium":
            case "p": {
                // Premium coupons set credits from the coupon in the same way before removing ads.
                // An open shop dialog is then refreshed to show the change.
                long credits = coupon.getNewValue(PlayerStatus.getInstance().getAvailableCredits());
                PlayerStatus.getInstance().setCredits((int) credits);
                AdManager.getInstance().removeAds();
                ShopDialog shopDialog = DialogManager.getInstance().getDialog(ShopDialog.class);
                if (shopDialog.isShown()) shopDialog.update();
                type = AppNotification.NotificationType.Credits;
                message = L.loc("notification.coupon.success.premium", credits);
                break;
            }
            case "l":
            case "lvl":
            case "level": {
                LevelProgress levelProgress = PlayerStatus.getInstance().getLevelProgress();
                // The new level is derived from the current one and stored as an int.
                long newLevel = coupon.getNewValue(levelProgress.level());
                levelProgress.setLevel((int) newLevel);
                ((StatusBar) Navigation.getInstance().getNavigationBar()).showLevelCompleteAnimation((int) newLevel);
                DialogManager.getInstance().hideDialog(SettingsDialog.class);
                type = AppNotification.NotificationType.Info;
                message = L.loc("notification.coupon.success.level", (int) newLevel);
                break;
            }
        }

        // Every matched case sets both values, so this check only skips unmatched coupon types.
        if (type != null && message != null) {
            NotificationUtils.showNotification(type, message);
        }
    }

    @Override
    public void resume() {
        super.resume();
        // Notifications are cancelled while the game is in the foreground and scheduled again in
        // pause().
        PushNotifications.cancelAllNotifications();
    }

    @Override
    public void pause() {
        super.pause();
        // Runs on every pause; resume() cancels them again.
        PushNotifications.scheduleNotifications();
    }
}
