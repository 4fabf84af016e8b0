/*
 * Shows the hint icon with a price tag of a coin and the configured hint cost, and calls
 * GameScreen.useHint when the button changes. The icon repeats a cycle forever: a 30-second pause,
 * then a wobble of shrinking angles (−10°, 8°, −6°, 4°, −2°, 0°). The GameScreen is fetched from
 * ScreenManager when the button is built, so it must be available then. The price text is blanked
 * whenever the section is hidden, and refreshed on layout and language change.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.ImageButton;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.wordsnack.AppConfig;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

public class HintButton extends ImageButton {

    private PriceSection priceSection;

    public HintButton() {
        super("hint");
        priceSection = new PriceSection();
        addActor(priceSection);

        /* Shake action */
        getImage().addAction(Actions.forever(Actions.sequence(
                Actions.delay(30),
                Actions.rotateTo(-10, .15f, Interpolation.sine),
                Actions.rotateTo(8, .10f, Interpolation.sine),
                Actions.rotateTo(-6, .10f, Interpolation.sine),
                Actions.rotateTo(4, .10f, Interpolation.sine),
                Actions.rotateTo(-2, .10f, Interpolation.sine),
                Actions.rotateTo(0, .10f, Interpolation.sine)
        )));

        /* Add listener */
        final GameScreen gameController = ScreenManager.getInstance().getScreen(GameScreen.class);
        // Clicks fire a ChangeEvent, which spends a hint on the captured screen.
        addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameController.useHint();
            }
        });
    }

    @Override
    public void layout() {
        super.layout();

        // The origin is centred on each layout, once the size is known, so the wobble pivots
        // around the icon's middle.
        getImage().setOrigin(Align.center);

        /* Layout price section */
        priceSection.setSizeX(0.63f, 0.185f);
        // The tag is 63% wide and 18.5% high, with its bottom at 7.5% of the button's height.
        priceSection.setPositionX(0.5f, 0.075f, Align.bottom);
    }

    public Label getLabel() {
        return priceSection.price;
    }

    /**
     * Hides the price and stops the shake. Nothing here re-adds the shake afterwards.
     */
    public void optimizeForMarketing() {
        priceSection.setVisible(false);

        getImage().clearActions();
    }

    /**
     * PRICE SECTION
     */

    private static class PriceSection extends BaseWidgetGroup {

        private Image coin;
        private Label price;

        public PriceSection() {
            setBackground("hint-price-bg");

            coin = new Image("credits-icon");
            addActor(coin);

            price = new Label(Align.center);
            addActor(price);
        }

        @Override
        public void setVisible(boolean visible) {
            super.setVisible(visible);
            // The text follows visibility: the hint cost when shown, empty when hidden.
            price.setText(visible ? AppConfig.getInstance().getHintCost() : "");
        }

        @Override
        public void layout() {
            super.layout();

            coin.setSizeX(-1, 0.9f);
            coin.setPositionX(0.3f, 0.5f, Align.right);

            price.setSizeX(0.5f, 0.5f);
            price.setPositionX(0.6f, 0.5f, Align.center);

            // Reapplied here and on language change, so the text tracks the current cost.
            price.setText(isVisible() ? AppConfig.getInstance().getHintCost() : "");
        }

        @Override
        public void onLanguageChanged(Language language) {
            super.onLanguageChanged(language);
            price.setText(isVisible() ? AppConfig.getInstance().getHintCost() : "");
        }
    }
}
