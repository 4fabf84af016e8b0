/*
 * Footer bar that holds the hint and shuffle buttons; childrenOnly touch lets the buttons receive
 * input while the footer background does not, and each layout pass sizes both buttons to 68% of
 * the footer height and places them at opposite ends.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class GameFooter extends BaseWidgetGroup {
    private HintButton hintButton;
    private ShuffleButton shuffleButton;

    public GameFooter() {
        setBackground("footer-bg");
        setTouchable(Touchable.childrenOnly);

        hintButton = new HintButton();
        addActor(hintButton);

        shuffleButton = new ShuffleButton();
        addActor(shuffleButton);
    }

    @Override
    public void layout() {
        super.layout();

        hintButton.setSizeX(-1, 0.68f);
        hintButton.setPositionX(0f, 0.67f, 10);

        shuffleButton.setSizeX(-1, 0.68f);
        shuffleButton.setPositionX(1f, 0.67f, 18);
    }

    public HintButton getHintButton() {
        return hintButton;
    }
}
