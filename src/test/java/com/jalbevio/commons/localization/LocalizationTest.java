/*
 * Writes a base bundle text.properties and a Dutch file with only app.name into a temp directory,
 * points the Localization singleton at it, and switches languages. It checks that a {key}
 * reference expands with the current language's value and that {0} takes an argument. It also
 * checks that a key missing from the Dutch file falls back to the base bundle and that an unknown
 * key gives an empty string.
 */
package com.jalbevio.commons.localization;

import static org.junit.Assert.assertEquals;

import com.jalbevio.commons.HeadlessGdx;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.file.Files;

public class LocalizationTest {

    @BeforeClass
    public static void startGdx() throws Exception {
        HeadlessGdx.start();
    }

    @Test
    public void missingKeysFallBackToTheBaseBundleAndKeyReferencesExpand() throws Exception {
        FileHandle dir = Gdx.files.absolute(Files.createTempDirectory("loc").toString());
        dir.child("text.properties").writeString("app.name=Word Game\nwelcome=Welcome to {app.name}!\nbye=Bye\nscore=Score: {0}\n", false, "UTF-8");
        dir.child("text_nl.properties").writeString("app.name=Woordspel\n", false, "UTF-8");
        Localization localization = Localization.getInstance();
        localization.setLanguage(Language.EN);
        // setup takes the bundle's base handle text without a suffix, and the Dutch file beside it
        // is named text_nl.
        localization.setup(dir.child("text"));

        assertEquals("Welcome to Word Game!", localization.get("welcome"));
        // {0} is filled with the argument 5.
        assertEquals("Score: 5", localization.get("score", 5));

        localization.setLanguage(Language.NL);
        // The base bundle's text takes the Dutch value of the key it names.
        assertEquals("Welcome to Woordspel!", localization.get("welcome"));
        assertEquals("Bye", localization.get("bye"));
        // An unknown key gives an empty string, not the key or null.
        assertEquals("", localization.get("missing"));
        // English is restored because the singleton is shared with other tests.
        localization.setLanguage(Language.EN);
    }
}
