/*
 * Animates an actor's size from its current value to a target while the point at the chosen
 * alignment stays fixed. begin records the start size and that aligned point, and each update
 * interpolates the size and re-places the actor by the same alignment.
 */
package com.jalbevio.commons.scene.actions;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class SizeToAlignedAction extends TemporalAction {
    private float startWidth, startHeight;
    private float endWidth, endHeight;
    private float startX, startY;
    private int alignment = 12;

    @Override
    protected void begin () {
        startWidth = target.getWidth();
        startHeight = target.getHeight();
        startX = target.getX(alignment);
        startY = target.getY(alignment);
    }

    @Override
    protected void update(float percent) {
        // For example, a width going from 100 to 200 at percent 0.5 becomes 150.
        target.setSize(startWidth + (endWidth - startWidth) * percent,
                startHeight + (endHeight - startHeight) * percent);
        target.setPosition(startX, startY, alignment);
    }

    public void setSize(float endWidth, float endHeight) {
        this.endWidth = endWidth;
        this.endHeight = endHeight;
    }

    /**
     * The width and height accessors refer to the end size, which RelativeAction reads and
     * overwrites.
     */
    public float getWidth() {
        return endWidth;
    }

    public void setWidth(float endWidth) {
        this.endWidth = endWidth;
    }

    public float getHeight() {
        return endHeight;
    }

    public void setHeight(float endHeight) {
        this.endHeight = endHeight;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public int getAlignment() {
        return alignment;
    }
}
