/*
 * Draws a pill shape from the skin's "circle" and "fill" drawables. Both are looked up once when
 * the class loads, so the skin must contain them by then.
 */
package com.jalbevio.commons.graphics.drawables;

import com.jalbevio.commons.graphics.AppSkin;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class RoundedRectDrawable extends BaseDrawable {

    private static final Drawable CIRCLE_DRAWABLE = AppSkin.getInstance().getDrawable("circle");
    private static final Drawable FILL_DRAWABLE = AppSkin.getInstance().getDrawable("fill");

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        CIRCLE_DRAWABLE.draw(batch, x, y, height, height);
        // Example: width 100 and height 20 put caps of diameter 20 at x and x+80, and a fill from
        // x+10 spanning 80 that joins the cap centres.
        FILL_DRAWABLE.draw(batch, x + height / 2f, y, width - height, height);
        CIRCLE_DRAWABLE.draw(batch, x + width - height, y, height, height);
    }

    @Override
    public float getMinWidth() {
        return CIRCLE_DRAWABLE.getMinWidth();
    }

    @Override
    public float getMinHeight() {
        return CIRCLE_DRAWABLE.getMinHeight();
    }

}
