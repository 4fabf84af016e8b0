/*
 * Records the network used, how many invitations were sent and the credits earned, with the level,
 * language and balance read at construction.
 */
package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.wordsnack.status.PlayerStatus;

import org.robovm.pods.mobile.SocialNetwork;

/**
 * Event data for sent invitations and the credits they earned.
 */
class InviteEvent
{

    public final SocialNetwork network;

    public final int invitations;

    public final int reward;

    public final String level;

    public final Language language;

    public final int remainingCredits;

    public InviteEvent(SocialNetwork network, int invitations, int reward)
    {
        this.network = network;
        this.invitations = invitations;
        // The reward is stored as passed in; nothing here checks it against the invitation count.
        this.reward = reward;

        level = Events.getLevelNameForEvents();
        language = Events.getLanguageForEvents();
        // If the reward has already been credited, this balance includes it.
        remainingCredits = PlayerStatus.getInstance().getAvailableCredits();
    }
}
