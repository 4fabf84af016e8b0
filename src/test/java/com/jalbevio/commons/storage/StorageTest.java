/*
 * Checks two storage paths under a headless libGDX: a Storage subclass written with storeNow and
 * read back through a second SecurePreferences on the same file, and SecurePreferences keeping
 * account-prefixed values apart. Writes do not reach the file until HeadlessGdx.runPosted() runs
 * the work that storeNow and flush queued, so each test drains before it reads the file again. The
 * first test also scans every raw entry to show that neither the class-name key nor the stored
 * word appears as plain text.
 */
package com.jalbevio.commons.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.jalbevio.commons.HeadlessGdx;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StorageTest {

    /**
     * A minimal stored type whose two fields are what the round trip compares; it declares no
     * methods, so storeNow comes from Storage.
     */
    public static class Progress extends Storage<Progress> {
        int level;
        List<String> words = new ArrayList<>();
    }

    @BeforeClass
    public static void startGdx() throws Exception {
        HeadlessGdx.start();
    }

    @Test
    public void storedObjectIsReadBackFromTheEncryptedFile() {
        Progress progress = new Progress();
        progress.level = 7;
        progress.words.add("snack");
        progress.storeNow();
        HeadlessGdx.runPosted();

        // A fresh reader of the same file (the app's package name) decodes what was flushed.
        SecurePreferences reread = new SecurePreferences("com.jalbevio.wordsnack.prefs");
        // The stored entry is keyed by the class's full name, and StorageManager turns that string
        // back into a Progress.
        Progress loaded = StorageManager.getInstance().get(Progress.class, reread.getString(Progress.class.getName()));
        assertEquals(7, loaded.level);
        assertEquals("snack", loaded.words.get(0));
        // Neither keys nor values are stored in plain text.
        for (java.util.Map.Entry<String, ?> entry : reread.getPreferences().get().entrySet()) {
            assertFalse(entry.getKey().contains("Progress"));
            assertFalse(String.valueOf(entry.getValue()).contains("snack"));
        }
    }

    @Test
    public void accountPrefixKeepsEachAccountsValues() {
        SecurePreferences prefs = new SecurePreferences("account-test");
        prefs.setAccountId("alice");
        prefs.putInteger("credits", 10);
        prefs.setAccountId("bob");
        // A new account id sees none of the other account's prefixed keys, so the lookup comes
        // back null.
        assertNull(prefs.getString("credits"));
        prefs.putInteger("credits", 3);
        prefs.setAccountId("alice");
        // Switching back brings back the first account's 10, untouched by the 3 written under the
        // other id.
        assertEquals(10, (int) prefs.getInteger("credits", 0));
        // Values written without the prefix are shared by all accounts.
        prefs.putString("device", "phone", false);
        prefs.setAccountId("bob");
        assertEquals("phone", prefs.getString("device", null, false));
        prefs.flush();
        HeadlessGdx.runPosted();

        // The last account id is restored with the file.
        assertEquals(3, (int) new SecurePreferences("account-test").getInteger("credits", 0));
    }
}
