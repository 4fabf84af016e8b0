/*
 * Sets up ScreenManager with a Game that does nothing and an empty Board screen as the active
 * screen. It then registers two dialogs with DialogManager and drives them through keyDown(BACK),
 * showDialog and hideDialog. Settings keeps the default back-key behaviour, while Purchase refuses
 * to be hidden by the key. The test checks which dialog stays shown after each step, ending with
 * none shown.
 */
package com.jalbevio.commons.scene.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalbevio.commons.HeadlessGdx;
import com.jalbevio.commons.screens.AbstractScreen;
import com.jalbevio.commons.screens.ScreenManager;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Input.Keys;

import org.junit.BeforeClass;
import org.junit.Test;

public class DialogStackTest {

    public static class Board extends AbstractScreen {
        @Override
        public void setupStage() {
        }
    }

    public static class Settings extends Dialog {
        @Override
        protected void setup() {
        }

        @Override
        public String getTitle() {
            return "settings";
        }
    }

    public static class Purchase extends Dialog {
        @Override
        protected void setup() {
        }

        @Override
        public String getTitle() {
            return "purchase";
        }

        /**
         * Returning false keeps BACK from hiding this dialog.
         */
        @Override
        protected boolean canHideByKey() {
            return false;
        }
    }

    @BeforeClass
    public static void startGdx() throws Exception {
        HeadlessGdx.start();
    }

    @Test
    public void backKeyClosesTheTopDialogWhenItAllows() {
        ScreenManager screens = ScreenManager.getInstance();
        screens.setScreenHandler(new Game() {
            @Override
            public void create() {
            }
        });
        screens.registerScreen(Board.class);
        // Board is made the active screen before any dialog is shown.
        screens.setActiveScreen(Board.class);
        DialogManager dialogs = DialogManager.getInstance();
        dialogs.registerDialogs(Settings.class, Purchase.class);

        Settings settings = dialogs.showDialog(Settings.class);
        Purchase purchase = dialogs.showDialog(Purchase.class);
        // Purchase is on top and refuses the key, so it stays shown.
        dialogs.keyDown(Keys.BACK);
        assertTrue(purchase.isShown());

        // Showing an open dialog again brings it to the top instead of stacking it twice.
        dialogs.showDialog(Settings.class);
        dialogs.keyDown(Keys.BACK);
        assertFalse(settings.isShown());
        assertTrue(purchase.isShown());

        // hideDialog closes Purchase even though it refuses the back key.
        dialogs.hideDialog();
        assertFalse(purchase.isShown());
        assertFalse(dialogs.isDialogShown());
    }
}
