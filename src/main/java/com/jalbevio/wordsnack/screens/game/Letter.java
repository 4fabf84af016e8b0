package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.actions.Actions;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class Letter extends BaseWidgetGroup {
    public final static Drawable DRAWABLE_FIXED = AppSkin.getInstance().getDrawable("letter-fixed");
    public final static Drawable DRAWABLE_LARGE = AppSkin.getInstance().getDrawable("letter-large");
    private final static TextureRegion SHADOW = AppSkin.getInstance().getRegion("letter-shadow");
    private final static float SMALLER_HIT_RANGE = 0.09f;
    private final static Color LABEL_COLOR = new Color(806684415);
    private final static Label.ShadowStyle LABEL_SHADOW_STYLE = new Label.ShadowStyle(new Color(-524982017), 0, -0.025f);
    private boolean selected;
    private boolean fixed;
    private char character;
    private Label label;
    private Sprite shadow;

    public Letter(boolean fixed) {
        setFixed(fixed);
        setBackground(fixed ? DRAWABLE_FIXED : DRAWABLE_LARGE);
        label = new Label(null, 1, LABEL_COLOR, "letter");
        addActor(label);
        label.setTouchable(Touchable.disabled);
        label.setShadowStyle(LABEL_SHADOW_STYLE);
        if (!fixed) {
            shadow = new Sprite(SHADOW);
        }
    }

    public void setSelected(boolean selected, boolean failed) {
        if (isSelected() != selected) {
            this.selected = selected;
            if (selected) {
                animateSelect();
            } else if (failed) {
                animateFail();
            } else {
                animateDeselect();
            }
        }
    }

    private void animateSelect() {
        addAction(Actions.sequence(Actions.scaleTo(1.1800001f, 1.1800001f, SMALLER_HIT_RANGE, Interpolation.sine), Actions.scaleTo(1.1f, 1.1f, SMALLER_HIT_RANGE, Interpolation.sine)));
    }

    private void animateFail() {
        addAction(Actions.parallel(Actions.scaleTo(1, 1, SMALLER_HIT_RANGE, Interpolation.sine), Actions.sequence(Actions.rotateBy(-6, 1 / 14f, Interpolation.sine), Actions.rotateBy(11, 1 / 14f, Interpolation.sine), Actions.rotateBy(-9, 1 / 14f, Interpolation.sine),
                                                                                                        Actions.rotateBy(7, 1 / 14f, Interpolation.sine), Actions.rotateBy(-3, 1 / 14f, Interpolation.swingOut))));
    }

    private void animateDeselect() {
        addAction(Actions.sequence(Actions.scaleTo(0.92f, 0.92f, SMALLER_HIT_RANGE, Interpolation.sine), Actions.scaleTo(1, 1, SMALLER_HIT_RANGE, Interpolation.sine)));
    }

    public void setDefaultDesign() {
        setAlpha(1);
    }

    public void setHintDesign() {
        setAlpha(0.65f);
    }

    public void animateCompletion(float delay, final Runnable runnable) {
        setDefaultDesign();
        setTransform(true);
        setScale(0);
        setVisible(true);
        SequenceAction action = Actions.sequence(Actions.delay(delay), Actions.scaleTo(1, 1, 0.4f, Interpolation.swingOut), Actions.transform(false));
        if (runnable != null) {
            action.addAction(Actions.run(runnable));
        }
        addAction(action);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        float pad = isSelected() ? SMALLER_HIT_RANGE * 2 : SMALLER_HIT_RANGE;
        boolean shouldHit = x >= getWidth() * pad && x < getWidth() * (1 - pad) && y >= getHeight() * pad && y < getHeight() * (1 - pad);
        return shouldHit ? this : null;
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        if (!fixed) {
            shadow.draw(batch, parentAlpha);
        }
        super.drawBackground(batch, parentAlpha, x, y);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        label.setSizeX(0.90f, 0.54f);
        label.setPositionX(0.5f, 0.54f, Align.center);
    }

    @Override
    public void layout() {
        super.layout();
        label.setSizeX(0.90f, 0.54f);
        label.setPositionX(0.5f, 0.54f, Align.center);
        if (shadow != null) {
            float shadowScale = 1.35f;
            float shadowWidth = getWidth() * shadowScale;
            float shadowHeight = getHeight() * shadowScale;
            shadow.setBounds((getWidth() - shadowWidth) / 2, -shadowHeight * 0.16f, shadowWidth, shadowHeight);
        }
    }

    @Override
    public void reset() {
        super.reset();
        character = '\u0000';
        label.setText("");
        selected = false;
        setDefaultDesign();
    }

    private void setFixed(boolean fixed) {
        this.fixed = fixed;
        setTouchable(fixed ? Touchable.disabled : Touchable.enabled);
        setTransform(!fixed);
    }

    protected void setCharacter(char character) {
        this.character = Character.toUpperCase(character);
        label.setText(this.character);
    }

    public char getCharacter() {
        return character;
    }

    public boolean isFixed() {
        return fixed;
    }

    public boolean isSelected() {
        return selected;
    }

    public Label getLabel() {
        return label;
    }
}
