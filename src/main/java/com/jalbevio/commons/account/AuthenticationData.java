/*
 * Holds the signed-in user's id, name, e-mail, password and token in a singleton that is loaded
 * from StorageManager on first use. AccountManager.isRegistered() treats a non-null user id as
 * registered. Each setter calls store() only for a non-null value, so clearing a field changes it
 * in memory only, until a later non-null set stores the whole object.
 */
package com.jalbevio.commons.account;

import com.jalbevio.commons.storage.Storage;
import com.jalbevio.commons.storage.StorageManager;

public class AuthenticationData extends Storage<AuthenticationData> {

	private static AuthenticationData instance;
	private String username;
	private String email;
	private String password;
	private String id;
	private String userToken;
	
	private AuthenticationData() { }
	
	public static AuthenticationData getInstance() {
		if(instance == null) {
			instance = StorageManager.getInstance().get(AuthenticationData.class);
		}
		return instance;
	}

	public void setUserId(String id) {
		this.id = id;
		if(id != null) {
			store();
		}
	}

	public void setUsername(String username) {
		this.username = username;
		if(username != null) {
			store();
		}
	}

	public void setEmail(String email) {
		this.email = email;
		if(email != null) {
			store();
		}
	}

	public void setPassword(String password) {
		this.password = password;
		if(password != null) {
			store();
		}
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
		if(userToken != null) {
			store();
		}
	}

	public String getUserId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public String getUserToken() {
		return userToken;
	}
}
