/*
 * Shows a grid of flag buttons, one for each supported language, and switches the app's language
 * when one is tapped. setup fills a table through populate and then adds a full-screen Foreground
 * overlay after it, so the overlay draws above the grid. A tap first fades the overlay in. While
 * the overlay covers the screen, it calls GraphicsLocalizer.changeLanguage. It then fades the
 * overlay out and hides the dialog through DialogManager. layout sizes the table and every button
 * on each pass and fixes the buttons' draw order.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Table;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.wordsnack.audio.GameAudioTrack;
import com.jalbevio.wordsnack.localization.GraphicsLocalizer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import java.util.Locale;

public class LanguageSelectDialog extends DefaultDialog {

    private Table container;
    private Array<LanguageButton> buttons;

    /**
     * Package-private overlay shared by every LanguageButton. Each click handler runs its fade and
     * language switch on this one actor, so it must exist before any tap, which setup ensures by
     * creating it right after the buttons.
     */
    Foreground foreground;

    /**
     * Starts fully transparent and untouchable, so it neither shows nor blocks taps until a button
     * fades it in. Its child image spins forever at one turn every 0.8 seconds as a loading
     * indicator.
     */
    static class Foreground extends BaseWidgetGroup {

        private Image loading;

        public Foreground() {
            setBackground("fill");
            setColor(new Color(974588671));
            setAlpha(0f);
            // Disabled touch keeps the overlay from swallowing input, even after a click has
            // brought it to the front.
            setTouchable(Touchable.disabled);

            loading = new Image("dialog-loading");
            addActor(loading);

            loading.addAction(Actions.forever(Actions.rotateBy(-360f, 0.8f)));
        }

        @Override
        public void layout() {
            super.layout();
            // Sizes the overlay from 1.5 times the screen width. If the resulting height is still
            // below 1.5 times the screen height, the height is raised to that value, so the
            // centred overlay overhangs the screen in both directions.
            setSizeX(Gdx.graphics.getWidth() * 1.5f, -1f);
            if (getHeight() < Gdx.graphics.getHeight() * 1.5f) {
                setSizeX(-1f, Gdx.graphics.getHeight() * 1.5f);
            }
            setPositionX(0.5f, 0.5f, 1);

            loading.setSizeX(0.05f, -1f);
            loading.setPositionX(0.5f, 0.5f, 1);
            loading.setOrigin(1);
        }
    }

    @Override
    protected void setup() {
        super.setup();

        buttons = new Array<>();

        container = new Table();
        container.defaults().expand();
        addActor(container);
        populate();

        // Added after the container, so by default it draws on top of every button.
        addActor(foreground = new Foreground());
    }

    private void populate() {

        // --- add all available languages to the container
        Array<Language> languages = new Array<>(CommonsConfig.getInstance().getSupportedLanguages());
        // The device's default locale decides which language is promoted in the list.
        Language language = Language.fromLocale(Locale.getDefault());

        // the device's language is shown second
        if(language != Language.EN && languages.contains(language, true)) {
            languages.removeValue(language, true);
            languages.insert(1, language);
        }

        for(int i=0; i<languages.size; i++) {
            Language l = languages.get(i);
            LanguageButton button = new LanguageButton(l);
            buttons.add(button);
            container.add(button);
            // Ends a row after every fifth button: i = 4, 9, 14 close rows of five, so 12
            // languages give rows of 5, 5 and 2.
            if(i > 0 && i % 5 == 4) {
                container.row();
            }
        }
    }

    @Override
    public void layout() {
        super.layout();
        container.setSizeX(0.9f, 0.81f);
        container.setPositionX(0.5f, 0.5f, 1);

        // Iterates from last to first and calls toFront each time, so button 0 ends up drawn last
        // and overlapping flags stack with earlier buttons on top.
        for(int i=buttons.size-1; i>=0; i--) {
            buttons.get(i).setSizeX(-1f, 0.14f);
            buttons.get(i).toFront();
        }
    }

    @Override
    String getTitleDrawable() {
        return null;
    }

    class LanguageButton extends BaseWidgetGroup {

        private Image flag;

        public LanguageButton(Language language) {
            setTouchable(Touchable.enabled);

            // The image name comes from the language's first country code only. For example, a
            // first code of "de" loads "flag-de".
            flag = new Image(String.format("flag-%s", language.getCountryCodes()[0]));
            addActor(flag);

            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    AudioManager.getInstance().playSound(GameAudioTrack.BUTTON);

                    // The order matters. The language changes only after the overlay has fully
                    // faded in, so relabelling happens under cover, and the dialog is hidden only
                    // after the overlay has faded back out.
                    foreground.addAction(Actions.sequence(
                            Actions.fadeIn(0.2f),
                            Actions.run(() -> GraphicsLocalizer.changeLanguage(language)),
                            Actions.fadeOut(0.2f),
                            Actions.run(() -> DialogManager.getInstance().hideDialog(LanguageSelectDialog.this))
                    ));
                    // Moves the overlay above every other child of the dialog, so the fade covers
                    // everything while the language changes.
                    foreground.toFront();
                }
            });
        }

        @Override
        public void layout() {
            super.layout();

            flag.setSizeX(-1f, 1.2f);
            flag.setPositionX(0.5f, 0.5f, 1);
        }

        /**
         * Width and height both delegate to the flag, so each button takes the flag's aspect
         * ratio.
         */
        @Override
        public float getAutoWidth(float height) {
            return flag.getAutoWidth(height);
        }

        @Override
        public float getAutoHeight(float width) {
            return flag.getAutoHeight(width);
        }
    }

}
