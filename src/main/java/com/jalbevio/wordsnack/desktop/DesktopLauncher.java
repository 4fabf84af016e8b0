package com.jalbevio.wordsnack.desktop;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.ScreenSize;
import com.jalbevio.wordsnack.WordGame;
import com.jalbevio.wordsnack.util.PurchaseVerificationTester;
import com.jalbevio.wordsnack.util.ScreenshotMaker;
import com.jalbevio.wordsnack.util.VideoPreparer;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowAdapter;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;

import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

/**
 * Desktop start: runs the game class named in app-config.json in a phone-shaped LWJGL3 window.
 * Arguments start a developer tool once the game has started: {@code screenshots <language code>
 * <ScreenSize constant>}, {@code video <language code>} or {@code verify-purchase}.
 */
public class DesktopLauncher {

    /** A setting that answers every text prompt (coupon entry) instead of the desktop dialog. */
    public static final String TEXT_INPUT_PROPERTY = "desktop.textInput";

    /**
     * The screenshots tool needs a language code and a ScreenSize constant name after its keyword,
     * and video needs a language code. Any other first argument starts the game alone.
     */
    public static void main(String[] args) throws Exception {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle(CommonsConfig.getInstance().getAppName());
        config.setWindowedMode(480, 800);
        Runnable tool = null;
        if (args.length > 0 && args[0].equals("screenshots")) {
            ScreenSize size = ScreenSize.valueOf(args[2]);
            config.setWindowedMode(size.width, size.height);
            tool = () -> new ScreenshotMaker().make(Language.fromLanguageCode(args[1]), size);
        } else if (args.length > 0 && args[0].equals("video")) {
            tool = () -> VideoPreparer.prepare(Language.fromLanguageCode(args[1]));
        } else if (args.length > 0 && args[0].equals("verify-purchase")) {
            tool = PurchaseVerificationTester::testAndroidVerification;
        }
        // tool is assigned more than once, so the anonymous game class captures this final copy.
        Runnable startedTool = tool;
        // Without a tool, the configured game class is built through its no-argument constructor.
        // With a tool, a plain WordGame runs, whatever class is configured.
        ApplicationListener game = tool == null ? CommonsConfig.getInstance().getGameClass().getDeclaredConstructor().newInstance()
                : new WordGame() {
                    @Override
                    public void start() {
                        super.start();
                        startedTool.run();
                    }
                };
        // The game writes its saves from pause() through posted runnables, which libGDX's desktop no
        // longer runs once its loop has ended: a closed window ends the loop by exit(), and what is
        // posted after the loop runs at once.
        config.setWindowListener(new Lwjgl3WindowAdapter() {
            @Override
            public boolean closeRequested() {
                Gdx.app.exit();
                // False keeps the window open for now; exit() ends the loop so the game can pause
                // first.
                return false;
            }
        });
        new Lwjgl3Application(game, config) {
            // Volatile because postRunnable is also called from the text-input thread.
            private volatile boolean loopEnded;

            @Override
            protected void loop() {
                super.loop();
                loopEnded = true;
            }

            @Override
            public void postRunnable(Runnable runnable) {
                if (loopEnded) runnable.run();
                else super.postRunnable(runnable);
            }

            @Override
            public Lwjgl3Input createInput(Lwjgl3Window window) {
                return new DefaultLwjgl3Input(window) {
                    // libGDX's desktop input cancels every text prompt; this one asks in a desktop dialog.
                    @Override
                    public void getTextInput(TextInputListener listener, String title, String text, String hint, OnscreenKeyboardType type) {
                        // The dialog waits on its own thread so the render loop keeps running. The
                        // answer is handed back through postRunnable.
                        new Thread(() -> {
                            String answer = System.getProperty(TEXT_INPUT_PROPERTY);
                            if (answer == null && !GraphicsEnvironment.isHeadless()) answer = JOptionPane.showInputDialog(title, text);
                            String input = answer;
                            Gdx.app.postRunnable(() -> {
                                // Null cancels the prompt; it comes from a cancelled dialog or a
                                // headless run without the property. An empty answer is passed on
                                // as input.
                                if (input == null) listener.canceled();
                                else listener.input(input);
                            });
                        }).start();
                    }
                };
            }
        };
        // The game has exited and its saves are written; the billing code's timer threads would keep the JVM alive.
        System.exit(0);
    }
}
