package com.jalbevio.wordsnack.desktop;

import com.jalbevio.commons.CommonsConfig;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Desktop start: runs the game class named in app-config.json in a phone-shaped LWJGL3 window.
 */
public class DesktopLauncher {

    public static void main(String[] args) throws Exception {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle(CommonsConfig.getInstance().getAppName());
        config.setWindowedMode(480, 800);
        new Lwjgl3Application(CommonsConfig.getInstance().getGameClass().getDeclaredConstructor().newInstance(), config);
    }
}
