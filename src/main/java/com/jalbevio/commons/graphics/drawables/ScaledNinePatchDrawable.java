/*
 * Wraps a ScaledNinePatch as a scene2d drawable, forwarding both plain and transformed drawing to
 * the patch. It takes its minimum size and padding from the patch. The patch must be set before
 * any draw, because the no-argument constructor leaves it null.
 */
package com.jalbevio.commons.graphics.drawables;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

public class ScaledNinePatchDrawable extends BaseDrawable implements TransformDrawable {

    private ScaledNinePatch patch;

    public ScaledNinePatchDrawable() {
    }

    public ScaledNinePatchDrawable(ScaledNinePatch patch) {
        setPatch(patch);
    }

    /**
     * Shares the same patch instance, so setScale on either drawable affects both until one of
     * them receives a new patch.
     */
    public ScaledNinePatchDrawable(ScaledNinePatchDrawable drawable) {
        super(drawable);
        setPatch(drawable.patch);
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        patch.draw(batch, x, y, width, height);
    }

    @Override
    public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height,
                     float scaleX, float scaleY, float rotation) {
        patch.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
    }

    public void setPatch(ScaledNinePatch patch) {
        this.patch = patch;
        // Sizes and padding are read from the patch once, here. A null patch fails at this line.
        setMinWidth(patch.getTotalWidth());
        setMinHeight(patch.getTotalHeight());
        setTopHeight(patch.getPadTop());
        setRightWidth(patch.getPadRight());
        setBottomHeight(patch.getPadBottom());
        setLeftWidth(patch.getPadLeft());
    }

    public ScaledNinePatch getPatch() {
        return patch;
    }

    public void setScale(float scale) {
        patch.setScale(scale);
    }

    public float getScale() {
        return patch.getScale();
    }

    /**
     * Returns a new drawable holding a tinted ScaledNinePatch built from this one's patch, and
     * leaves this drawable unchanged.
     */
    public ScaledNinePatchDrawable tint(Color tint) {
        ScaledNinePatchDrawable reusableDrawable = new ScaledNinePatchDrawable(this);
        reusableDrawable.setPatch(new ScaledNinePatch(reusableDrawable.getPatch(), tint));
        return reusableDrawable;
    }

}
