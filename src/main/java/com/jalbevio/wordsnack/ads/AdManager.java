/*
 * Holds the app's ad state in a lazily created singleton. Callbacks that touch its fields or the
 * player's credits are posted to the libGDX thread. setup must run first: it registers the
 * listeners, starts each network whose config is present and ties the banner to level progress;
 * networkStarted then creates the banner and preloads ads. Rewarded videos and survey incentives
 * share one result listener, so finishIncentive uses incentiveNetwork and videoCompletion to
 * decide which request a result belongs to. Interstitial checks read resumeTime, which resume
 * sets.
 */
package com.jalbevio.wordsnack.ads;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.Manager;
import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.ads.AdTracker;
import com.jalbevio.commons.ads.AdType;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.wordsnack.AppConfig;
import com.jalbevio.wordsnack.account.AccountData;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.billing.ShopManager;
import com.jalbevio.wordsnack.billing.ShopProduct;
import com.jalbevio.wordsnack.events.Events;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.scene.dialogs.AlertDialog;
import com.jalbevio.wordsnack.status.LevelProgress;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.RewardStatus;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.robovm.pods.Callback1;
import org.robovm.pods.ads.AdListener;
import org.robovm.pods.ads.AdNetwork;
import org.robovm.pods.ads.AdNetworkSetup;
import org.robovm.pods.ads.AdNetworkSetupListener;
import org.robovm.pods.ads.BannerAd;
import org.robovm.pods.ads.BannerPosition;
import org.robovm.pods.ads.IncentivizedAd;
import org.robovm.pods.ads.InterstitialAd;
import org.robovm.pods.ads.Offerwall;

/**
 * Runs the game's ads through the cross-platform ad API: network setup from the keys in
 * app-config.json, a bottom banner from AppConfig's first banner level, interstitials between
 * levels by AppConfig's frequency pairs, rewarded videos with a daily limit, and offerwalls and
 * other incentives by AppConfig's priority. Premium players (No-Ads purchase, coupon or account
 * flag) see no ads.
 */
public class AdManager extends Manager {

    /**
     * Interstitials, banner and rewarded videos come from this network.
     */
    private static final AdNetwork MAIN_NETWORK = AdNetwork.Heyzap;

    private static AdManager instance;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Called with the new height, and only when the height changes.
     */
    private final Array<Callback1<Float>> bannerHeightChangeListeners = new Array<>();
    private BannerAd banner;
    /**
     * Whether this manager has asked the banner to show; updateBanner compares it with the wanted
     * state so load, show and hide run only on a change.
     */
    private boolean bannerShown;
    /**
     * Last height sent to listeners; 0 while the banner is hidden.
     */
    private float bannerHeight;
    /**
     * Time of the last resume in milliseconds; interstitials wait resumeAdPauseTime seconds after it.
     */
    private long resumeTime;
    /**
     * Pending rewarded-video result, set by showRewardedVideo and cleared when its result arrives.
     */
    private Callback1<Boolean> videoCompletion;
    /**
     * Pending incentive or offerwall result, handed over once by completeIncentive.
     */
    private Callback1<Boolean> incentiveCompletion;
    /**
     * Set only while a non-offerwall incentive is showing, so finishIncentive can tell its result
     * from a rewarded video's.
     */
    private AdNetwork incentiveNetwork;

    private AdManager() {
    }

    public void setup() {
        CommonsConfig config = CommonsConfig.getInstance();
        // Ads load once their network reports that it has started.
        AdNetworkSetup.setListener(new AdNetworkSetupListener() {
            @Override
            public void onSuccess(AdNetwork network) {
                // Posted so that networkStarted runs on the libGDX thread along with the rest of
                // this manager's state changes.
                Gdx.app.postRunnable(() -> networkStarted(network));
            }

            @Override
            public void onFail(AdNetwork network) {
            }
        });
        // Each network is set up only when its config is present; Tapjoy, NativeX and Pollfish
        // take separate Android and iOS keys or ids.
        if (config.getHeyzapKey() != null) {
            AdNetworkSetup.setup(AdNetwork.Heyzap, config.getHeyzapKey());
        }
        if (config.getTapjoyConfig() != null) {
            AdNetworkSetup.setup(AdNetwork.Tapjoy, config.getTapjoyConfig().android.key, config.getTapjoyConfig().ios.key);
        }
        if (config.getNativeXConfig() != null) {
            AdNetworkSetup.setup(AdNetwork.NativeX, config.getNativeXConfig().android.id, config.getNativeXConfig().ios.id);
        }
        if (config.getPollfishConfig() != null) {
            AdNetworkSetup.setup(AdNetwork.Pollfish, config.getPollfishConfig().android.key, config.getPollfishConfig().ios.key);
        }

        InterstitialAd.setListener(new TrackingListener(AdType.Interstitial) {
            @Override
            public void onShow(AdNetwork network, String tag) {
                super.onShow(network, tag);
                Events.showedInterstitial();
            }

            @Override
            public void onHide(AdNetwork network, String tag) {
                // Reloads right after an interstitial closes, so the next one can be ready.
                InterstitialAd.load(network);
            }
        });
        IncentivizedAd.setListener(new TrackingListener(AdType.Video) {
            @Override
            public void onShowError(AdNetwork network, String tag) {
                // A video that fails to show counts as not completed, with no amount.
                Gdx.app.postRunnable(() -> finishIncentive(network, false, 0));
            }
        });
        // Rewarded videos and survey incentives both report here, and finishIncentive tells them
        // apart.
        IncentivizedAd.setIncentivizedResultListener((network, tag, completed, amount) ->
                Gdx.app.postRunnable(() -> finishIncentive(network, completed, amount)));
        Offerwall.setListener(new TrackingListener(AdType.Offerwall) {
            @Override
            public void onShowError(AdNetwork network, String tag) {
                // A failed offerwall completes with false and credits nothing.
                Gdx.app.postRunnable(() -> completeIncentive(false));
            }

            @Override
            public void onHide(AdNetwork network, String tag) {
                Gdx.app.postRunnable(() -> {
                    // Closing the offerwall asks for earned rewards, which arrive through the
                    // reward listener, and then completes with true, which means only that it was
                    // shown.
                    Offerwall.requestRewards(network);
                    completeIncentive(true);
                });
            }
        });
        Offerwall.setRewardListener((network, tag, amount) -> Gdx.app.postRunnable(() -> rewardOffer(network, amount)));

        // A level change can cross the first banner level, so the banner state is rechecked on
        // each one.
        PlayerStatus.getInstance().listenForLevelProgressChanged(levelProgress -> updateBanner());
    }

    private void networkStarted(AdNetwork network) {
        if (network == MAIN_NETWORK) {
            // The banner exists only once the main network has started, and updateBanner does
            // nothing before that.
            banner = new BannerAd(MAIN_NETWORK);
            banner.setPosition(BannerPosition.Bottom);
            banner.setListener(new TrackingListener(AdType.Banner) {
                @Override
                public void onLoad(AdNetwork network, String tag) {
                    // The height is known only after load or show, so listeners are updated at
                    // those points.
                    Gdx.app.postRunnable(AdManager.this::updateBannerHeight);
                }

                @Override
                public void onShow(AdNetwork network, String tag) {
                    super.onShow(network, tag);
                    Gdx.app.postRunnable(AdManager.this::updateBannerHeight);
                }
            });
            // Interstitials load only for non-premium players, while rewarded videos load for
            // everyone.
            if (areAdsOn()) InterstitialAd.load(MAIN_NETWORK);
            IncentivizedAd.load(MAIN_NETWORK);
            updateBanner();
        }
        // A started network that appears in the offerwall priority has its incentive preloaded.
        for (AdNetwork offerwall : AppConfig.getInstance().getOfferwallPriority()) {
            if (offerwall == network) loadIncentiveAd(network);
        }
    }

    /**
     * The banner shows from AppConfig's first banner level on, and always once every level is
     * completed, as long as ads are on.
     */
    private void updateBanner() {
        if (banner == null) return;
        LevelProgress levelProgress = PlayerStatus.getInstance().getLevelProgress();
        // With a first banner level of 5, level 4 hides the banner and level 5 shows it; a premium
        // player never sees it.
        boolean show = areAdsOn() && (levelProgress.level() >= AppConfig.getInstance().getFirstBannerLevel()
                || PlayerStatus.getInstance().hasCompletedAllLevels());
        if (show && !bannerShown) {
            bannerShown = true;
            banner.load();
            banner.show();
        } else if (!show && bannerShown) {
            bannerShown = false;
            banner.hide();
        }
        // Runs on every call, so a height that changed while the banner was shown still reaches
        // the listeners.
        updateBannerHeight();
    }

    private void updateBannerHeight() {
        float height = bannerShown ? (float) banner.getHeight() : 0f;
        if (height != bannerHeight) {
            bannerHeight = height;
            for (Callback1<Float> listener : bannerHeightChangeListeners) {
                listener.invoke(height);
            }
        }
    }

    public float getBannerHeight() {
        // Premium players get 0 even if a stale height is stored.
        return areAdsOn() ? bannerHeight : 0f;
    }

    public void registerBannerHeightChangeListener(Callback1<Float> listener) {
        bannerHeightChangeListeners.add(listener);
    }

    public boolean areAdsOn() {
        return !AccountData.getInstance().isPremium();
    }

    /**
     * Makes the player premium and switches every ad off.
     */
    public void removeAds() {
        // Saves only when the flag actually changes; updateBanner then hides the banner because
        // areAdsOn is now false.
        if (!AccountData.getInstance().isPremium()) {
            AccountData.getInstance().setPremium();
            AccountManager.getInstance().saveData();
        }
        updateBanner();
    }

    /**
     * AppConfig's interstitial frequencies are pairs of (first level, every n levels): with
     * {7, 3, 15, 2, 20, 1} an interstitial follows levels 7, 10, 13, then 15, 17, 19, then every
     * level from 20 on. The last pair whose first level is reached applies.
     */
    public boolean shouldShowInterstitial(int level) {
        if (!canShowInterstitial()) return false;
        int[] frequencies = AppConfig.getInstance().getInterstitialAdFrequencies();
        int start = -1;
        int every = 0;
        // The condition i + 1 < length skips a trailing odd entry. For {7, 3, 15, 2, 20, 1} at
        // level 12, only the pair starting at 7 is reached, and (12 - 7) % 3 is 2, so there is no
        // interstitial; at level 5 no pair is reached and start stays -1.
        for (int i = 0; i + 1 < frequencies.length; i += 2) {
            if (level >= frequencies[i]) {
                start = frequencies[i];
                every = frequencies[i + 1];
            }
        }
        // every must be positive, so a pair with 0 turns interstitials off from its level on
        // instead of dividing by zero.
        return start >= 0 && every > 0 && (level - start) % every == 0;
    }

    public void showInterstitial() {
        if (canShowInterstitial() && AdNetworkSetup.isSetup(MAIN_NETWORK)) {
            // An interstitial that is not ready is only requested, and nothing shows this time.
            if (InterstitialAd.isReady(MAIN_NETWORK)) {
                InterstitialAd.show(MAIN_NETWORK);
            } else {
                InterstitialAd.load(MAIN_NETWORK);
            }
        }
    }

    private boolean canShowInterstitial() {
        // resumeTime starts at 0, so before any resume the pause is over. With a pause of 30
        // seconds, a call 20 seconds after resume returns false.
        return areAdsOn() && System.currentTimeMillis() - resumeTime >= AppConfig.getInstance().getResumeAdPauseTime() * 1000;
    }

    /**
     * True, while ads are on, at the first level of each frequency pair in AppConfig: where
     * interstitials start or get more frequent.
     */
    public boolean shouldAskToRemoveAds(int level) {
        int[] frequencies = AppConfig.getInstance().getInterstitialAdFrequencies();
        for (int i = 0; i + 1 < frequencies.length; i += 2) {
            // Only exact starting levels match, so with {7, 3, 15, 2} level 10 gives false even
            // though an interstitial follows it.
            if (level == frequencies[i]) return areAdsOn();
        }
        return false;
    }

    public void askToRemoveAds() {
        if (!areAdsOn()) return;
        // Yes starts the No-Ads purchase, whose completion does nothing here.
        AlertDialog.show(L.loc("dialog.removeads.title"), L.loc("dialog.removeads.message"), L.loc("dialog.no"), null,
                L.loc("dialog.yes"), () -> ShopManager.getInstance().purchaseProduct(ShopProduct.NoAds, () -> {}));
    }

    public boolean isNetworkSetup(AdNetwork network) {
        return AdNetworkSetup.isSetup(network);
    }

    /**
     * Rewarded videos are limited to AppConfig's maximum per day; the count starts again each day.
     */
    public boolean isVideoWaitingOver() {
        RewardStatus rewardStatus = PlayerStatus.getInstance().getRewardStatus();
        // A new day lifts the limit even before the stored count is reset, which happens only on
        // the next completed video.
        if (rewardStatus.getLastVideoWatchDay() != today()) return true;
        return rewardStatus.getTodaysVideoWatches() < AppConfig.getInstance().getMaxVideoWatchesPerDay();
    }

    private static long today() {
        long now = System.currentTimeMillis();
        // Adding the zone offset makes the day number follow the local calendar: at 23:00 UTC, in
        // a zone two hours ahead, it is already the next day.
        return TimeUnit.MILLISECONDS.toDays(now + Calendar.getInstance().getTimeZone().getOffset(now));
    }

    public boolean isRewardedVideoAvailable() {
        if (IncentivizedAd.isReady(MAIN_NETWORK)) return true;
        // A video that is not ready triggers a load, so a later call may report true.
        IncentivizedAd.load(MAIN_NETWORK);
        return false;
    }

    /**
     * The completion receives true once the network reports the video as watched to the end, which
     * credits AppConfig's video reward; a skipped or failed video gives false and nothing.
     */
    public void showRewardedVideo(Callback1 completion) {
        videoCompletion = completion;
        // Cleared so that a main-network result is handled as this video and not as an earlier
        // incentive.
        incentiveNetwork = null;
        IncentivizedAd.show(MAIN_NETWORK);
    }

    /**
     * Offerwall networks show their offerwall; the others (surveys) show an incentivized ad.
     */
    public boolean isIncentiveAdAvailable(AdNetwork network) {
        if (!AdNetworkSetup.isSetup(network)) return false;
        boolean ready = network.isOfferwall() ? Offerwall.isReady(network) : IncentivizedAd.isReady(network);
        // Starts a load so a later check may succeed.
        if (!ready) loadIncentiveAd(network);
        return ready;
    }

    private void loadIncentiveAd(AdNetwork network) {
        if (network.isOfferwall()) {
            Offerwall.load(network);
        } else {
            IncentivizedAd.load(network);
        }
    }

    public void showIncentiveAd(AdNetwork network, Callback1 completion) {
        incentiveCompletion = completion;
        // Offerwalls report through the Offerwall listener and the reward listener, so
        // incentiveNetwork stays unset for them.
        if (network.isOfferwall()) {
            Offerwall.show(network);
        } else {
            incentiveNetwork = network;
            IncentivizedAd.show(network);
        }
    }

    /**
     * Offerwall rewards earned outside the app are collected from each set-up network.
     */
    public void requestOfferwallRewards() {
        for (AdNetwork network : AppConfig.getInstance().getOfferwallPriority()) {
            if (AdNetworkSetup.isSetup(network) && network.isOfferwall()) {
                Offerwall.requestRewards(network);
            }
        }
    }

    private void finishIncentive(AdNetwork network, boolean completed, double amount) {
        // An incentive result must come from the network it was shown on, and its amount is
        // credited the same way as offers.
        if (incentiveNetwork != null && incentiveNetwork == network) {
            incentiveNetwork = null;
            if (completed) rewardOffer(network, amount);
            completeIncentive(completed);
        } else if (videoCompletion != null) {
            if (completed) {
                RewardStatus rewardStatus = PlayerStatus.getInstance().getRewardStatus();
                // The first video of a new day restarts the count at zero before adding this one,
                // so the stored count is 1 afterwards.
                if (rewardStatus.getLastVideoWatchDay() != today()) {
                    rewardStatus.setLastVideoWatchDay(today());
                    rewardStatus.setTodaysVideoWatches(0);
                }
                rewardStatus.setTodaysVideoWatches(rewardStatus.getTodaysVideoWatches() + 1);
                int reward = Earnable.Video.earn();
                Events.watchedVideo(reward);
                NotificationUtils.showCreditsNotification(reward);
            }
            // Cleared before invoking, so a completion that shows another video does not have its
            // new callback wiped out afterwards.
            Callback1<Boolean> completion = videoCompletion;
            videoCompletion = null;
            completion.invoke(completed);
            // Preloads the next rewarded video.
            IncentivizedAd.load(MAIN_NETWORK);
        }
    }

    private void completeIncentive(boolean shown) {
        if (incentiveCompletion != null) {
            // Cleared before invoking for the same reason: the completion may start a new
            // incentive.
            Callback1<Boolean> completion = incentiveCompletion;
            incentiveCompletion = null;
            completion.invoke(shown);
        }
    }

    private void rewardOffer(AdNetwork network, double amount) {
        // Fractions are dropped, so 2.9 gives 2 credits, and 0.5 gives none, with no event or
        // notification.
        int credits = (int) amount;
        if (credits > 0) {
            PlayerStatus.getInstance().addCredits(credits);
            Events.completedOffer(network, amount);
            NotificationUtils.showCreditsNotification(credits);
        }
    }

    @Override
    public void resume() {
        // Starts the interstitial pause.
        resumeTime = System.currentTimeMillis();
    }

    /**
     * Counts impressions and clicks of one ad type.
     */
    private static class TrackingListener implements AdListener {

        /**
         * The AdType reported with each impression and click.
         */
        private final AdType type;

        TrackingListener(AdType type) {
            this.type = type;
        }

        @Override
        public void onShow(AdNetwork network, String tag) {
            // Subclasses that override onShow call super to keep the impression count.
            AdTracker.getInstance().trackImpression(type);
        }

        @Override
        public void onShowError(AdNetwork network, String tag) {
        }

        @Override
        public void onHide(AdNetwork network, String tag) {
        }

        @Override
        public void onClick(AdNetwork network, String tag) {
            AdTracker.getInstance().trackClick(type);
        }

        @Override
        public void onLoad(AdNetwork network, String tag) {
        }

        @Override
        public void onLoadError(AdNetwork network, String tag) {
        }
    }
}
