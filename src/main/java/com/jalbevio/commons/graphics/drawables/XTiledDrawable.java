/*
 * Fills a rectangle by repeating its region horizontally at the rectangle's height, keeping the
 * region's aspect ratio. The row ends with a partial tile cut from the left side of the region.
 */
package com.jalbevio.commons.graphics.drawables;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class XTiledDrawable extends TextureRegionDrawable {

    public XTiledDrawable() {

    }

    public XTiledDrawable(TextureRegion region) {
        super(region);
    }

    public XTiledDrawable(TextureRegionDrawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        TextureRegion region = getRegion();
        // Tile width is scaled to the target height: a 32x64 region drawn 128 high gives tiles 64
        // wide. With width 150, bounds is 22, so the two full tiles stop at x+128.
        float sourceImageSize = height / region.getRegionHeight() * region.getRegionWidth();
        float bounds = width % sourceImageSize;
        float endX = x + width - bounds;

        while (x < endX) {
            batch.draw(region, x, y, sourceImageSize, height);
            x += sourceImageSize;
        }

        // Draw the remaining partial tile with clipped texture coordinates
        if (bounds > 0) {
            Texture texture = region.getTexture();
            float curLeft = region.getU();
            // Keeps the left fraction of the U range, 22/64 of it in the example. V is passed as
            // v2 then v to match the orientation batch.draw uses for whole regions.
            float curRight = curLeft + (region.getU2() - curLeft) * (bounds / sourceImageSize);
            float curTop = region.getV2();
            float curBottom = region.getV();
            batch.draw(texture, x, y, bounds, height, curLeft, curTop, curRight, curBottom);
        }
    }

}
