package com.jalbevio.commons.facebook.friends;

import com.badlogic.gdx.utils.r;

public class FacebookFriend {
	private String name;
	private String id;
	private boolean installed = true;

	@SuppressWarnings("unused")
	private FacebookFriend() {
	}
	
	/**
	 * Missing "name" or "id" leaves that field null; a missing "installed" keeps the default of
	 * true.
	 */
	protected FacebookFriend(r pFriendData) {
		this.name = pFriendData.a("name", null);
		this.id = pFriendData.a("id", null);

		final r installedValue = pFriendData.a("installed");
		if (installedValue != null) {
			// The installed flag may arrive as a number or a boolean; only the value 1 counts as
			// installed.
			if (installedValue.o()) {
				this.installed = installedValue.e() == 1;
			} else if (installedValue.r()) {
				this.installed = installedValue.f();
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
