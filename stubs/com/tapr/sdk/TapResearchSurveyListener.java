// Stand-in for the TapResearch SDK's TapResearchSurveyListener (com.tapr.sdk, not served by any registry); survey services are not rebuilt.
package com.tapr.sdk;

public interface TapResearchSurveyListener {
    void onSurveyAvailable();

    void onSurveyNotAvailable();

    void onSurveyModalOpened();

    void onSurveyModalClosed();
}
