/*
 * Lists the ways a player can earn credits. Calling earn looks up the configured reward for that
 * kind, adds that many credits to the player status and returns the amount.
 */
package com.jalbevio.wordsnack.billing;

import com.jalbevio.wordsnack.AppConfig;
import com.jalbevio.wordsnack.status.PlayerStatus;

public enum Earnable {
    StarLetter,
    Rate,
    Share,
    Invite,
    OfferWall,
    Video,
    Fanpage;

    public int earn() {
        int reward = getReward();
        PlayerStatus.getInstance().addCredits(reward);
        return reward;
    }

    public int getReward() {
        return AppConfig.getInstance().getReward(this);
    }
}
