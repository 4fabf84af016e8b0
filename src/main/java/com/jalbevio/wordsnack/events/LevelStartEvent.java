/*
 * Records the started level's numeric id beside the level name used for events, the language and
 * the credit balance, all read when the event is built.
 */
package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.wordsnack.status.PlayerStatus;

/**
 * Event data for a started level.
 */
class LevelStartEvent
{

    public final int levelId;

    public final String level;

    public final Language language;

    public final int remainingCredits;

    public LevelStartEvent(int levelId)
    {
        // The numeric id and the level string come from separate sources and are not checked
        // against each other.
        this.levelId = levelId;

        level = Events.getLevelNameForEvents();
        language = Events.getLanguageForEvents();
        remainingCredits = PlayerStatus.getInstance().getAvailableCredits();
    }
}
