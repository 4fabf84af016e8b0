/*
 * Persisted state of the free-credit offers: the daily bonus, share cooldowns, the fan page like,
 * the remaining rate-app prompts, daily video watches and the sign-up reward. Setters persist
 * through PlayerStatus.store(), and reset is run by PlayerStatus.reset, which stores afterwards.
 */
package com.jalbevio.wordsnack.status;

import com.jalbevio.wordsnack.AppConfig;
import com.jalbevio.wordsnack.scene.dialogs.RateDialog;

import org.robovm.pods.mobile.SocialNetwork;

public class RewardStatus {

	private RewardBonus bonus = new RewardBonus();
	private IncentiveShareTimes shareTimes = new IncentiveShareTimes();
	private boolean facebookFanPageLiked;
	/**
	 * Counts down with each prompt; -1 marks the app as rated.
	 */
	private int remainingRateAppShows = 3;
	private int todaysVideoWatches;
	private long lastVideoWatchDay;
	private boolean facebookSignUpRewarded;

	public IncentiveShareTimes getShareTimes() {
		return shareTimes;
	}

	public int getTodaysVideoWatches() {
		return todaysVideoWatches;
	}

	public void setTodaysVideoWatches(int todaysVideoWatches) {
		this.todaysVideoWatches = todaysVideoWatches;
		store();
	}

	public long getLastVideoWatchDay() {
		return lastVideoWatchDay;
	}

	public void setLastVideoWatchDay(long lastVideoWatchDay) {
		this.lastVideoWatchDay = lastVideoWatchDay;
		store();
	}

	public boolean shouldShowRateApp(int leveledFinished) {
		// && binds tighter than ||, so prompts fall at 7 and at 13, 23, 33 and so on; starting
		// from 3 they can appear four times (at 3, 2, 1 and 0), after which the count is -1 and
		// hasRatedApp also returns true.
		return remainingRateAppShows >= 0 && (leveledFinished == 7 || leveledFinished >= 10 && leveledFinished % 10 == 3);
	}

	public void showRateAppDialog(boolean force) {
		setShowedRateApp();
		RateDialog.rateApp(force);
	}

	private void setShowedRateApp() {
		remainingRateAppShows--;
		store();
	}

	public void setAppRated() {
		remainingRateAppShows = -1;
		store();
	}

	public boolean hasRatedApp() {
		return remainingRateAppShows < 0;
	}

	public boolean isFacebookFanPageLiked() {
		return facebookFanPageLiked;
	}

	public void setFacebookFanPageLiked() {
		this.facebookFanPageLiked = true;
		store();
	}

	public boolean isFacebookSignUpRewarded() {
		return facebookSignUpRewarded;
	}

	public void setFacebookSignUpRewarded() {
		this.facebookSignUpRewarded = true;
		store();
	}

	/**
	 * Marks every offer as used: the bonus wait restarts, every network gets a share stamped now,
	 * and video watches are set one below the daily maximum.
	 */
	public void setAllFreeCreditsEarned() {
		bonus.reset();
		for (SocialNetwork network : SocialNetwork.values()) {
			shareTimes.share(network);
		}
		facebookFanPageLiked = true;
		remainingRateAppShows = -1;
		todaysVideoWatches = AppConfig.getInstance().getMaxVideoWatchesPerDay() - 1;
		facebookSignUpRewarded = true;
		store();
	}

	public RewardBonus getBonus() {
		return bonus;
	}

	private void store() {
		PlayerStatus.getInstance().store();
	}

	/**
	 * Does not clear facebookSignUpRewarded and does not store; PlayerStatus.reset stores
	 * afterwards.
	 */
	protected void reset() {
		bonus.reset();
		shareTimes = new IncentiveShareTimes();
		facebookFanPageLiked = false;
		remainingRateAppShows = 3;
		todaysVideoWatches = 0;
		lastVideoWatchDay = 0;
	}
}
