/*
 * Tests the private AccountManager.compareData through reflection, on a manager subclass whose
 * server operations do nothing, so no request is ever made. Setup starts headless libGDX and
 * invokes the private findAccountClassFieldTypes before any diff is taken. It then builds two
 * fresh account snapshots from newAccountData and sets the sync fields. Each test changes the
 * stored and current snapshots and reads the map compareData returns, which is keyed by field name
 * and holds the current value.
 */
package com.jalbevio.commons.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalbevio.commons.HeadlessGdx;

import java.lang.reflect.Method;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robovm.pods.Callback1;

/**
 * A save sends only the account fields that changed since the last stored snapshot, by the rule
 * each field's @AccountDataComparison gives. The account class is the game's, from app-config.json.
 */
public class AccountDiffTest {

	/** The manager the backends extend, with the server calls left out. */
	static class ServerlessAccountManager extends AccountManager {
		/**
		 * These bodies are empty because only compareData is under test, so loading, saving,
		 * updating, Facebook registration and authentication do nothing here.
		 */
		@Override protected void loadDataExecute(Callback1<AbstractAccountData> done, Callback1<Throwable> error) { }
		@Override public void registerWithFacebook() { }
		@Override protected void saveDataExecute(AbstractAccountData data, Runnable done, Callback1<Throwable> error) { }
		@Override protected void updateDataExecute(Map<String, Object> diff, Runnable done, Callback1<Throwable> error) { }
		@Override public void authenticate() { }
	}

	/**
	 * The manager is built directly rather than through getInstance, so the field-type lookup that
	 * getInstance would make has to be invoked by hand in setup.
	 */
	private final AccountManager manager = new ServerlessAccountManager();
	private AbstractAccountData stored;
	private AbstractAccountData current;

	@Before
	public void desktopAccounts() throws Exception {
		HeadlessGdx.start();
		// getInstance() does this once for the configured account class
		Method find = AccountManager.class.getDeclaredMethod("findAccountClassFieldTypes");
		find.setAccessible(true);
		find.invoke(manager);
		// Both snapshots come from the same factory, and the first test asserts that their diff
		// starts out empty.
		stored = AbstractAccountData.newAccountData();
		current = AbstractAccountData.newAccountData();
		// With sync fields set, compareData returns a map of changes; the second test shows that
		// with none it returns null.
		manager.setSyncFields("name", "login", "randomSeed", "premium", "mail", "facebookId", "progress");
	}

	/**
	 * compareData is private and is called as compareData(stored, current).
	 */
	private Map<String, Object> diff() throws Exception {
		Method compare = AccountManager.class.getDeclaredMethod("compareData", AbstractAccountData.class, AbstractAccountData.class);
		compare.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<String, Object> diff = (Map<String, Object>) compare.invoke(manager, stored, current);
		return diff;
	}

	@Test
	public void changedFieldsAreSentByTheirComparisonRule() throws Exception {
		assertTrue("nothing changed", diff().isEmpty());

		current.name = "Ann";
		current.randomSeed = stored.randomSeed + 1;
		// Worked case: name and randomSeed change while purchases drops from 3 to 2, and the
		// expected diff holds only the two changed fields, so the lower count is left out.
		stored.purchases = 3;
		current.purchases = 2;
		Map<String, Object> diff = diff();
		assertEquals("Ann", diff.get("name"));
		assertEquals(stored.randomSeed + 1, diff.get("randomSeed"));
		assertEquals("a lower purchase count never reaches the server", 2, diff.size());

		// Raising purchases above the stored 3 puts it into the diff, with its current value of 4.
		current.purchases = 4;
		assertEquals(4, diff().get("purchases"));
	}

	@Test
	public void clearedFieldsAndMapKeys() throws Exception {
		// mail is set only in the stored snapshot, so it is cleared in current, while facebookId
		// is set only in current.
		stored.mail = "a@b.example";
		current.facebookId = "42";
		Map<String, Object> diff = diff();
		assertEquals("a cleared mail is not sent", null, diff.get("mail"));
		assertEquals("42", diff.get("facebookId"));

		// The cast passes null as the varargs array itself rather than as an array holding one
		// null.
		manager.setSyncFields((String[]) null);
		assertNull("without sync fields the whole account is saved", diff());
	}
}
