/*
 * Animates a TextureRegionDrawable by swapping its region among a fixed frame array. Each frame
 * shows for frameDuration seconds, and the animation loops to the first frame after the last. Time
 * advances inside every draw call by the frame's delta time, so drawing one instance several times
 * per frame speeds it up.
 */
package com.jalbevio.commons.graphics.drawables;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class FramesDrawable extends TextureRegionDrawable {

    public TextureRegion[] frames;
    public float frameDuration;

    private int state;
    private float stateTime;

    public FramesDrawable() {

    }

    /**
     * Copies the frame array but not the regions in it or the elapsed time, so the copy starts at
     * frame zero.
     */
    public FramesDrawable(FramesDrawable other) {
        if (other.frames != null) {
            frames = new TextureRegion[other.frames.length];
            System.arraycopy(other.frames, 0, frames, 0, other.frames.length);
        }
        frameDuration = other.frameDuration;
    }

    // Advances the animation and restarts it after the last frame
    private void update() {
        if (frames != null) {
            stateTime += Gdx.graphics.getDeltaTime();
            // Example: frameDuration 0.1 and stateTime 0.25 give frame 2. Once the index passes
            // the last frame, both counters reset to zero rather than wrap, so the leftover time
            // is dropped.
            state = (int) (stateTime / frameDuration);
            if (state >= frames.length) {
                stateTime = 0;
                state = 0;
            }
            setRegion(frames[state]);
        }
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        update();
        super.draw(batch, x, y, width, height);
    }

    @Override
    public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
        update();
        super.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
    }

}
