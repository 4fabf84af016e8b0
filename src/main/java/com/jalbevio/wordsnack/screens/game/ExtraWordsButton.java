/*
 * Extra-words button for the game screen: an image button with a localized caption and a speech
 * bubble layered over it, which opens the status bar's extra-words overlay when pressed. Its
 * visibility follows ExtraWords.isAvailable for the current language, and setVisible also fills or
 * clears the caption. Callers drive separate animations: shake nudges the whole group sideways,
 * showBubble pairs a shake with the bubble's pop-in and fade, and start/endRewardAnimation switch
 * a looping pulse and wobble on the inner button on and off. Its preferred size comes from the
 * image button.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.ImageButton;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.wordsnack.audio.GameAudioTrack;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.scene.StatusBar;
import com.jalbevio.wordsnack.status.ExtraWords;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class ExtraWordsButton extends BaseWidgetGroup {

    private ImageButton button;
    private Label label;
    private Bubble bubble;

    public ExtraWordsButton() {
        button = new ImageButton("extra-words");
        addActor(button);

        label = new Label(1, new Color(0xF2EDD9FF));
        addActor(label);
        label.setWrap(true);
        label.setShadowStyle(new Label.ShadowStyle(new Color(170), 0, -0.1f));
        label.setTouchable(Touchable.disabled);

        bubble = new Bubble();
        addActor(bubble);

        // Registered on the group, so it receives the change event that bubbles up from the inner
        // image button.
        addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ((StatusBar)Navigation.getInstance().getNavigationBar()).getExtraWordsOverlay().show();
                AudioManager.getInstance().playSound(GameAudioTrack.BUTTON);
            }
        });
    }

    public void shake() {
        float distance = getHeight() * 0.3f;
        // The offsets are -0.3, +0.55, -0.45, +0.3, -0.15 and +0.05 of distance, which sum to
        // zero, so the group ends where it started after 0.6 s. With a height of 100 the distance
        // is 30 and the first step moves 9 left. A second call runs alongside the first, and each
        // still nets to zero.
        addAction(Actions.sequence(
                Actions.moveBy(-distance * 0.3f, 0, 0.1f, Interpolation.sine),
                Actions.moveBy(+distance * 0.55f, 0, 0.1f, Interpolation.sine),
                Actions.moveBy(-distance * 0.45f, 0, 0.1f, Interpolation.sine),
                Actions.moveBy(+distance * 0.3f, 0, 0.1f, Interpolation.sine),
                Actions.moveBy(-distance * 0.15f, 0, 0.1f, Interpolation.sine),
                Actions.moveBy(+distance * 0.05f, 0, 0.1f, Interpolation.sine)
        ));
    }

    public void showBubble() {
        shake();
        bubble.show();
    }

    public void startRewardAnimation() {
        // Transform must be on for the scale action to render. Clearing actions and resetting
        // alpha and scale first keeps repeated calls from stacking loops or starting from a
        // mid-animation value.
        button.setTransform(true);
        button.clearActions();
        button.setAlpha(1);
        button.setScale(1);
        button.addAction(Actions.forever(Actions.sequence(
                Actions.scaleTo(1.1f, 1.1f, 0.7f, Interpolation.sine), Actions.scaleTo(1, 1, 0.7f, Interpolation.sine)
        )));

        button.getImage().clearActions();
        button.getImage().setRotation(0);
        // Each cycle waits 1 s, then swings through shrinking angles back to 0 over 0.65 s, so
        // every loop starts and ends upright.
        button.getImage().addAction(Actions.forever(Actions.sequence(
                Actions.delay(1),
                Actions.rotateTo(-10, 0.15f, Interpolation.sine), Actions.rotateTo(8, 0.1f, Interpolation.sine),
                Actions.rotateTo(-6, 0.1f, Interpolation.sine), Actions.rotateTo(4, 0.1f, Interpolation.sine),
                Actions.rotateTo(-2, 0.1f, Interpolation.sine), Actions.rotateTo(0, 0.1f, Interpolation.sine)
        )));
    }

    public void endRewardAnimation() {
        button.clearActions();
        // Transform is switched off only after the scale loop is cleared, and the scale is put
        // back to 1 so the button draws at normal size.
        button.setTransform(false);
        button.setAlpha(1);
        button.setScale(1);

        button.getImage().clearActions();
        button.getImage().setRotation(0);
    }

    @Override
    public void layout() {
        super.layout();
        button.setSizeX(1, 1);
        // Centre origins make the pulse scale and the wobble rotate about the middle of the button
        // and its image.
        button.setOrigin(1);
        button.getImage().setOrigin(1);

        label.setSizeX(1, 0.45f);
        label.setLineHeight(0.6f);
        label.setFontLineHeight(getHeight() * 0.5f);
        label.setPositionX(0.5f, - 0.05f, 1);

        bubble.setSizeX(1.4f, -1);
        bubble.setPositionX(0.6f, 0.9f, 4);
        // The pop-in scale grows from this point, 40% along the bubble's bottom edge.
        bubble.setOrigin(bubble.getWidth() * 0.4f, 0);
    }

    @Override
    public void onLanguageChanged(Language language) {
        super.onLanguageChanged(language);
        // Hides the whole group when extra words are not available for the new language.
        setVisible(ExtraWords.isAvailable(language));
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        label.setText(visible ? L.locU("status.extra") : "");
    }

    @Override
    public float getAutoHeight(float width) {
        // The group reports the image button's size, so the caption and bubble do not affect how
        // it is laid out.
        return button.getAutoHeight(width);
    }

    @Override
    public float getAutoWidth(float width) {
        return button.getAutoWidth(width);
    }

    public Label getLabel() {
        return label;
    }

    /**
     * Speech bubble that starts hidden and ignores touches, so it never blocks the button beneath
     * it.
     */
    private static class Bubble extends BaseWidgetGroup {

        private Label text;

        public Bubble() {
            setBackground("bubble");
            setTransform(true);
            setTouchable(Touchable.disabled);
            setVisible(false);

            text = new Label(null, 1, Color.BLACK, "letter");
            addActor(text);
            text.setWrap(true);
        }

        @Override
        public void layout() {
            super.layout();
            text.setSizeX(0.85f, 0.7f);
            text.setLineHeight(0.5f);
            text.setPositionX(0.505f, 0.62f, 1);
        }

        @Override
        public void onLanguageChanged(Language language) {
            super.onLanguageChanged(language);
            text.setText(L.locU("notification.game.extra_word.bubble"));
        }

        public void show() {
            // If a previous show is still running, the bubble restarts at full scale instead of
            // popping from 0. Otherwise it grows from 0 over 0.1 s. It then holds for 2 s and
            // fades out over 0.5 s, and afterwards stays visible at alpha 0.
            setScale(hasActions() ? 1 : 0);
            clearActions();
            setVisible(true);
            setAlpha(1);
            addAction(Actions.sequence(
                    Actions.scaleTo(1, 1, 0.1f),
                    Actions.delay(2),
                    Actions.fadeOut(0.5f)
            ));
        }
    }
}
