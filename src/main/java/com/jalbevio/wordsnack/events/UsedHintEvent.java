package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.wordsnack.status.PlayerStatus;

/**
 * Event data for a used hint, captured after the hint was paid.
 */
class UsedHintEvent
{
    public final String level;

    public final Language language;

    public final int remainingCredits;

    /**
     * remainingCredits is read here, so building the event before payment would report a balance
     * that still includes the hint's cost.
     */
    public UsedHintEvent()
    {
        level = Events.getLevelNameForEvents();
        language = Events.getLanguageForEvents();
        remainingCredits = PlayerStatus.getInstance().getAvailableCredits();
    }
}
