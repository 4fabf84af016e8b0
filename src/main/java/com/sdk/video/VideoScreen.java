/*
 * Screen operations VideoActivity implements: closing, video aspect, countdown text, close button
 * and loading visibility.
 */
package com.sdk.video;

interface VideoScreen {
	void close();

	void setVideoAspect(float aspect);

	void setEndCountdown(int secondsRemaining);

	void setCloseButtonVisible(boolean visible);

	void setLoadingVisible(boolean visible);

	void setSkipCountdown(int secondsRemaining);
}
