/*
 * Records, per social network, the last time in epoch milliseconds that the player shared for a
 * reward, and allows another rewarded share only after the wait time from AppConfig has passed;
 * share stamps the current time and persists through PlayerStatus.
 */
package com.jalbevio.wordsnack.status;

import com.jalbevio.wordsnack.AppConfig;

import org.robovm.pods.mobile.SocialNetwork;

public class IncentiveShareTimes {

	private long facebook;
	private long twitter;
	private long whatsapp;
	private long sms;
	
	public boolean canShare(SocialNetwork network) {
		// A network never shared holds 0, so it can be shared as soon as the wait time is smaller
		// than the current clock.
		boolean canShare = getLastShareTime(network) + AppConfig.getInstance().getShareWaitTime() <= System.currentTimeMillis();
		return canShare;
	}
	
	public long getLastShareTime(SocialNetwork network) {
		switch (network) {
		case Facebook:
			return facebook;
		case Twitter:
			return twitter;
		case WhatsApp:
			return whatsapp;
		case SMS:
			return sms;
		default:
			break;
		}
		// A network not listed returns -1, which behaves like a very old share.
		return -1;
	}
	
	public long getRemainingWaitTime(SocialNetwork network) {
		long waitTime = AppConfig.getInstance().getShareWaitTime();
		// With a 3,600,000 ms wait and a share 1,000,000 ms ago this gives 2,600,000 ms; negative
		// results are clamped to 0.
		waitTime = waitTime - System.currentTimeMillis() + getLastShareTime(network);
		return Math.max(0, waitTime);
	}
	
	public void share(SocialNetwork network) {
		switch (network) {
		case Facebook:
			facebook = System.currentTimeMillis();
			break;
		case Twitter:
			twitter = System.currentTimeMillis();
			break;
		case WhatsApp:
			whatsapp = System.currentTimeMillis();
			break;
		case SMS:
			sms = System.currentTimeMillis();
			break;
		default:
			break;
		}
		PlayerStatus.getInstance().store();
	}
}
