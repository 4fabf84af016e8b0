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

	/** Registers a new player; gives the path of its document once the first save arrived. */
	private static String register() throws InterruptedException {
		// Clearing the id, email and password makes authenticate start as a first launch that
		// registers a new player.
		AuthenticationData auth = AuthenticationData.getInstance();
		auth.setUserId(null);
		auth.setEmail(null);
		auth.setPassword(null);
		AccountManager manager = AccountManager.getInstance();
		manager.authenticate();
		// The user id is read as soon as authenticate returns, so the document path is fixed
		// before the save arrives; the await below polls for it.
		String path = "users/" + auth.getUserId();
		// The wait also requires authenticating to be false, so the test does not go on while
		// sign-in is still running.
		StandIn.await("the new player's data is saved", () -> server.getDocument("wordsnack", path) != null && !manager.authenticating);
		return path;
	}

	@Test
	public void newPlayerIsSavedAndASecondStartSignsInAndLoads() throws Exception {
		String path = register();
		AuthenticationData auth = AuthenticationData.getInstance();
		Map<String, Object> saved = server.getDocument("wordsnack", path);
		assertNotNull(auth.getEmail());
		// The player's generated email is stored on the server as the login field.
		assertEquals(auth.getEmail(), saved.get("login"));

		// Another device raised the purchases; the next start signs in with the stored login and loads them.
		saved.put("purchases", 3L);
		server.putDocument("wordsnack", path, saved);
		// A second manager reads the same AuthenticationData singleton, so it has the stored login
		// to sign in with.
		AccountManager secondStart = new FirebaseFirestoreAccountManager();
		secondStart.authenticate();
		secondStart.loadData(true);
		StandIn.await("the saved data is loaded", () -> AbstractAccountData.getInstance().getPurchases() == 3);
	}

	@Test
	public void laterSavesSendOnlyTheChangedFields() throws Exception {
		String path = register();
		AccountManager manager = AccountManager.getInstance();
		manager.setSyncFields("name");
		// With no stored snapshot, the next save has nothing to diff against; the await waits for
		// the name on the server and for lastStoredData to be set again.
		manager.lastStoredData = null;
		AbstractAccountData.getInstance().setName("Ann");
		manager.saveData(true);
		StandIn.await("a full save", () -> "Ann".equals(server.getDocument("wordsnack", path).get("name")) && manager.lastStoredData != null);

		Map<String, Object> saved = server.getDocument("wordsnack", path);
		// The mail is changed only on the server, and the final assertion shows that the second
		// save left it in place.
		saved.put("mail", "ann@mail.example");
		server.putDocument("wordsnack", path, saved);
		AbstractAccountData.getInstance().setName("Bea");
		manager.saveData(true);
		StandIn.await("the changed name is saved", () -> "Bea".equals(server.getDocument("wordsnack", path).get("name")));
		assertEquals("fields that did not change are left alone", "ann@mail.example", server.getDocument("wordsnack", path).get("mail"));
	}
}
