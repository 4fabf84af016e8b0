// Stand-in for the TapResearch SDK's TapResearch (com.tapr.sdk, not served by any registry); survey services are not rebuilt.
package com.tapr.sdk;

import android.app.Application;

/**
 * One survey slot: a survey is available once configured with a token, and showing it opens and
 * closes the survey, rewarding the respondent unless screened out.
 */
public final class TapResearch {
    private static final TapResearch instance = new TapResearch();
    private String apiToken;
    private TapResearchSurveyListener surveyListener;
    private TapResearchOnRewardListener rewardListener;
    private int surveyReward;

    private TapResearch() {
    }

    public static void configure(String apiToken, Application application) {
        instance.apiToken = apiToken;
        if (instance.surveyListener != null) instance.notifyAvailability();
    }

    public static TapResearch getInstance() {
        return instance;
    }

    /** Stand-in only: what the respondent earns in the next survey, 0 when screened out (a test's own call). */
    public void setSurveyReward(int reward) {
        surveyReward = reward;
    }

    public void setSurveyListener(TapResearchSurveyListener listener) {
        surveyListener = listener;
        notifyAvailability();
    }

    public void setOnRewardListener(TapResearchOnRewardListener listener) {
        rewardListener = listener;
    }

    public boolean isSurveyAvailable() {
        return apiToken != null && !apiToken.isEmpty();
    }

    public void showSurvey() {
        if (!isSurveyAvailable()) return;
        if (surveyListener != null) surveyListener.onSurveyModalOpened();
        if (surveyReward > 0 && rewardListener != null) {
            rewardListener.onDidReceiveReward(surveyReward, "You earned " + surveyReward);
        }
        surveyReward = 0;
        if (surveyListener != null) surveyListener.onSurveyModalClosed();
    }

    private void notifyAvailability() {
        if (surveyListener == null) return;
        if (isSurveyAvailable()) {
            surveyListener.onSurveyAvailable();
        } else {
            surveyListener.onSurveyNotAvailable();
        }
    }
}
