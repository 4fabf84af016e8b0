/*
 * Records a rewarded video's reward with the level, language and credit balance read at
 * construction.
 */
package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.wordsnack.status.PlayerStatus;

/**
 * Event data for a watched rewarded video and its reward.
 */
class VideoEvent
{

    public final double reward;

    public final String level;

    public final Language language;

    public final int remainingCredits;

    public VideoEvent(double reward)
    {
        // The reward is a double while the credit balance is an int, so a fractional reward is
        // kept exactly here even if the credits are whole.
        this.reward = reward;

        level = Events.getLevelNameForEvents();
        language = Events.getLanguageForEvents();
        // The balance is read when the event is built.
        remainingCredits = PlayerStatus.getInstance().getAvailableCredits();
    }
}
