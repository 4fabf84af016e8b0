/*
 * Records the social network used for a sign-up, with the level, language and credit balance read
 * when the event is constructed.
 */
package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.wordsnack.status.PlayerStatus;

import org.robovm.pods.mobile.SocialNetwork;

/**
 * Event data for a sign-up through a social network.
 */
class SignUpEvent
{

    public final SocialNetwork network;

    public final String level;

    public final Language language;

    public final int remainingCredits;

    public SignUpEvent(SocialNetwork network)
    {
        // The network is stored as given, without a null check.
        this.network = network;

        level = Events.getLevelNameForEvents();
        language = Events.getLanguageForEvents();
        // The balance reflects any sign-up reward only if it was credited before this constructor
        // runs.
        remainingCredits = PlayerStatus.getInstance().getAvailableCredits();
    }
}
