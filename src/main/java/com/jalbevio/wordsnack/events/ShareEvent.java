/*
 * A snapshot of a share action for event logging. It holds the social network used, plus the
 * current level, language and available credits read when the event is built.
 */
package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.wordsnack.status.PlayerStatus;

import org.robovm.pods.analytics.EventParameterName;
import org.robovm.pods.mobile.SocialNetwork;

class ShareEvent
{

    /**
     * The network is reported under the parameter name shareMethod.
     */
    @EventParameterName("shareMethod")
    public final SocialNetwork network;

    public final String level;

    public final Language language;

    public final int remainingCredits;

    public ShareEvent(final SocialNetwork network)
    {
        this.network = network;

        level = Events.getLevelNameForEvents();
        language = Events.getLanguageForEvents();
        remainingCredits = PlayerStatus.getInstance().getAvailableCredits();
    }
}
