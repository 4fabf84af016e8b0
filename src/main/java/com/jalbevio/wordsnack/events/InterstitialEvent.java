/*
 * Snapshots the current level, language and credit balance when an interstitial is shown, so the
 * record keeps those values even if they change afterwards.
 */
package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.wordsnack.status.PlayerStatus;

/**
 * Event data for a shown interstitial ad.
 */
class InterstitialEvent
{
    public final String level;

    public final Language language;

    public final int remainingCredits;

    public InterstitialEvent()
    {
        level = Events.getLevelNameForEvents();
        language = Events.getLanguageForEvents();
        // These are read from shared state in the constructor.
        remainingCredits = PlayerStatus.getInstance().getAvailableCredits();
    }
}
