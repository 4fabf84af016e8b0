package com.jalbevio.wordsnack.status;

import com.jalbevio.commons.localization.Language;

/**
 * What happened while one level was played, kept until the level ends and then logged with the
 * "Level End" event.
 */
public class LevelTracker {

    public int level;
    public Language language;
    public int startCredits;
    public int hintsUsed;

    /**
     * No-argument constructor for deserialization.
     */
    private LevelTracker() {
    }

    /**
     * Hints used start at zero; the credits given are the player's count when the level began.
     */
    public LevelTracker(int level, Language language, int credits) {
        this.level = level;
        this.language = language;
        this.startCredits = credits;
    }
}
