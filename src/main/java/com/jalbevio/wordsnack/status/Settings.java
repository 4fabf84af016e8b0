/*
 * Singleton app settings loaded through StorageManager: tutorial flags, notification preferences,
 * the level tracker read by PlayerStatus when a level ends, and two legacy flags. Each setter
 * writes the change with store().
 */
package com.jalbevio.wordsnack.status;

import com.jalbevio.commons.storage.Storage;
import com.jalbevio.commons.storage.StorageManager;

public class Settings extends Storage<Settings> {

    private static Settings instance;

    public static Settings getInstance() {
        if (instance == null) {
            instance = StorageManager.getInstance().get(Settings.class);
        }
        return instance;
    }

    private boolean showedTutorialHowToPlay;
    private boolean showedTutorialHints;
    private boolean gameStarted;
    private boolean notificationsOn = false;
    private boolean askedForNotifications;
    private LevelTracker levelTracker;
    /**
     * Null means the choice has not been made yet; checkLegacy fills it in.
     */
    private Boolean useLegacyHintCost;
    private Boolean useLegacyLevelNrs;

    private Settings() {
    }

    /**
     * Each null flag is fixed on first call to whether the game was already started, and later
     * calls keep that value, so a new install must call this before setGameStarted to get false.
     */
    public void checkLegacy() {
        if (useLegacyHintCost == null) {
            useLegacyHintCost = isGameStarted();
            store();
        }
        if (useLegacyLevelNrs == null) {
            useLegacyLevelNrs = isGameStarted();
            store();
        }
    }

    public boolean isUsingLegacyHintCost() {
        // An undecided flag reads as false.
        return useLegacyHintCost != null ? useLegacyHintCost : false;
    }

    public boolean isUsingLegacyLevelNrs() {
        return useLegacyLevelNrs != null ? useLegacyLevelNrs : false;
    }

    public boolean isGameStarted() {
        return gameStarted;
    }

    public void setGameStarted() {
        this.gameStarted = true;
        store();
    }

    public boolean areNotificationsOn() {
        return notificationsOn;
    }

    public void setNotificationsOn(boolean notificationsOn) {
        this.notificationsOn = notificationsOn;
        store();
    }

    public boolean hasAskedForNotifications() {
        return askedForNotifications;
    }

    public void setAskedForNotifications() {
        this.askedForNotifications = true;
        store();
    }

    public LevelTracker getLevelTracker() {
        return levelTracker;
    }

    // Set level tracker
    public void setLevelTracker(LevelTracker levelTracker) {
        this.levelTracker = levelTracker;
        store();
    }

    public boolean hasShowedTutorial(boolean howToPlay) {
        // true selects the how-to-play tutorial, false the hints tutorial.
        return howToPlay ? showedTutorialHowToPlay : showedTutorialHints;
    }

    public void setShowedTutorial(boolean howToPlay) {
        if (howToPlay) {
            showedTutorialHowToPlay = true;
        } else {
            showedTutorialHints = true;
        }
        store();
    }
}
