/*
 * Forwards TapResearch survey and reward callbacks to the listeners held by IncentivizedAd, and
 * exposes load, isReady and show on the single TapResearch instance. setup must run first so that
 * survey availability, modal open and close, and rewards reach those listeners. Every event is
 * reported with a null tag. The tag arguments are ignored everywhere, and load does nothing.
 * Readiness comes only from isSurveyAvailable and the survey callbacks. Listeners are looked up on
 * each callback, so they can be replaced after setup.
 */
package org.robovm.pods.ads;

import android.app.Activity;

import com.tapr.sdk.TapResearch;
import com.tapr.sdk.TapResearchOnRewardListener;
import com.tapr.sdk.TapResearchSurveyListener;

import org.robovm.pods.android.AndroidConfig;

final class AndroidIncentivizedAdTapResearch {
    public static void setup() {
        TapResearch.getInstance().setSurveyListener(new TapResearchSurveyListener() {
            @Override
            public void onSurveyAvailable() {
                if (listener() != null) {
                    listener().onLoad(AdNetwork.TapResearch, null);
                }
            }

            @Override
            public void onSurveyNotAvailable() {
                if (listener() != null) {
                    listener().onLoadError(AdNetwork.TapResearch, null);
                }
            }

            @Override
            public void onSurveyModalOpened() {
                if (listener() != null) {
                    listener().onShow(AdNetwork.TapResearch, null);
                }
            }

            @Override
            public void onSurveyModalClosed() {
                if (listener() != null) {
                    listener().onHide(AdNetwork.TapResearch, null);
                }
            }
        });

        TapResearch.getInstance().setOnRewardListener(new TapResearchOnRewardListener() {
            @Override
            public void onDidReceiveReward(int rewardValue, String rewardMessage) {
                if (incentiveListener() != null) {
                    // Success is true only for a positive reward value: 5 reports success with
                    // amount 5, while 0 reports failure with amount 0.
                    incentiveListener().onFinished(AdNetwork.TapResearch, rewardMessage, rewardValue > 0, rewardValue);
                }
            }
        });
    }

    public static void load(String tag) {

    }

    public static boolean isReady(String tag) {
        return TapResearch.getInstance().isSurveyAvailable();
    }

    public static void show(String tag) {
        TapResearch.getInstance().showSurvey();
    }

    private static AdListener listener() {
        return IncentivizedAd.getListener();
    }

    private static IncentivizedAdResultListener incentiveListener() {
        return IncentivizedAd.getIncentivizedResultListener();
    }

    private static Activity activity() {
        return AndroidConfig.getActivity(IncentivizedAd.class);
    }
}
