/*
 * Static entry points that build an event object and pass it, under a fixed event name, to the
 * shared EventManager. Hint, level-start and level-end events are skipped once the player has
 * completed all levels. purchaseCompleted saves the account data before it logs. The two helpers
 * at the end supply the level number and language that the event classes copy into their fields.
 */
package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.events.EventManager;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.wordsnack.status.LevelTracker;
import com.jalbevio.wordsnack.status.PlayerStatus;

import org.robovm.pods.ads.AdNetwork;
import org.robovm.pods.billing.Transaction;
import org.robovm.pods.mobile.SocialNetwork;

public final class Events
{
    /**
     * Every public method sends its event through this one helper. The string given is the event
     * name passed to EventManager.
     */
    private static void logEvent(String type, Object event)
    {
        EventManager.getInstance().logEvent(type, event);
    }

    public static void usedHint()
    {
        //only log if there are levels left to be played
        if (!PlayerStatus.getInstance().hasCompletedAllLevels())
            logEvent("Used Hint", new UsedHintEvent());
    }

    public static void spentCredits(int amount)
    {
        logEvent("Spent Credits", new SpentCreditsEvent(amount));
    }

    public static void levelStarted(int levelId)
    {
        //only log if there are levels left to be played
        if (!PlayerStatus.getInstance().hasCompletedAllLevels())
            logEvent("Level Start", new LevelStartEvent(levelId));
    }

    public static void levelEnded(LevelTracker tracker)
    {
        //only log if there are levels left to be played
        if (!PlayerStatus.getInstance().hasCompletedAllLevels())
            logEvent("Level End", new LevelEndEvent(tracker));
    }

    /**
     * The account data is saved first, so the credits from the purchase are stored before the
     * event is logged.
     */
    public static void purchaseCompleted(Transaction transaction)
    {
        AccountManager.getInstance().saveData();
        logEvent("Purchase", new PurchaseEvent(transaction));
    }

    public static void completedOffer(AdNetwork network, double reward)
    {
        logEvent("Offer Rewarded", new OfferwallEvent(network, reward));
    }

    public static void bonusCollected(int bonusId)
    {
        logEvent("Bonus Collect", new BonusCollectEvent(bonusId));
    }

    public static void signUp(SocialNetwork network)
    {
        logEvent("Sign Up", new SignUpEvent(network));
    }

    public static void invite(SocialNetwork network, int invitations, int reward)
    {
        logEvent("Invite", new InviteEvent(network, invitations, reward));
    }

    public static void shared(SocialNetwork network)
    {
        logEvent("Share", new ShareEvent(network));
    }

    public static void likedFacebookFanpage()
    {
        logEvent("Like Fanpage", new LikeFacebookFanpageEvent());
    }

    public static void ratedApp(boolean rated)
    {
        logEvent("Rating", new RateAppEvent(rated));
    }

    public static void showedInterstitial()
    {
        logEvent("Showed Interstitial", new InterstitialEvent());
    }

    public static void watchedVideo(double reward)
    {
        logEvent("Watched Video", new VideoEvent(reward));
    }

    /**
     * Returns the level number from the current level progress, turned into a string.
     */
    public static String getLevelNameForEvents()
    {
        return String.valueOf(PlayerStatus.getInstance().getLevelProgress().level());
    }

    /**
     * This is protected, so event classes in the same package can read the current language.
     */
    protected static Language getLanguageForEvents()
    {
        return Localization.getInstance().getLanguage();
    }

}
