/*
 * Holds one friend's name, id and whether the friend uses the app, all read from a JSON friend
 * entry.
 */
package com.jalbevio.commons.facebook.friends;

import com.badlogic.gdx.utils.JsonValue;

public class FacebookFriend {
	private String name;
	private String id;
	/**
	 * Defaults to true, so an entry with no "installed" field, or one of another type, counts as
	 * an app user.
	 */
	private boolean installed = true;

	@SuppressWarnings("unused")
	private FacebookFriend() {
	}
	
	protected FacebookFriend(JsonValue pFriendData) {
		this.name = pFriendData.getString("name", null);
		this.id = pFriendData.getString("id", null);

		final JsonValue installedValue = pFriendData.get("installed");
		if (installedValue != null) {
			if (installedValue.isNumber()) {
				// A numeric flag counts only when it equals 1, so 0 or 2 both give false.
				this.installed = installedValue.asInt() == 1;
			} else if (installedValue.isBoolean()) {
				this.installed = installedValue.asBoolean();
			}
		}
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public boolean isAppUser() {
		return this.installed;
	}
}
