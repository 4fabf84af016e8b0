/*
 * A slot for one letter of a word. It shows a background image and an initially hidden star, and
 * never accepts touches. showStar pops the star in at full size right away, while hideStar stops
 * any running star animation, shrinks it to zero and then hides it.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.actions.Actions;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class LetterPosition extends BaseWidgetGroup {
    public final static Drawable DRAWABLE = AppSkin.getInstance().getDrawable("letter-box");

    private Image star;

    public LetterPosition() {
        setBackground(DRAWABLE);
        setTouchable(Touchable.disabled);

        star = new Image("star-icon");
        addActor(star);
        star.setVisible(false);
    }

    public void showStar() {
        star.setVisible(true);
        star.setScale(1);
    }

    public void hideStar() {
        star.clearActions();
        star.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.3f, Interpolation.swingIn), Actions.visible(false)));
    }

    @Override
    public void layout() {
        super.layout();
        star.setSizeX(0.78f, -1);
        star.setPositionX(0.5f, 0.47f, Align.center);
        // Centering the origin makes the hideStar scale-down shrink the star about its middle.
        star.setOrigin(Align.center);
    }

    @Override
    public void reset() {
        super.reset();
        // Restores the non-touchable state and hidden star in case either was changed while in
        // use.
        setTouchable(Touchable.disabled);
        star.setVisible(false);
    }
}
