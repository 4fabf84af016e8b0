/*
 * Records an amount of credits spent, with the level, language and balance read at construction.
 */
package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.wordsnack.status.PlayerStatus;

/**
 * Event data for credits spent.
 */
class SpentCreditsEvent
{

    public final int amount;

    public final String level;

    public final Language language;

    public final int remainingCredits;

    public SpentCreditsEvent(int amount)
    {
        // The amount is stored as given, with no sign or range check.
        this.amount = amount;

        level = Events.getLevelNameForEvents();
        language = Events.getLanguageForEvents();
        // Whether this count already has the amount deducted depends on when the caller builds the
        // event.
        remainingCredits = PlayerStatus.getInstance().getAvailableCredits();
    }
}
