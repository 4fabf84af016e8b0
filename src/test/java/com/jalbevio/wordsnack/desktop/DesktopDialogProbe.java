/*
 * Drives dialog scenarios in the running desktop game through DesktopStartProbe's step runner,
 * with a BackendServer created in the same process. main builds one list of Steps: recordLinks
 * always comes first, then the scenario chosen by the first argument, and run executes them in
 * order. act yields true at once and until yields its condition, which is how a step tells the
 * runner it is finished. report prints REPORT name=value lines, which DesktopDialogTest reads by
 * name. The helpers find actors on the dialogs' stage by class, label text or position, and notice
 * keeps an identity set so each notice is reported only once.
 */
package com.jalbevio.wordsnack.desktop;

import static com.jalbevio.wordsnack.desktop.DesktopStartProbe.*;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.audio.MusicTrack;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.scene.dialogs.Dialog;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.audio.GameAudioTrack;
import com.jalbevio.wordsnack.notifications.PushNotifications;
import com.jalbevio.wordsnack.scene.dialogs.*;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import backendserver.BackendServer;
import org.robovm.pods.billing.Store;
import org.robovm.pods.mobile.SocialNetwork;

/**
 * Dialog jobs through the running game, against the backend stand-in in this process. The first
 * argument picks the run: settings, shop, rewards, video (the VideoPreparer start) or
 * verify-purchase (the PurchaseVerificationTester start). Links and mails the game opens are
 * printed as OPEN lines, then handed to the desktop.
 */
public class DesktopDialogProbe {
    /**
     * Set once by main before any scenario list is built, because settings and verify-purchase
     * write into it while their steps are being created.
     */
    private static BackendServer server;

    public static void main(String[] args) throws Exception {
        // The server is created with port 0 and configured with applySettings before any document
        // or valid mark is added to it.
        server = new BackendServer(0);
        server.applySettings();
        // recordLinks runs as the very first step, so every link opened from then on, in any
        // scenario, is printed as an OPEN line.
        List<Step> steps = new ArrayList<>(List.of(act(DesktopDialogProbe::recordLinks)));
        // A name that matches no case adds no steps, so only recordLinks runs; with no argument at
        // all, args[0] throws before the game starts.
        switch (args[0]) {
            case "settings": steps.addAll(settings()); break;
            case "shop": steps.addAll(shop()); break;
            case "rewards": steps.addAll(rewards()); break;
            case "video": steps.addAll(video()); break;
            case "verify-purchase":
                // Marks this purchase token as valid on the server before run starts the game, so
                // it is already in place when the verify-purchase start checks a purchase.
                server.markValid("GPA.3318-9999-4496-61498");
                // A one-element array lets the anonymous PrintStream set a flag that the until
                // step below then reads; a plain local variable could not be assigned from inside
                // it.
                boolean[] printed = {false};
                // Replaces System.out with a stream that wraps the old one with autoflush on. Only
                // println(String) is overridden, so only lines written through that overload can
                // raise the flag.
                System.setOut(new java.io.PrintStream(System.out, true) {
                    @Override
                    public void println(String line) {
                        super.println(line);
                        // The |= keeps the flag raised once any matching line has gone by, even if
                        // later lines do not match.
                        printed[0] |= line.startsWith("PurchaseVerificationTester");
                    }
                });
                // This scenario ends only when the PurchaseVerificationTester line has been
                // printed; the step has no time bound.
                steps.add(until(() -> printed[0]));
        }
        // The other scenarios start the game with an empty argument array, so the launcher never
        // sees their scenario name.
        run(args[0].equals("video") || args[0].equals("verify-purchase") ? args : new String[0], steps.toArray(new Step[0]));
    }

    /**
     * Scenario for DesktopDialogTest.settings, whose asserts read each REPORT name printed here.
     */
    private static List<Step> settings() {
        // Written before the steps run, so the coupon exists on the server when the coupon area is
        // tapped near the end. The test expects 350 credits, which is the 300 the shop scenario
        // reports at the start plus this coupon's 50.
        server.putDocument("wordsnack", "coupons/SNACK50", Map.of("t", "credits", "a", 50, "o", "+"));
        // The tutorial is dragged across PageScrollPane from 80% to 20% of its width before Play
        // is tapped. The language step taps the LanguageButton with the largest x, which is the
        // rightmost one, and then reports the language code together with the SettingsDialog text,
        // so the relabelled rows show in one line.
        return List.of(playFromStart(), until(() -> shown(TutorialDialog.class)), pause(0.5f),
                report("tutorial.title", () -> texts(dialog())), act(() -> shot("tutorial")),
                act(() -> drag(find("PageScrollPane"), 0.8f, 0.2f)), pause(1),
                act(() -> tap(button("Play"))), pause(0.6f), report("tutorial.shown", () -> shown(TutorialDialog.class)),
                act(() -> tap(find("SettingsSection"))), until(() -> shown(SettingsDialog.class)), pause(0.5f), act(() -> shot("settings")),
                act(() -> tap(row("Sound"))), report("sound", () -> AudioManager.getInstance().isSoundOn()
                        + " saved " + StorageManager.getInstance().getPreferences().getBoolean("sound_on", true)),
                // A delayed start and a fade-in of the stopped music are tracked as playing.
                act(() -> { music().stop(); music().playDelayed(0.1f, true); }), pause(0.5f), report("music.delayed", () -> music().isPlaying()),
                act(() -> { music().stop(); music().fadeIn(); }), report("music.faded", () -> music().isPlaying()),
                act(() -> tap(row("How to play"))), until(() -> shown(TutorialDialog.class)), pause(0.5f),
                report("help.pages", () -> texts(dialog())),
                act(() -> tap(closeOf(dialog()))), pause(0.6f),
                act(() -> tap(row("Privacy policy"))), until(() -> shown(PrivacyPolicyDialog.class)), pause(0.5f), act(() -> shot("privacy")),
                act(() -> tap(button("EULA"))), act(() -> tap(closeOf(dialog()))), pause(0.6f),
                act(() -> tap(row("Advertisements"))), pause(0.3f), report("ads", () -> AdManager.getInstance().areAdsOn() + " " + texts(row("Advertisements"))),
                act(() -> tap(button("Contact us"))), act(() -> tap(button("Fanpage"))),
                act(() -> tap(button("Log in"))), pause(0.3f), report("facebook", () -> texts(row("Facebook"))),
                act(() -> tap(button("Log out"))), pause(0.3f), report("facebook.out", () -> FacebookManager.getInstance().isLoggedIn() + texts(row("Facebook"))),
                // The coupon area; the desktop prompt answers with the code.
                act(() -> tap(find(a -> a.getClass() == com.jalbevio.commons.scene.BaseWidget.class))), pause(2),
                report("coupon.credits", () -> PlayerStatus.getInstance().getAvailableCredits()),
                act(() -> tap(row("Language"))), until(() -> shown(LanguageSelectDialog.class)), pause(0.5f), act(() -> shot("language")),
                act(() -> tap(findAll("LanguageButton").stream().max((a, b) -> Float.compare(a.getX(), b.getX())).get())), pause(1.5f),
                report("language", () -> Localization.getInstance().getLanguage() + " " + texts(find(a -> a instanceof SettingsDialog))));
    }

    /**
     * Hides the tutorial through DialogManager instead of tapping it. The shop rows are then
     * picked by index: row 0 with the store unpaid, row 2 after Store.setPaidForTests(true), and
     * Restore after payment is switched back off. The test expects the credits to stay at 300
     * through all three.
     */
    private static List<Step> shop() {
        return List.of(playFromStart(), until(() -> shown(TutorialDialog.class)), act(() -> DialogManager.getInstance().hideDialog()),
                pause(0.5f), act(() -> tap(find("ShopSection"))), until(() -> shown(ShopDialog.class)), pause(0.6f), act(() -> shot("shop")),
                report("shop.rows", () -> texts(dialog())),
                act(() -> tap(findAll("Row").get(0))), pause(0.5f),
                report("unpaid", () -> PlayerStatus.getInstance().getAvailableCredits() + " " + notice()),
                act(() -> Store.setPaidForTests(true)), act(() -> tap(findAll("Row").get(2))), pause(3),
                report("rejected", () -> PlayerStatus.getInstance().getAvailableCredits() + " " + notice()),
                act(() -> Store.setPaidForTests(false)),
                act(() -> tap(button("Restore"))), pause(0.5f), report("restore", () -> PlayerStatus.getInstance().getAvailableCredits()),
                act(() -> tap(find("FreeCoinsButton"))), until(() -> shown(FreeCoinsDialog.class)), pause(0.6f), act(() -> shot("freecoins")),
                report("free.rows", () -> texts(dialog())),
                // Video as the ads on this platform allow: none is ready, so the row warns after its retry.
                act(() -> tap(findAll("RewardButton").get(0))), () -> {
                    // This step is polled. Each notice() call consumes the notices it returns, so
                    // every poll sees only notices that have not been reported yet.
                    String notice = notice();
                    // Keeps polling while no notice has appeared and elapsed() is under 15. After
                    // that the REPORT is printed even with an empty list, so the scenario cannot
                    // hang here.
                    if (notice.equals("[]") && elapsed() < 15) return false;
                    // Printed here rather than through report, because it must use the same
                    // notice() result that ended the wait; a second call would return [] for a
                    // notice already seen.
                    print("REPORT video=" + PlayerStatus.getInstance().getAvailableCredits() + " " + notice);
                    return true;
                }, pause(3),
                act(() -> tap(findAll("RewardButton").get(1))), pause(0.5f), report("share", () -> FacebookManager.getInstance().isLoggedIn()
                        + " " + PlayerStatus.getInstance().getRewardStatus().getShareTimes().canShare(SocialNetwork.Facebook)
                        + " " + PlayerStatus.getInstance().getAvailableCredits()),
                // Offer wall as the ads on this platform allow.
                act(() -> tap(findAll("RewardButton").get(2))), pause(0.5f));
    }

    /**
     * Opens each reward dialog with the same call the game makes, so no level has to be reached
     * first. Each dialog is then answered, and its effect on credits, flags and shown state is
     * reported.
     */
    private static List<Step> rewards() {
        // One-element array so that act steps can save the balance before SPIN and before Rate,
        // and the reports can print the gain. For example, 300 saved and 385 afterwards prints 85.
        int[] credits = new int[1];
        // The wait for COLLECT gives up once elapsed() passes 15, so bonus.button is printed even
        // if the button never appears and the test then fails on its text.
        return List.of(playFromStart(), until(() -> shown(TutorialDialog.class)), act(() -> DialogManager.getInstance().hideDialog()),
                pause(0.5f),
                // The level screen's own call once a bonus is ready.
                act(() -> DialogManager.getInstance().showDialog(DailyBonusDialog.class)), pause(0.6f),
                act(() -> credits[0] = PlayerStatus.getInstance().getAvailableCredits()), act(() -> tap(button("SPIN"))),
                until(() -> texts(dialog()).contains("COLLECT") || elapsed() > 15), act(() -> shot("bonus")), report("bonus.button", () -> texts(dialog())),
                act(() -> tap(button("COLLECT"))), pause(1.5f),
                report("bonus", () -> (PlayerStatus.getInstance().getAvailableCredits() - credits[0]) + " shown " + shown(DailyBonusDialog.class)
                        + " ready " + PlayerStatus.getInstance().getRewardStatus().getBonus().isBonusReady()),
                act(() -> PlayerStatus.getInstance().getRewardStatus().showRateAppDialog(true)), until(() -> shown(RateDialog.class)),
                pause(0.5f), report("rate.text", () -> texts(dialog())), act(() -> shot("rate")), act(() -> credits[0] = PlayerStatus.getInstance().getAvailableCredits()),
                act(() -> tap(button("Rate"))), pause(0.5f),
                // Back from the store page: the application resumes.
                act(() -> { for (LifecycleListener l : lifecycleListeners()) l.resume(); }), pause(0.3f),
                report("rate", () -> (PlayerStatus.getInstance().getAvailableCredits() - credits[0]) + " rated "
                        + PlayerStatus.getInstance().getRewardStatus().hasRatedApp()),
                act(() -> DialogManager.getInstance().hideDialog()), pause(0.5f),
                // SocialManager.askShare's own call (at level 15, 35, ... under its other conditions).
                act(() -> DialogManager.getInstance().showDialog(ShareDialog.class)),
                until(() -> shown(ShareDialog.class)), pause(0.5f), report("share.text", () -> texts(dialog())), act(() -> shot("share")),
                act(() -> tap(button("Share with friends"))), pause(0.5f), report("share", () -> notice() + " shown " + shown(ShareDialog.class)),
                act(() -> DialogManager.getInstance().hideDialog()), pause(0.5f),
                act(() -> tap(find("SettingsSection"))), until(() -> shown(SettingsDialog.class)), pause(0.5f),
                act(() -> tap(row("Notifications"))), pause(0.3f), report("notifications", PushNotifications::areNotificationsOn),
                act(() -> tap(closeOf(dialog()))), pause(0.6f),
                // The level screen's call from level 12 on.
                act(PushNotifications::askForNotifications), until(() -> shown(AlertDialog.class)), pause(0.5f),
                report("alert.text", () -> texts(dialog())), act(() -> shot("alert")), act(() -> tap(button("Yes"))), pause(1),
                report("alert", () -> PushNotifications.areNotificationsOn() + " shown " + shown(AlertDialog.class)),
                // The level screen's call after the last level (the level run reaches it by playing).
                act(() -> DialogManager.getInstance().showDialog(GameCompletionDialog.class)), pause(0.6f),
                report("completion.text", () -> texts(dialog())), act(() -> shot("completion")), act(() -> tap(button("OK"))), pause(0.6f),
                report("completion", () -> shown(GameCompletionDialog.class)));
    }

    /**
     * The 4 second pause leaves about a second after the level is put before the wheel, credits,
     * music, ads and language are read together in one report.
     */
    private static List<Step> video() {
        // A returning player: the start goes straight to the level screen, where the level is put after 3 s.
        return List.of(act(() -> Settings.getInstance().setGameStarted()), until(() -> ScreenManager.getInstance().getActiveScreen() instanceof GameScreen),
                pause(4), report("video", () -> {
            // The cast holds because the until step before this report lets the run continue only
            // once the active screen is a GameScreen.
            GameScreen game = (GameScreen) ScreenManager.getInstance().getActiveScreen();
            return "credits " + PlayerStatus.getInstance().getAvailableCredits()
                    + " music " + AudioManager.getInstance().isMusicOn() + " ads " + AdManager.getInstance().areAdsOn()
                    + " wheel " + wheel(game) + " language " + Localization.getInstance().getLanguage();
        }));
    }

    // --- helpers

    static MusicTrack music() {
        // The one MUSIC track whose stop, delayed play and fade-in the settings steps check.
        return AudioManager.getInstance().getMusic(GameAudioTrack.MUSIC);
    }

    static String wheel(GameScreen game) {
        // The letters are sorted, so the result does not depend on the wheel's shuffle order; D,
        // R, O and W in any order give DORW.
        char[] letters = new char[game.getLetterBox().getLetters().size];
        for (int i = 0; i < letters.length; i++) letters[i] = game.getLetterBox().getLetters().get(i).getCharacter();
        java.util.Arrays.sort(letters);
        return new String(letters);
    }

    /**
     * Wraps an action as a step that finishes on its first poll.
     */
    static Step act(Runnable action) {
        return () -> {
            action.run();
            return true;
        };
    }

    static Step until(BooleanSupplier condition) {
        // The condition itself is the step's result, so the runner keeps calling it until it
        // holds, with no time limit.
        return condition::getAsBoolean;
    }

    static Step report(String name, Supplier<Object> value) {
        // The value is computed when the step runs, not when the list is built, so it reflects the
        // game at that moment.
        return act(() -> print("REPORT " + name + "=" + value.get()));
    }

    static boolean shown(Class<? extends Dialog> type) {
        Dialog dialog = DialogManager.getInstance().getDialog(type);
        // A dialog counts as shown only when the manager has one of that type, it reports itself
        // shown and it is still attached to a stage; a null from getDialog gives false.
        return dialog != null && dialog.isShown() && dialog.getStage() != null;
    }

    /** The topmost dialog on the dialogs' stage. */
    static Group dialog() {
        Actor top = null;
        for (Actor actor : DialogManager.getInstance().getStage().getRoot().getChildren()) {
            // Children are visited in order and the last visible Dialog is kept, which is the one
            // drawn on top. With none, the method returns null.
            if (actor instanceof Dialog && actor.isVisible()) top = actor;
        }
        return (Group) top;
    }

    static List<Actor> findAll(String simpleName) {
        List<Actor> all = new ArrayList<>();
        // The predicate never matches, so find is used here only to visit actors, and each actor
        // whose simple class name equals the argument is collected in visiting order.
        find(a -> {
            if (a.getClass().getSimpleName().equals(simpleName)) all.add(a);
            return false;
        });
        return all;
    }

    /** The button (or row) of the dialog on top whose label reads the text. */
    static Actor button(String text) {
        // Only touchable Groups that are not dialogs are considered. The match is a prefix test on
        // the first visible Label directly inside the group, so a row whose label begins with the
        // text also matches.
        return find(a -> a instanceof Group && !(a instanceof Dialog) && a.isTouchable() && directText((Group) a).startsWith(text));
    }

    static Actor row(String text) {
        // Rows are looked up exactly like buttons.
        return button(text);
    }

    static Actor closeOf(Group dialog) {
        // The close control is a direct child of the dialog that has listeners and sits above 80%
        // of the dialog's height and right of 70% of its width, measured from the lower left as
        // scene2d does. For a 400 by 500 dialog that means x above 280 and y above 400.
        return find(a -> a.getParent() == dialog && a.getListeners().size > 0 && a.getY() > dialog.getHeight() * 0.8f
                && a.getX() > dialog.getWidth() * 0.7f);
    }

    private static String directText(Group group) {
        for (Actor child : group.getChildren()) {
            // Only direct children are checked and the first visible Label wins; a group with no
            // visible label gives the empty string.
            if (child instanceof Label && child.isVisible()) return ((Label) child).getText().toString();
        }
        return "";
    }

    static String texts(Actor root) {
        StringBuilder text = new StringBuilder();
        // The walk is depth first over visible actors, and each Label's text is followed by '|'.
        // An invisible group hides all of its children, so a group with labels Facebook and Log
        // out gives Facebook|Log out|.
        if (root instanceof Label && root.isVisible()) text.append(((Label) root).getText()).append('|');
        if (root instanceof Group && root.isVisible()) {
            for (Actor child : ((Group) root).getChildren()) text.append(texts(child));
        }
        // Newlines become spaces, so each REPORT stays on one output line.
        return text.toString().replace('\n', ' ');
    }

    /** The notices shown or queued since the last call. */
    static String notice() {
        try {
            AppNotification notifications = AppNotification.getInstance();
            // Reads AppNotification's private fields currentData and notificationData by
            // reflection; if either field is renamed, this throws IllegalStateException.
            java.lang.reflect.Field current = AppNotification.class.getDeclaredField("currentData");
            java.lang.reflect.Field queued = AppNotification.class.getDeclaredField("notificationData");
            current.setAccessible(true);
            queued.setAccessible(true);
            List<String> texts = new ArrayList<>();
            AppNotification.NotificationData data = (AppNotification.NotificationData) current.get(notifications);
            // seen.add returns false for a NotificationData already reported, so each notice
            // appears in one result only; with nothing new, the result is [].
            if (data != null && seen.add(data)) texts.add(data.text);
            // Queued notices follow the current one, in the order of the queue's Array.
            for (Object item : (com.badlogic.gdx.utils.Array<?>) queued.get(notifications)) {
                if (seen.add(item)) texts.add(((AppNotification.NotificationData) item).text);
            }
            return texts.toString();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Compared by identity, so two notices with equal text are still told apart as objects. The
     * set lasts for the whole run and is never cleared.
     */
    private static final java.util.Set<Object> seen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** Drags across the actor from the fraction fromX to toX of its width, at its middle. */
    static void drag(Actor actor, float fromX, float toX) {
        // The start and end points are converted from the actor's local space to stage
        // coordinates, and then to screen coordinates in place, because the input processor takes
        // screen pixels.
        com.badlogic.gdx.math.Vector2 from = actor.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(actor.getWidth() * fromX, actor.getHeight() / 2));
        com.badlogic.gdx.math.Vector2 to = actor.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(actor.getWidth() * toX, actor.getHeight() / 2));
        actor.getStage().stageToScreenCoordinates(from);
        actor.getStage().stageToScreenCoordinates(to);
        Gdx.input.getInputProcessor().touchDown((int) from.x, (int) from.y, 0, 0);
        // Ten equal moves along x only. On a 500 wide actor dragged from 0.8 to 0.2, x goes from
        // 400 to 100 in steps of 30.
        for (int i = 1; i <= 10; i++) {
            Gdx.input.getInputProcessor().touchDragged((int) (from.x + (to.x - from.x) * i / 10), (int) from.y, 0);
        }
        // Both points lie at the actor's middle height, so lifting at to.y ends on the same row as
        // the drags.
        Gdx.input.getInputProcessor().touchUp((int) to.x, (int) to.y, 0, 0);
    }

    @SuppressWarnings("unchecked")
    static Iterable<LifecycleListener> lifecycleListeners() {
        try {
            // The field is looked up on the superclass of Gdx.app's class, so this relies on that
            // parent class declaring lifecycleListeners.
            java.lang.reflect.Field field = Gdx.app.getClass().getSuperclass().getDeclaredField("lifecycleListeners");
            field.setAccessible(true);
            // The listeners are copied into a new list, so resuming them does not iterate the
            // game's own Array while listeners may change it.
            return new ArrayList<>(java.util.Arrays.asList(((com.badlogic.gdx.utils.Array<LifecycleListener>) field.get(Gdx.app)).toArray(LifecycleListener.class)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints each link the game opens, then lets the desktop open it. */
    static void recordLinks() {
        Net net = Gdx.net;
        // Every Net call is passed on to the saved original, and its result is returned unchanged.
        // Only openURI also prints the URI and the result, as in OPEN uri -> true.
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[]{Net.class}, (proxy, method, args) -> {
            Object result = method.invoke(net, args);
            if (method.getName().equals("openURI")) print("OPEN " + args[0] + " -> " + result);
            return result;
        });
    }
}
