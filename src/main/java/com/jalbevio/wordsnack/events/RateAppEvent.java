/*
 * Records whether the rating prompt ended in a rating, with the level, language and credit balance
 * read at construction.
 */
package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.wordsnack.status.PlayerStatus;

/**
 * Event data for the rating prompt's outcome.
 */
class RateAppEvent
{

    public final boolean rated;

    public final String level;

    public final Language language;

    public final int remainingCredits;

    public RateAppEvent(boolean rated)
    {
        // A false value is kept too, so both outcomes are logged with the same fields.
        this.rated = rated;

        level = Events.getLevelNameForEvents();
        language = Events.getLanguageForEvents();
        remainingCredits = PlayerStatus.getInstance().getAvailableCredits();
    }
}
