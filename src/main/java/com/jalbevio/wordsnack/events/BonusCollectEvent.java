/*
 * Records which bonus was collected, along with the level, the language and the credit balance.
 * All three are read when the event is constructed.
 */
package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.wordsnack.status.PlayerStatus;

/**
 * Event data for a collected daily bonus.
 */
class BonusCollectEvent
{

    public final int bonusId;

    public final String level;

    public final Language language;

    public final int remainingCredits;

    public BonusCollectEvent(int bonusId)
    {
        this.bonusId = bonusId;

        level = Events.getLevelNameForEvents();
        language = Events.getLanguageForEvents();
        // The balance is read live from the player status, so an event built before the bonus
        // credits are added records the older count.
        remainingCredits = PlayerStatus.getInstance().getAvailableCredits();
    }
}
