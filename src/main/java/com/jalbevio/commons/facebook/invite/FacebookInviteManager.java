/*
 * Invites friends through a game request dialog, logging the user in first if needed, and keeps
 * the invited user ids in FacebookSettings. Ids from the dialog's "to" array are merged into that
 * list without duplicates. The list is saved, and the listener told the total and new counts, only
 * when at least one new id was added. A null response is reported as an error and zero new ids as
 * a cancel.
 */
package com.jalbevio.commons.facebook.invite;

import com.jalbevio.commons.facebook.FacebookGameRequest;
import com.jalbevio.commons.facebook.FacebookGameRequestListener;
import com.jalbevio.commons.facebook.FacebookLoginListener;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.facebook.FacebookSettings;
import com.jalbevio.commons.facebook.FacebookUserProfile;
import com.jalbevio.commons.localization.CL;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.AppNotification;
import com.badlogic.gdx.utils.JsonValue;

import java.util.List;
import java.util.Set;

public class FacebookInviteManager {

	public void invite(final String pTitle, final String pMessage, final FacebookInviteListener pInviteListener) {
		if (FacebookManager.getInstance().isLoggedIn()) {
			this.doInvite(pTitle, pMessage, pInviteListener);
		} else {
			FacebookManager.getInstance().login(new FacebookLoginListener() {
				@Override
				public void onCancel() {
					// pInviteListener must be non-null on this path, because the login callbacks
					// call it without a check.
					pInviteListener.onCancel();
				}

				@Override
				public void onError() {
					NotificationUtils.showNotification(AppNotification.NotificationType.Warning, CL.loc("notification.error"));
					pInviteListener.onError();

				}

				@Override
				public void onSuccess(final FacebookUserProfile pAuthenticatedUser, final Set<String> pGrantedPermissions) {
					// After login succeeds, it goes straight on to the dialog with the same title,
					// message and listener.
					FacebookInviteManager.this.doInvite(pTitle, pMessage, pInviteListener);
				}
			});
		}
	}

	private void doInvite(final String pTitle, final String pMessage, final FacebookInviteListener pInviteListener) {
		FacebookGameRequest request = new FacebookGameRequest.Builder()
		.title(pTitle)
		.message(pMessage)
		.filter(FacebookGameRequest.Filter.None)
		.listener(new FacebookGameRequestListener() {
			@Override
			public void onCancel() {
				if (pInviteListener != null) {
					pInviteListener.onCancel();
				}
			}

			@Override
			public void onError() {
				// The warning notification shows even when no listener was passed.
				NotificationUtils.showNotification(AppNotification.NotificationType.Warning, CL.loc("notification.error"));
				if (pInviteListener != null) {
					pInviteListener.onError();
				}
			}

			@Override
			public void onSuccess(final JsonValue pResponse) {
				if (pResponse == null) {
					if (pInviteListener != null) {
						pInviteListener.onError();
					}
				} else {
					int newInvitedFriendsCount = 0;
					final List<String> invitedFriends = FacebookSettings.getInstance().getInvitedFriends();
					if (pResponse.has("to")) {//Facebook sdk returns a list of invited friends.
						for (final String userId : pResponse.get("to").asStringArray()) {
							// Ids already stored are skipped; e.g. to = [a, b] with a already
							// invited gives one new invite and a total one larger.
							if (!invitedFriends.contains(userId)) {
								invitedFriends.add(userId);
								newInvitedFriendsCount++;
							}
						}
					}

					if (newInvitedFriendsCount > 0) {
						// Saved only when something changed, so repeat invites leave the stored
						// list untouched.
						FacebookSettings.getInstance().setInvitedFriends(invitedFriends);
						if (pInviteListener != null) {
							pInviteListener.onSuccess(invitedFriends.size(), newInvitedFriendsCount);
						}
					}
					else if(pInviteListener != null){
						pInviteListener.onCancel();
					}
				}
			}
		}).build();
		FacebookManager.getInstance().requestGameDialog(request);
	}
}
