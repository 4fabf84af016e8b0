/*
 * Keeps one account's record of level progress per language, hints used, credits earned and
 * current credits, and merges in account data from registration and from the server. After init,
 * credit and level changes reported by the player status are copied in, and each change is stored.
 * Server data is merged by keeping the larger value for progress, used hints and earned credits.
 * Newer server progress is also pushed into the local player status. Access to the progress map is
 * guarded by a private lock object.
 */
package com.jalbevio.wordsnack.account;

import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AccountDataComparison;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.level.LevelManager;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.LevelProgress;
import com.jalbevio.wordsnack.status.PlayerStatus;

import java.util.HashMap;
import java.util.Map;

public class AccountData extends AbstractAccountData<AccountData> {
    private final transient Object lock = new Object();

    /**
     * Highest level per language; it stays null until the first progress update or server merge
     * creates the map.
     */
    Map<Language, Integer> progress;
    @AccountDataComparison(AccountDataComparison.ComparisonType.BIGGER)
    int usedHints;
    @AccountDataComparison(AccountDataComparison.ComparisonType.BIGGER)
    int earnedCredits;
    @AccountDataComparison(AccountDataComparison.ComparisonType.NOT_EQUAL)
    int credits;

    AccountData() {
    }

    public static AccountData getInstance() {
        // Casts the shared instance held by the base class, which fails with a ClassCastException
        // unless that instance was created as an AccountData.
        return (AccountData) AbstractAccountData.getInstance();
    }

    @Override
    protected void init() {
        super.init();

        // Credits are seeded before the listeners are attached, so they hold the current value
        // even if no change event ever fires.
        credits = PlayerStatus.getInstance().getAvailableCredits();
        PlayerStatus.getInstance().listenForCreditsAmountChanged(o -> updateCredits(o));
        PlayerStatus.getInstance().listenForLevelProgressChanged(o -> updateProgress(o));
    }

    final void updateCredits(int credits) {
        this.credits = credits;
        store();
    }

    final void updateProgress(LevelProgress progress) {
        synchronized (lock) {
            // A null progress clears every language by replacing the map with an empty one, then
            // stores and returns early.
            if (progress == null) {
                this.progress = new HashMap<>();
                store();
                return;
            }

            if (this.progress == null) {
                this.progress = new HashMap<>();
            }

            // The entry for this language is overwritten with the current level, even when that is
            // lower than the stored one.
            this.progress.put(progress.language, progress.level());
        }

        // Storing happens outside the lock; only the map change needs to be guarded.
        store();
    }

    @Override
    public AccountData newDataForRegistration() {
        AccountData newAccountData = super.newDataForRegistration();
        // New registration data carries the local credit count instead of a default.
        newAccountData.credits = PlayerStatus.getInstance().getAvailableCredits();
        return newAccountData;
    }

    @Override
    public void updateFromRegistration(AccountData newAccountData) {
        // With no hints used on the incoming data, the larger of local and server credits is kept
        // (local 30 and server 20 gives 30). Otherwise the server credits replace local ones and
        // all free credits are marked as earned.
        if (newAccountData.usedHints == 0) {
            credits = PlayerStatus.getInstance().getAvailableCredits();
            // keep the higher of the local and the server credits
            if (newAccountData.credits > credits) {
                credits = newAccountData.credits;
            }
        } else {
            credits = newAccountData.credits;
            PlayerStatus.getInstance().getRewardStatus().setAllFreeCreditsEarned();
        }
        // The chosen credit count is pushed back to the player status in both branches.
        PlayerStatus.getInstance().setCredits(credits);

        if (newAccountData.premium) {
            AdManager.getInstance().removeAds();
        }

        super.updateFromRegistration(newAccountData);
    }

    @Override
    public void updateFromServer(AccountData newAccountData) {
        // Only a positive seed that differs from the local one replaces it and reshuffles the
        // levels; zero or negative seeds are ignored.
        if (newAccountData.randomSeed > 0 &&
                newAccountData.randomSeed != randomSeed) {
            randomSeed = newAccountData.randomSeed;
            LevelManager.getInstance().reshuffleLevels();
        }

        boolean progressUpdated = false;
        if (newAccountData.progress != null) {
            for (Map.Entry<Language, Integer> entry : newAccountData.progress.entrySet()) {
                Language language = entry.getKey();
                final int newProgress = entry.getValue();

                synchronized (lock) {
                    // A value of -1 marks "no local entry", so any server value, including 0, gets
                    // stored.
                    int oldRemoteProgress = -1;
                    if (this.progress != null) {
                        if (this.progress.containsKey(language)) {
                            oldRemoteProgress = this.progress.get(language);
                        }
                    } else {
                        this.progress = new HashMap<>();
                    }

                    if (newProgress > oldRemoteProgress) {
                        this.progress.put(language, newProgress);
                    }
                }

                LevelProgress levelProgress = PlayerStatus.getInstance().getLevelProgress(language);
                // The local level only moves up: local 5 and server 8 sets it to 8, while server 3
                // leaves it at 5.
                if (newProgress > levelProgress.level()) {
                    levelProgress.setLevel(newProgress);
                    progressUpdated = true;

                    // If the raised language is the active one and the game screen is showing, the
                    // screen reloads so it shows the new level.
                    if (language == Localization.getInstance().getLanguage()) {
                        if (ScreenManager.getInstance().getActiveScreen() instanceof GameScreen) {
                            GameScreen gameScreen = ScreenManager.getInstance().getScreen(GameScreen.class);
                            gameScreen.loadLevel(newProgress);
                        }
                    }
                }
            }

        }

        // Player status is stored once after the loop, and only if some level was raised.
        if (progressUpdated) {
            PlayerStatus.getInstance().store();
        }

        if (newAccountData.usedHints > usedHints) {
            usedHints = newAccountData.usedHints;
        }

        if (newAccountData.earnedCredits > earnedCredits) {
            earnedCredits = newAccountData.earnedCredits;
        }

        // The base merge runs last, after the fields of this subclass are settled.
        super.updateFromServer(newAccountData);
    }

    public void useHint() {
        usedHints ++;
        store();
    }

    public void earnedCredits(int credits) {
        earnedCredits += credits;
        store();
    }

    public int getUsedHints() {
        return usedHints;
    }

    /**
     * Returns the live map rather than a copy, and it may be null.
     */
    public Map<Language, Integer> getProgress() {
        return progress;
    }
}
