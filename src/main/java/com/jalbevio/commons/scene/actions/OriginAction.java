/*
 * Sets its actor's origin once and finishes on the same act call, using either an alignment value
 * or explicit coordinates.
 */
package com.jalbevio.commons.scene.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * An action that changes origin
 *
 */
public class OriginAction extends Action {
    private float originX;
    private float originY;
    /**
     * -1 means unset. Any value of 0 or above takes precedence over the coordinates, and reset
     * restores -1 for reuse from the pool.
     */
    private int align = -1;

    @Override
    public boolean act(float delta) {
        if (align >= 0) {
            actor.setOrigin(align);
        } else {
            actor.setOrigin(originX, originY);
        }

        return true;
    }

    @Override
    public void reset() {
        super.reset();

        originX = 0;
        originY = 0;
        align = -1;
    }

    public void setOrigin(float originX, float originY) {
        this.originX = originX;
        this.originY = originY;
    }

    public void setOrigin(int align) {
        this.align = align;
    }
}
