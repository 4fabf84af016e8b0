/*
 * Drives ScreenManager with an empty Game and a stub NavigationBar that records whether its back
 * button is shown. changeScreen makes Home current with no back button. pushScreen puts Shop on
 * top and shows the back button. BACK on Shop returns to Home and hides the button again. The
 * Game's screen follows the active screen at each step.
 */
package com.jalbevio.commons.screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalbevio.commons.HeadlessGdx;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Input.Keys;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScreenStackTest {

    public static class Home extends AbstractScreen {
        @Override
        public void setupStage() {
        }
    }

    public static class Shop extends AbstractScreen {
        @Override
        public void setupStage() {
        }
    }

    /**
     * Only the back-button state is recorded; show and hide do nothing.
     */
    static class Bar extends BaseWidgetGroup implements NavigationBar {
        boolean backButton;

        @Override
        public void show() {
        }

        @Override
        public void hide() {
        }

        @Override
        public void showBackButton() {
            backButton = true;
        }

        @Override
        public void hideBackButton() {
            backButton = false;
        }
    }

    @BeforeClass
    public static void startGdx() throws Exception {
        HeadlessGdx.start();
    }

    @Test
    public void pushedScreenIsLeftWithTheBackKey() {
        Game game = new Game() {
            @Override
            public void create() {
            }
        };
        Bar bar = new Bar();
        // The bar is installed before any screen change, so each change can update its back
        // button.
        Navigation.getInstance().setNavigationBar(bar);
        ScreenManager screens = ScreenManager.getInstance();
        screens.setScreenHandler(game);
        screens.registerScreens(Home.class, Shop.class);
        // With Transition.none, the assertions can read game.getScreen() straight after the call.
        Home home = screens.changeScreen(Home.class, Transition.none);
        assertSame(home, game.getScreen());
        assertFalse(bar.backButton);

        Shop shop = screens.pushScreen(Shop.class, Transition.none);
        assertSame(shop, game.getScreen());
        assertTrue(bar.backButton);

        // The key is sent to the screen itself, not through an input processor.
        shop.keyDown(Keys.BACK);
        assertSame(home, screens.getActiveScreen());
        assertSame(home, game.getScreen());
        assertFalse(bar.backButton);
    }
}
