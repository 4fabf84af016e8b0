/*
 * Holds the logged-in user's fields behind setters; the id, name and token can be read back, while
 * the link, image path and token expiry are only set here.
 */
package com.jalbevio.commons.facebook;

/**
 * The logged-in Facebook user, kept in FacebookSettings.
 */
public class FacebookUserProfile {
	private String id;
	private String name;
	private String accessToken;
	/**
	 * Expiry of the access token, as ISO 8601 text.
	 */
	private String accessTokenExpires;
	private String link;
	private String imagePath;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * The token and its expiry are always set together, so neither is replaced without the other.
	 */
	public void setAccessToken(String accessToken, String expires) {
		this.accessToken = accessToken;
		this.accessTokenExpires = expires;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
