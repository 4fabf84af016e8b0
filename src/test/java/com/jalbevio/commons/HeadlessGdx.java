package com.jalbevio.commons;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.scene.Button;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.dialogs.Dialog;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;

/**
 * Test support: one headless libGDX application per test run, with preferences in a temporary
 * folder, a GL that accepts every call (shaders report success) and a minimal skin: a default
 * font and label style, plain drawables and the button and dialog styles the framework asks for.
 */
public final class HeadlessGdx {
    /**
     * The application and skin are global, so they are built once per JVM.
     */
    private static boolean started;

    private HeadlessGdx() {
    }

    /**
     * Synchronized and repeatable, so every test class can call it before its tests.
     */
    public static synchronized void start() throws Exception {
        if (started) return;
        started = true;
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // Preferences live under the user's home (external files, fixed when the backend starts);
        // a temporary one keeps runs apart. The real one is restored for other tests.
        String home = System.getProperty("user.home");
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        // No render loop: everything runs on the test's thread.
        config.updatesPerSecond = -1;
        new HeadlessApplication(new ApplicationAdapter() {
        }, config);
        // Restored only after the backend is built, since the preferences path is fixed by then.
        System.setProperty("user.home", home);
        // Replaces the GL the backend set, so textures and the font can be made without a display.
        Gdx.gl = Gdx.gl20 = gl();
        setupSkin();
    }

    /** A GL that accepts every call; shaders report success. */
    public static GL20 gl() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, method, args) -> {
            // Compile and link status queries answer "done".
            if (args != null && args.length == 3 && args[2] instanceof IntBuffer) ((IntBuffer) args[2]).put(0, 1);
            Class<?> type = method.getReturnType();
            // Other queries get false, 1, an empty string or null; 1 makes generated ids and
            // counts non-zero.
            if (type == boolean.class) return false;
            if (type == int.class) return 1;
            if (type == String.class) return "";
            return null;
        });
    }

    /** Runs what was posted to the application's thread. */
    public static void runPosted() {
        ((HeadlessApplication) Gdx.app).executeRunnables();
    }

    private static void setupSkin() {
        AppSkin skin = AppSkin.getInstance();
        // The label style below refers to the font by this key.
        skin.add("default-font", new BitmapFont(), BitmapFont.class);
        skin.add("default", new Label.LabelStyle("default-font", null), Label.LabelStyle.class);
        // One blank 4x4 pixmap serves as every drawable; no pixels reach a display.
        Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
        Drawable plain = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
        for (String name : new String[]{"dialog-bg", "dialog-shadow", "dialog-loading"}) skin.add(name, plain, Drawable.class);
        skin.add("default", new Button.ButtonStyle(plain, plain, null), Button.ButtonStyle.class);
        skin.add("close", new Button.ButtonStyle(plain, plain, null), Button.ButtonStyle.class);
        Dialog.DialogStyle dialogStyle = new Dialog.DialogStyle();
        // No render loop runs, so dialogs must not wait on an animation.
        dialogStyle.animation = "none";
        skin.add("default", dialogStyle, Dialog.DialogStyle.class);
    }
}
