/*
 * Daily bonus timer and prize picker: lastCollect holds the time the bonus was last taken, and the
 * bonus is ready again 24 hours later. Collecting cancels the pending bonus reminders and
 * schedules a new one 24 hours ahead. getRandomBonusPosition returns an index into BONUS_VALUES
 * weighted toward small prizes.
 */
package com.jalbevio.wordsnack.status;

import com.jalbevio.commons.notifications.NotificationManager;
import com.jalbevio.wordsnack.events.Events;
import com.jalbevio.wordsnack.notifications.PushNotification;
import com.jalbevio.wordsnack.notifications.PushNotifications;
import com.badlogic.gdx.math.MathUtils;

public class RewardBonus {

    /**
     * 24 hours in milliseconds, 86,400,000.
     */
    public static final long COLLECT_BONUS_TIME = 24 * 60 * 60 * 1000;
    /**
     * Prize amounts by slot; getRandomBonusPosition returns an index into this array.
     */
    private static final int[] BONUS_VALUES = new int[] { 85, 20, 60, 50, 100, 70, 80, 45, 35, 300, 45, 15, 125, 150, 55, 30 };
    private long lastCollect;

    public boolean isBonusReady() {
        return getRemainingBonusTime() == 0;
    }

    public void collectBonus(int position) {
        lastCollect = System.currentTimeMillis();
        // Bonus reminders are scheduled under "bonus1" to "bonus3".
        for (int id = 1; id <= 3; id++) NotificationManager.getInstance().cancelNotification(PushNotification.BONUS.id + id);
        // A random variant from 1 to 3 is scheduled to fire after 86,400 seconds.
        PushNotifications.scheduleNotification(PushNotification.BONUS, MathUtils.random(1, 3), 24 * 60 * 60);
        Events.bonusCollected(position);
    }
    
    public int getRandomBonusPosition() {
        // About one call in ten is a rare draw; normal draws accept only values below 80, rare
        // draws also accept 80 to 125, and values above 125 are never returned. The loop retries
        // until a slot is accepted.
        boolean rareReward = MathUtils.randomBoolean(0.1f);
        for (;;) {
            int rand = MathUtils.random(BONUS_VALUES.length - 1);
            int reward = BONUS_VALUES[rand];
            if (reward < 80) {
                return rand;
            } else if (rareReward && reward <= 125) {
                return rand;
            }
        }
    }

    public long getRemainingBonusTime() {
        long waitTime = COLLECT_BONUS_TIME;
        long timeDif = System.currentTimeMillis() - lastCollect;
        // A negative elapsed time from a clock set back is treated as 0, so the wait never exceeds
        // 24 hours; collected 20 hours ago leaves 4 hours.
        waitTime = waitTime - Math.max(0, timeDif);
        return Math.max(0, waitTime);
    }

    public void scheduleBonusNotification() {
        float secondsLeft = getRemainingBonusTime() / 1000f;
        if (secondsLeft > 0) {
            PushNotifications.scheduleNotification(PushNotification.BONUS, MathUtils.random(1, 3), secondsLeft);
        }
    }

    public int[] getBonusValues() {
        return BONUS_VALUES;
    }

    /**
     * Starts a fresh 24-hour wait instead of making the bonus ready.
     */
    public void reset() {
        lastCollect = System.currentTimeMillis();
    }
}
