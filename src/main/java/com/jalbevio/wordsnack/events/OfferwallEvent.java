/*
 * A snapshot of an offerwall reward for event logging. It holds the network and reward passed in,
 * plus the current level, language and available credits, all read once in the constructor.
 */
package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.wordsnack.status.PlayerStatus;

import org.robovm.pods.ads.AdNetwork;

class OfferwallEvent
{

    public final AdNetwork network;

    public final double reward;

    public final String level;

    public final Language language;

    public final int remainingCredits;


    public OfferwallEvent(AdNetwork network, double reward)
    {
        this.network = network;
        this.reward = reward;

        this.level = Events.getLevelNameForEvents();
        this.language = Events.getLanguageForEvents();

        // The credit count is read when the event is built, so it is the balance at that moment.
        remainingCredits = PlayerStatus.getInstance().getAvailableCredits();
    }

}
