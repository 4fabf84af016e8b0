/*
 * A button with the "shuffle" style that asks the game screen, looked up once at construction, to
 * shuffle the letters each time the button fires a change event.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.scene.Button;
import com.jalbevio.commons.screens.ScreenManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class ShuffleButton extends Button {

    public ShuffleButton() {
        super("shuffle");

        final GameScreen gameController = ScreenManager.getInstance().getScreen(GameScreen.class);
        addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                gameController.shuffleLetters();
            }
        });
    }
}
