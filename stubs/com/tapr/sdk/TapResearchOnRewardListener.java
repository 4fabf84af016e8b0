// Stand-in for the TapResearch SDK's TapResearchOnRewardListener (com.tapr.sdk, not served by any registry); survey services are not rebuilt.
package com.tapr.sdk;

public interface TapResearchOnRewardListener {
    void onDidReceiveReward(int rewardValue, String rewardMessage);
}
