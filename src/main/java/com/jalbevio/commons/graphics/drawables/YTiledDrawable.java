/*
 * Fills a rectangle by stacking its region upward at the rectangle's width, keeping the region's
 * aspect ratio. The column is topped with a partial tile.
 */
package com.jalbevio.commons.graphics.drawables;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class YTiledDrawable extends TextureRegionDrawable {

    public YTiledDrawable() {

    }

    public YTiledDrawable(TextureRegion region) {
        super(region);
    }

    public YTiledDrawable(TextureRegionDrawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        TextureRegion region = getRegion();
        // Tile height is scaled to the target width: a 64x32 region drawn 128 wide gives tiles 64
        // high. With height 150, bounds is 22, and the two full tiles reach y+128.
        float sourceImageSize = width / region.getRegionWidth() * region.getRegionHeight();
        float bounds = height % sourceImageSize;
        float endY = y + height - bounds;

        while (y < endY) {
            batch.draw(region, x, y, width, sourceImageSize);
            y += sourceImageSize;
        }

        // Draw the remaining partial tile with clipped texture coordinates
        if (bounds > 0) {
            Texture texture = region.getTexture();
            float percent = (bounds / sourceImageSize);
            // curTop holds a span of V: the fraction bounds/sourceImageSize of the region's V
            // range, 0.34375 in the example.
            float curTop = (region.getV2() - region.getV()) * percent;
            float curLeft = region.getU();
            float curBottom = region.getV2() - curTop;
            float curRight = region.getU2();
            // Takes V from v2 back by that span, so the partial tile shows the slice of the image
            // that sits at the bottom of each full tile.
            batch.draw(texture, x, y, width, bounds, curLeft, region.getV2(), curRight, curBottom);
        }
    }

}
