/*
 * Share button that carries its own localized caption and, when pressed, shares a screenshot
 * through SocialManager with a help message built from the current level, then plays the button
 * sound. The level lives in a field that setLevel writes and the click handler reads at press
 * time, so it must be set before the press. The caption text is refreshed by onLanguageChanged and
 * setVisible, while hideText blanks and hides it.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.Button;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.wordsnack.audio.GameAudioTrack;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.social.SocialManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import org.robovm.pods.mobile.SocialNetwork;

public class AskFriendsButton extends Button {

    /**
     * Starts at 1 until setLevel is called, and is passed as the argument of the share.help text.
     */
    int level = 1;
    private Label label;

    public AskFriendsButton() {
        super("share");

        label = new Label(1, new Color(0xF2EDD9FF));
        addActor(label);
        label.setWrap(true);
        label.setShadowStyle(new Label.ShadowStyle(new Color(170), 0, -0.1f));
        // Touches pass through the caption to the button, so pressing on the text still fires the
        // change listener.
        label.setTouchable(Touchable.disabled);

        addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SocialManager.getInstance().shareScreenshot(SocialNetwork.Other, L.loc("share.help", level), false, result -> {});
                AudioManager.getInstance().playSound(GameAudioTrack.BUTTON);
            }
        });
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void hideText() {
        label.setText("");
        label.setVisible(false);
    }

    @Override
    public void layout() {
        super.layout();
        label.setSizeX(1, 0.45f);
        label.setLineHeight(0.6f);
        label.setFontLineHeight(getHeight() * 0.5f);
        label.setPositionX(0.5f, - 0.05f, 1);
    }

    @Override
    public void onLanguageChanged(Language language) {
        super.onLanguageChanged(language);
        label.setText(L.locU("game.ask_friends"));
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // The caption is emptied when the button is hidden and reloaded from the current locale
        // when it is shown.
        label.setText(visible ? L.locU("game.ask_friends") : "");
    }

    public Label getLabel() {
        return label;
    }
}
