package com.jalbevio.wordsnack.desktop;

import com.jalbevio.commons.screens.AbstractScreen;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.screens.game.Letter;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

/**
 * Runs the desktop start in this process, taps Play on the start screen through the game's input
 * processor and prints the level screen's state once level 1 is on the board and the wheel.
 */
public class DesktopStartProbe {

    private static long startScreenShownAt;

    public static void main(String[] args) throws Exception {
        Thread watcher = new Thread(() -> {
            long end = System.currentTimeMillis() + 90_000;
            while (System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    return;
                }
                if (Gdx.app != null) Gdx.app.postRunnable(DesktopStartProbe::check);
            }
            System.out.println("TIMEOUT");
            System.exit(2);
        });
        watcher.setDaemon(true);
        watcher.start();
        DesktopLauncher.main(args);
    }

    private static void check() {
        AbstractScreen screen = ScreenManager.getInstance().getActiveScreen();
        if (screen instanceof StartScreen) {
            // The Play button rests at 30 % of the height once its fade-in is over.
            if (startScreenShownAt == 0) startScreenShownAt = System.currentTimeMillis();
            if (System.currentTimeMillis() - startScreenShownAt > 2000) {
                int x = Gdx.graphics.getWidth() / 2, y = (int) (Gdx.graphics.getHeight() * 0.7f);
                Gdx.input.getInputProcessor().touchDown(x, y, 0, Input.Buttons.LEFT);
                Gdx.input.getInputProcessor().touchUp(x, y, 0, Input.Buttons.LEFT);
                startScreenShownAt = Long.MAX_VALUE / 2;
            }
        } else if (screen instanceof GameScreen) {
            GameScreen game = (GameScreen) screen;
            StringBuilder wheel = new StringBuilder();
            for (Letter letter : game.getLetterBox().getLetters()) wheel.append(letter.getCharacter());
            if (game.getGameBoard().getWordCount() > 0 && wheel.length() > 0) {
                System.out.println("LEVEL_SCREEN level=" + PlayerStatus.getInstance().getLevelProgress().level()
                        + " words=" + game.getGameBoard().getWordCount() + " wheel=" + wheel);
                System.exit(0);
            }
        }
    }
}
