package com.jalbevio.commons.account.backendless;

import static org.junit.Assert.assertNotNull;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.server.StandIn;

import java.lang.reflect.Field;

import backendserver.BackendServer;

import org.junit.Test;

/**
 * The Backendless account manager against the stand-in's users REST interface.
 */
public class BackendlessAccountTest {

	@Test
	public void rejectedLoginRegistersANewUser() throws Exception {
		BackendServer server = StandIn.start();
		// The backendless field is private, so the test sets it through reflection.
		Field backendless = CommonsConfig.class.getDeclaredField("backendless");
		backendless.setAccessible(true);
		CommonsConfig.BackendlessConfig config = new CommonsConfig.BackendlessConfig();
		config.applicationId = "app";
		config.secretKey = "secret";
		backendless.set(CommonsConfig.getInstance(), config);
		AuthenticationData auth = AuthenticationData.getInstance();
		// With the id and token cleared, the await below expects authenticate to register a new
		// user.
		auth.setUserId(null);
		auth.setUserToken(null);

		new BackendlessAccountManager().authenticate();
		StandIn.await("a new user is registered and signed in", () -> auth.getUserToken() != null && server.user(auth.getUserId()) != null);
		String first = auth.getUserId();

		// Credentials the server does not know (code 3003) are replaced by a new registration.
		auth.setPassword("forgotten");
		// Clearing the token makes the next authenticate rely on the login and the wrong password.
		auth.setUserToken(null);
		new BackendlessAccountManager().authenticate();
		StandIn.await("another user is registered and signed in", () -> auth.getUserToken() != null && !first.equals(auth.getUserId()));
		assertNotNull(server.user(auth.getUserId()));
	}
}
