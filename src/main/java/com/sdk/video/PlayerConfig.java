/*
 * Holds the player's display settings as one mutable options object with defaults, which
 * VideoActivity reads from the controller when it builds its screen.
 */
package com.sdk.video;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public interface PlayerConfig {
	final class Options {
		/**
		 * Button size and margin are in dp; VideoActivity multiplies them by screen density, so 30
		 * at density 2 becomes 60 pixels.
		 */
		public int buttonSize = 30;
		public int marginDp = 10;
		public int autoHideMs = 2000;
		public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		public boolean showControls = false;
		public boolean startPaused = false;

		public Drawable closeIcon;
		public int closeDelay = -1;

		public Drawable pauseIcon;
		public Drawable playIcon;

		public int skipDelay = -1;

		public String endCountdownFormat = "Video ends in %d seconds";
		public int textColor = Color.WHITE;

		public String skipCountdownFormat = "Skip in %d seconds";
		public int buttonAlpha = 255;

		public String errorMessage = "Sorry, something went wrong";
	}
}
