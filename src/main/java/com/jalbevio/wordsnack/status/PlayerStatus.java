/*
 * Singleton player state loaded through StorageManager, holding credits, per-language level
 * progress, used hints, extra words and reward status. The other status classes persist their
 * changes by calling store() on this instance. Once the current language's level counter passes
 * the last level, getLevelProgress returns a shared random-level progress and completeLevel picks
 * random levels. Credit changes are written with storeNow and then sent to credit listeners; level
 * progress changes are stored and then sent to level-progress listeners.
 */
package com.jalbevio.wordsnack.status;

import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.storage.Storage;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.AppConfig;
import com.jalbevio.wordsnack.account.AccountData;
import com.jalbevio.wordsnack.events.Events;
import com.jalbevio.wordsnack.level.LevelManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robovm.pods.Callback1;

public class PlayerStatus extends Storage<PlayerStatus> {
	
	private static final int START_CREDITS = 300;
	
	private static PlayerStatus instance;
	
    /**
     * Lazily fetched from StorageManager on first use and cached in the static field.
     */
    public static PlayerStatus getInstance() {
        if (instance == null) {
            instance = StorageManager.getInstance().get(PlayerStatus.class);
        }
        return instance;
    }
    
    /**
     * Listeners are held only in memory and are never removed once added.
     */
    private transient Array<Callback1<Integer>> creditsAmountChangedListeners = new Array<>();
    private transient Array<Callback1<LevelProgress>> levelProgressChangedListeners = new Array<>();
    
	/**
	 * One instance shared by all languages, created with the language of whichever request needs
	 * it first.
	 */
	private LevelProgress randomLevelProgress;
	private int credits = START_CREDITS;
	private Map<Language, LevelProgress> levelProgress = new HashMap<>();
	private List<UsedHint> usedHints = new ArrayList<>();
	private ExtraWords extraWords = new ExtraWords();
	private RewardStatus rewardStatus = new RewardStatus();
	
	private PlayerStatus() {
	}

	public LevelProgress getLevelProgress() {
		return getLevelProgress(Localization.getInstance().getLanguage());
	}
	
	public LevelProgress getLevelProgress(Language language) {
		// The decision uses the current Localization language's progress, whatever language is
		// passed in.
		if (hasCompletedAllLevels()) {
	        if (randomLevelProgress == null) {
	            randomLevelProgress = new LevelProgress(language);
	        }
	        return randomLevelProgress;
	    }
		return findLevelProgress(language);
	}
	
	private LevelProgress findLevelProgress(Language language) {
	    LevelProgress levelProgress = this.levelProgress.get(language);
	    if (levelProgress == null) {
	        levelProgress = new LevelProgress(language);
	        this.levelProgress.put(language, levelProgress);
	    }
	    return levelProgress;
	}
	
	/**
	 * Not placed in the per-language map, so it is never stored with the player state.
	 */
	public LevelProgress createCustomLevelProgress() {
		return new LevelProgress(Localization.getInstance().getLanguage());
	}
	
	public void completeLevel() {
	    completeLevel(getLevelProgress().level());
	}

	public void completeLevel(int level) {
	    completeLevel(Localization.getInstance().getLanguage(), level);
	}
	
    public void completeLevel(Language language, int level) {
        if (hasCompletedAllLevels()) {
            completeRandomLevel(language);
        } else {
            LevelProgress levelProgress = getLevelProgress(language);
            // The counter only moves forward: at level 12, completing level 10 keeps 12, while
            // completing level 12 moves to 13.
            if (levelProgress.level() <= level) {
                levelProgress.setLevel(level + 1);
            }
            LevelTracker levelTracker = Settings.getInstance().getLevelTracker();
            if (levelTracker != null) {
                Events.levelEnded(levelTracker);
            }
        }
    }
    
    private void completeRandomLevel(Language language) {
		if (randomLevelProgress == null) {
			randomLevelProgress = new LevelProgress(language);
		}
		int level;
		int levels = LevelManager.getInstance().getLevelCount();
		// MathUtils.random(int, int) includes both ends, so this picks from 1 to levels - 1 and
		// never the last level.
		level = MathUtils.random(1, levels - 1);
		randomLevelProgress.setLevel(level);
		store();
	}

    public boolean hasCompletedAllLevels() {
        // All levels count as done once the counter exceeds the level count, e.g. level 501 with
        // 500 levels; this also creates the language's entry if it is missing.
        return findLevelProgress(Localization.getInstance().getLanguage()).level() > LevelManager.getInstance().getLevelCount();
    }

	public int getAvailableCredits() {
		return credits;
	}
	
	public void addCredits(int amount) {
		setCredits(credits + amount);
	}

	public void setCredits(int amount) {
		this.credits = amount;
		storeNow();
		reportCreditsChanged();
	}
	
	/**
	 * When the cost exceeds the balance nothing changes and false is returned.
	 */
	public boolean useCredits(int cost) {
		int credits = getAvailableCredits();
		if (cost <= credits) {
			setCredits(credits - cost);
			Events.spentCredits(cost);
			return true;
		}
		return false;
	}
	
	private void reportCreditsChanged() {
		for (Callback1<Integer> listener : creditsAmountChangedListeners) {
			listener.invoke(credits);
		}
	}
	
	public void listenForCreditsAmountChanged(Callback1<Integer> listener) {
		creditsAmountChangedListeners.add(listener);
	}

    public void useHint(int level, int wordNr, int wordCount) {
        // The word-count slots are grown before the increment because UsedHint ignores writes to
        // indices it has not allocated.
        UsedHint usedHint = getUsedHint(level);
        usedHint.setWordCount(wordCount);
        usedHint.addHintForWord(wordNr);
        int hintCost = AppConfig.getInstance().getHintCost();
        useCredits(hintCost);
        AccountData.getInstance().useHint();
        Events.usedHint();
    }
	
	public UsedHint getUsedHint(int level) {
        return getUsedHint(Localization.getInstance().getLanguage(), level);
    }
	
	/**
	 * Linear search over all hints; a missing entry is created, added and stored.
	 */
	public UsedHint getUsedHint(Language language, int level) {
	    for (UsedHint usedHint : usedHints) {
            if (usedHint.language == language && usedHint.level == level) {
                return usedHint;
            }
        }
	    UsedHint usedHint = new UsedHint(language, level);
	    usedHints.add(usedHint);
	    store();
	    return usedHint;
	}
	
	protected void reportLevelProgressChanged(LevelProgress levelProgress) {
		store();
		for (Callback1<LevelProgress> levelProgressChangedListener : levelProgressChangedListeners) {
			levelProgressChangedListener.invoke(levelProgress);
		}
	}
	
	public void listenForLevelProgressChanged(Callback1<LevelProgress> listener) {
		levelProgressChangedListeners.add(listener);
	}

	public ExtraWords getExtraWords() {
		return extraWords;
	}
	
	public RewardStatus getRewardStatus() {
		return rewardStatus;
	}
	
	/**
	 * Clears level and reward progress but keeps credits, used hints and extra words; listeners
	 * receive null instead of a LevelProgress.
	 */
	public void reset() {
	    levelProgress.clear();
        randomLevelProgress = null;
        rewardStatus.reset();
        AccountData.getInstance().generateRandomSeed();
        LevelManager.getInstance().reshuffleLevels();
        store();
        AccountManager.getInstance().saveData(true);
        reportLevelProgressChanged(null);
	}
}
