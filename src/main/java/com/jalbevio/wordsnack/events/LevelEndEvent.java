package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.wordsnack.status.LevelTracker;
import com.jalbevio.wordsnack.status.PlayerStatus;

/**
 * Event data for a finished level, taken from the tracker that recorded it; the level is the
 * tracked one, since progress has already moved to the next level when this is built.
 */
class LevelEndEvent
{

    public final String level;

    public final Language language;

    public final int hintsUsed;

    public final int startCredits;

    public final int remainingCredits;

    /**
     * startCredits comes from the tracker and remainingCredits is read now, so their difference is
     * the net change over the level: 120 at start and 95 now is 25 down.
     */
    public LevelEndEvent(LevelTracker tracker)
    {
        level = String.valueOf(tracker.level);
        language = tracker.language;
        hintsUsed = tracker.hintsUsed;
        startCredits = tracker.startCredits;
        remainingCredits = PlayerStatus.getInstance().getAvailableCredits();
    }
}
