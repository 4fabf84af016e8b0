package com.jalbevio.commons.facebook.invite;

/**
 * Outcome of an invite dialog: the number of friends invited so far and how many of them are new.
 */
public interface FacebookInviteListener {
	/**
	 * newlyInvited is a part of totalInvited, so it is never larger.
	 */
	void onSuccess(int totalInvited, int newlyInvited);
	void onError();
	void onCancel();
}
