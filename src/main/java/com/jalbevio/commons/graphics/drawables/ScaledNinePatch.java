package com.jalbevio.commons.graphics.drawables;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A nine-patch whose borders are drawn at a scale (for example to follow the screen height), while
 * the patch still fills the whole box it is drawn in. Sizes and paddings stay unscaled.
 */
public class ScaledNinePatch extends NinePatch {
    private float scale = 1;

    public ScaledNinePatch(TextureRegion region, int left, int right, int top, int bottom) {
        super(region, left, right, top, bottom);
    }

    public ScaledNinePatch(TextureRegion region) {
        super(region);
    }

    public ScaledNinePatch(ScaledNinePatch patch, Color color) {
        super(patch, color);
        scale = patch.scale;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        // The box is laid out at 1/scale and drawn scaled up, so only the borders grow.
        super.draw(batch, x, y, 0, 0, width / scale, height / scale, scale, scale, 0);
    }

    @Override
    public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height,
                     float scaleX, float scaleY, float rotation) {
        // Sizes and origin shrink by 1/scale while the draw scale grows by scale, so the box and
        // rotation point stay put and only the borders grow. Width 200 at scale 2 is laid out at
        // 100 and drawn at 2x, back to 200.
        super.draw(batch, x, y, originX / scale, originY / scale, width / scale, height / scale, scaleX * scale,
                scaleY * scale, rotation);
    }

    public void setScale(float scale) {
        // Must not be 0; both draws divide by it.
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }
}
