/*
 * Asks the player to rate the app and may promise a reward. rateApp uses the platform's native
 * review when it is available and otherwise shows this dialog. willShow builds the message and
 * decides whether a reward applies. The dialog's button calls doAppRate, which records the rating
 * only once and fires an event. When a reward applies, it registers a lifecycle listener that
 * grants the reward on the next resume. It then opens the store page.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Table;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.util.AppRater;
import com.jalbevio.wordsnack.AppConfig;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.events.Events;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.util.AppUtils;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;

public class RateDialog extends AlertDialog {

    /**
     * One shared static listener. On the first resume after registration, it earns the rate
     * reward, shows a notification with the result, and removes itself, so later resumes pay
     * nothing.
     */
    private static final LifecycleListener RATE_LISTENER = new LifecycleListener() {
        @Override
        public void pause() {
        }

        @Override
        public void resume() {
            NotificationUtils.showCreditsNotification(Earnable.Rate.earn());
            Gdx.app.removeLifecycleListener(RATE_LISTENER);
        }

        @Override
        public void dispose() {
        }
    };

    private Table starTable;
    private Image[] stars;

    /**
     * Forwarded to Events.ratedApp; set by rateApp after the dialog is shown.
     */
    private boolean game;
    /** Whether this edition earns the rate reward (noRateReward), as the message says. */
    private boolean reward;

    @Override
    protected void setup() {
        super.setup();

        // A fixed row of five identical star images, created in setup and sized in layout.
        stars = new Image[5];
        addActor(starTable = new Table());
        starTable.defaults().expand();

        for (int i = 0; i < 5; i++) {
            Image s = new Image("star-icon");
            starTable.add(s);
            stars[i] = s;
        }
    }

    public static void rateApp(boolean game) {
        if (AppRater.isNativeReviewAvailable()) {
            AppRater.rateApp(AppUtils.getAppUrl());
        } else {
            // game is first read in doAppRate, which runs on a later button press, so assigning it
            // after showDialog returns is enough.
            RateDialog dialog = DialogManager.getInstance().showDialog(RateDialog.class);
            dialog.game = game;
        }
    }

    @Override
    protected void willShow() {
        super.willShow();
        String packageName = CommonsConfig.getInstance().getPackageName();
        try {
            // Keeps only the part after the last dot; for example, "com.example.words" becomes
            // "words". With no dot, lastIndexOf gives -1 and the whole name stays.
            packageName = packageName.substring(packageName.lastIndexOf('.') + 1);
        } catch(IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // A reward is never offered on iOS. On other platforms the config decides by the trimmed
        // package name. When a reward applies, the message also names the configured amount.
        reward = Gdx.app.getType() != Application.ApplicationType.iOS && AppConfig.getInstance().shouldRewardRateInLanguage(packageName);
        String message = L.loc("dialog.rate.message");
        if (reward) {
            message += " " + L.loc("dialog.rate.reward", AppConfig.getInstance().getReward(Earnable.Rate));
        }

        // The button runs doAppRate; the remaining content slots are left null.
        setContent(L.loc("dialog.rate.title"), message, L.loc("dialog.rate.button"), this::doAppRate, null, null, null);
    }

    final void doAppRate() {
        // Only the first press records the rating, fires the event and may queue the reward. Later
        // presses just reopen the store page.
        if(!PlayerStatus.getInstance().getRewardStatus().hasRatedApp()) {
            PlayerStatus.getInstance().getRewardStatus().setAppRated();
            Events.ratedApp(game);
            if (reward) {
                Gdx.app.addLifecycleListener(RATE_LISTENER);
            }
        }

        AppRater.rateApp(AppUtils.getAppUrl());
    }

    @Override
    public void layout() {
        // The stars are placed before super.layout. The message is resized afterwards, so these
        // message values are the last ones applied in each layout pass.
        starTable.setSizeX(0.8f, 0.16f);
        starTable.setPositionX(0.5f, 0.7f, 1);

        for (Image star : stars) {
            star.setSizeX(-1f, 1f);
        }

        super.layout();

        message.setSizeX(0.85f, 0.22f);
        message.setLineHeight(0.4f);
        message.setPositionX(0.5f, 0.45f, 1);
    }

}
