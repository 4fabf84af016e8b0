package com.jalbevio.commons.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.jalbevio.commons.account.firebase.firestore.FirebaseFirestoreAccountManager;
import com.jalbevio.commons.server.StandIn;

import java.util.Map;

import backendserver.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The desktop's account manager (Firestore, as app-config.json configures it) against the stand-in.
 */
public class AccountSyncTest {
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandIn.start();
	}

	@Test
	public void newPlayerIsSavedAndASecondStartSignsInAndLoads() throws Exception {
		AuthenticationData auth = AuthenticationData.getInstance();
		auth.setUserId(null);
		auth.setEmail(null);
		auth.setPassword(null);
		AccountManager.getInstance().authenticate();
		String path = "users/" + auth.getUserId();
		StandIn.await("the new player's data is saved", () -> server.getDocument("wordsnack", path) != null);
		Map<String, Object> saved = server.getDocument("wordsnack", path);
		assertNotNull(auth.getEmail());
		assertEquals(auth.getEmail(), saved.get("login"));

		// Another device raised the purchases; the next start signs in with the stored login and loads them.
		saved.put("purchases", 3L);
		server.putDocument("wordsnack", path, saved);
		AccountManager secondStart = new FirebaseFirestoreAccountManager();
		secondStart.authenticate();
		secondStart.loadData(true);
		StandIn.await("the saved data is loaded", () -> AbstractAccountData.getInstance().getPurchases() == 3);
	}
}
