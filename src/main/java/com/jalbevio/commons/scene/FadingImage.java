/*
 * Cross-fades an image to a new drawable by drawing the new one over the current one with rising
 * alpha, then swapping it in. fadeTo only records the target, duration and delay; the fade
 * advances inside draw using the frame delta time, so it progresses only while the actor is drawn.
 */
package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

public class FadingImage extends Image {
    private Drawable fading;
    private float duration,delay,time;

    
    public void fadeTo(String drawableName) {
        fadeTo(AppSkin.getInstance().getDrawable(drawableName), 0.5f);
    }
    
    public void fadeTo(String drawableName, float duration) {
        fadeTo(AppSkin.getInstance().getDrawable(drawableName), duration);
    }

    public void fadeTo(String drawableName, float duration, float delay) {
        fadeTo(AppSkin.getInstance().getDrawable(drawableName), duration, delay);
    }

    public void fadeTo(Drawable drawable) {
        fadeTo(drawable, 0.5f);
    }
    
    public void fadeTo(Drawable drawable, float duration) {
        fadeTo(drawable, duration, 0);
    }

    public void fadeTo(Drawable drawable, float duration, float delay) {
        // Asking for the drawable already shown changes nothing, even while a fade to another
        // drawable is pending; any other call restarts the clock.
        if (drawable != getDrawable()) {
            time = 0;
            this.duration = duration;
            this.delay = delay;
            fading = drawable;
        }
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (fading == null) return;
        time += Gdx.graphics.getDeltaTime();
        if (time >= delay) {
            Color color = getColor();
            float r = color.r, g = color.g, b = color.b, a = color.a;
            // Alpha runs from 0 to 1 over duration once the delay has passed: delay 0.2, duration
            // 0.5 and time 0.45 give 0.5.
            float alpha = (time - delay) / duration;
            batch.setColor(r, g, b, a * alpha * parentAlpha);
            final float x = getX(), y = getY();
            float scaleX = getScaleX(), scaleY = getScaleY();
            float rotation = getRotation();
            if (fading instanceof TransformDrawable && (scaleX != 1 || scaleY != 1 || rotation != 0)) {
                ((TransformDrawable)fading).draw(batch, x + imageX, y + imageY, getOriginX() - imageX, getOriginY() - imageY, imageWidth,
                    imageHeight, scaleX, scaleY, rotation);
            } else {
                // The overlay uses the image box that layout computed for the current drawable.
                fading.draw(batch, x + imageX, y + imageY, imageWidth * scaleX, imageHeight * scaleY);
            }
            // Once complete, the target becomes the drawable and is drawn again through
            // super.draw, which sets the batch color back from the actor's color.
            if (time - delay >= duration) {
                time = 0;
                setDrawable(fading);
                fading = null;
                super.draw(batch, parentAlpha);
            }
        }
    }
}
