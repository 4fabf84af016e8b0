/*
 * Holds tunable values for ads, rewards and hint prices, and is reached as a singleton through
 * ServerConfig.getInstance(). The per-language hint prices and share rewards start as copies of
 * static default maps. Each lookup falls back from the current language code to the "en" entry in
 * the instance map, and then to the static "en" default. The constructor runs the settings legacy
 * check and turns off two inherited account options.
 */
package com.jalbevio.wordsnack;

import com.jalbevio.commons.ServerConfig;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.status.Settings;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.robovm.pods.ads.AdNetwork;

public final class AppConfig extends ServerConfig {

	/**
	 * The static blocks below fill these maps. Class initialization finishes before any instance
	 * exists, so the hintPrice and shareRewards copies always start from the filled maps.
	 */
	private static final Map<String, Double> DEFAULT_HINT_PRICES = new HashMap<>();
	private static final Map<String, Double> DEFAULT_SHARE_REWARDS = new HashMap<>();

	private int[] interstitialAdFrequencies = new int[] { 7, 3, 15, 2, 20, 1 };
	private int firstBannerLevel = 1;
	private AdNetwork[] offerwallPriority = new AdNetwork[] { AdNetwork.Tapjoy, AdNetwork.Heyzap };
	private int maxVideoWatchesPerDay = 3;
	private float resumeAdPauseTime = 600;
	private Map<String, Double> hintPrice = new HashMap<>(DEFAULT_HINT_PRICES);
	private int starLetterReward = 5;
	private int rateReward = 160;
	private int inviteReward = 10;
	private Map<String, Double> shareRewards = new HashMap<>(DEFAULT_SHARE_REWARDS);
	private int likeFanpageReward = 100;
	private int videoReward = 5;
	/**
	 * 12 hours in milliseconds: 3600 * 12 * 1000 = 43,200,000.
	 */
	private long shareWaitTime = 3600L * 12 * 1000L;
	private String[] noRateReward = new String[] { "csk", "da", "hu", "nl", "ro" };
	private boolean showShareDialog = true;
	private boolean verifyTransactions = true;

	private AppConfig() {
		Settings.getInstance().checkLegacy();
		useFacebookAuthentication = false;
		searchDuplicateRegistration = false;
	}

	public static AppConfig getInstance() {
		// Casts the shared ServerConfig instance, so this throws ClassCastException if that
		// instance is not an AppConfig.
		return (AppConfig) ServerConfig.getInstance();
	}

	public int[] getInterstitialAdFrequencies() {
		return interstitialAdFrequencies;
	}

	public int getFirstBannerLevel() {
		return firstBannerLevel;
	}

	public AdNetwork[] getOfferwallPriority() {
		return offerwallPriority;
	}

	public int getMaxVideoWatchesPerDay() {
		return maxVideoWatchesPerDay;
	}

	public double getResumeAdPauseTime() {
		return resumeAdPauseTime;
	}

	public int getHintCost() {
		// Legacy hint pricing replaces every per-language entry with a flat 70.
		if (Settings.getInstance().isUsingLegacyHintCost()) return 70;
		Language language = Localization.getInstance().getLanguage();
		// A key mapped to null falls through to the English price. Example: "pl" gives 100, while
		// a code with no entry, such as "fr", gives the "en" price, which is 120 by default;
		// intValue truncates the double.
		if (hintPrice.containsKey(language.getCode())) {
			Double hintCost = hintPrice.get(language.getCode());
			if (hintCost != null) return hintCost.intValue();
		}
		Double hintCost = hintPrice.get("en");
		if (hintCost != null) return hintCost.intValue();
		// Used only if the "en" entry was removed from, or nulled in, the instance map.
		return DEFAULT_HINT_PRICES.get("en").intValue();
	}

	static {
		DEFAULT_HINT_PRICES.put("en", 120d);
		DEFAULT_HINT_PRICES.put("be", 70d);
		DEFAULT_HINT_PRICES.put("bg", 70d);
		DEFAULT_HINT_PRICES.put("bs", 70d);
		DEFAULT_HINT_PRICES.put("cs", 70d);
		DEFAULT_HINT_PRICES.put("el", 70d);
		DEFAULT_HINT_PRICES.put("et", 70d);
		DEFAULT_HINT_PRICES.put("hr", 70d);
		DEFAULT_HINT_PRICES.put("hu", 70d);
		DEFAULT_HINT_PRICES.put("id", 70d);
		DEFAULT_HINT_PRICES.put("lt", 50d);
		DEFAULT_HINT_PRICES.put("lv", 70d);
		DEFAULT_HINT_PRICES.put("pl", 100d);
		DEFAULT_HINT_PRICES.put("ro", 70d);
		DEFAULT_HINT_PRICES.put("ru", 80d);
		DEFAULT_HINT_PRICES.put("sk", 70d);
		DEFAULT_HINT_PRICES.put("sl", 80d);
		DEFAULT_HINT_PRICES.put("sr", 70d);
		DEFAULT_HINT_PRICES.put("tr", 70d);
		DEFAULT_HINT_PRICES.put("uk", 70d);
	}

	public long getShareWaitTime() {
		return shareWaitTime;
	}

	public boolean shouldRewardRateInLanguage(String language) {
		// Example: "nl" gives false and "de" gives true.
		return !ArrayUtils.contains(noRateReward, language);
	}

	public int getReward(Earnable earnable) {
		// Returns early because a switch on a null enum throws NullPointerException.
		if (earnable == null) return 0;
		switch (earnable) {
			case Invite: return inviteReward;
			case Rate: return rateReward;
			case StarLetter: return starLetterReward;
			case Fanpage: return likeFanpageReward;
			case Video: return videoReward;
			case Share: {
				// Same fallback chain as getHintCost: by default "nl" gives 70 and every other
				// code gives the "en" value of 50.
				Language language = Localization.getInstance().getLanguage();
				if (shareRewards.containsKey(language.getCode())) {
					Double reward = shareRewards.get(language.getCode());
					if (reward != null) return reward.intValue();
				}
				Double reward = shareRewards.get("en");
				if (reward != null) return reward.intValue();
				return DEFAULT_SHARE_REWARDS.get("en").intValue();
			}
		}
		// Reached for any Earnable constant that has no case above.
		return 0;
	}

	public boolean shouldShowShareDialog() {
		return showShareDialog;
	}

	public boolean shouldVerifyTransactions() {
		return verifyTransactions;
	}

	static {
		DEFAULT_SHARE_REWARDS.put("en", 50d);
		DEFAULT_SHARE_REWARDS.put("nl", 70d);
	}
}
