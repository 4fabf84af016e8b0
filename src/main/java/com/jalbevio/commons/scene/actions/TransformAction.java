package com.jalbevio.commons.scene.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Turns the transform of the target group on or off, then ends. Actors that are no group are left
 * as they are.
 */
public class TransformAction extends Action {
    private boolean transform;

    @Override
    public boolean act(float delta) {
        // Other actors are skipped, but the action still ends.
        if (getActor() instanceof Group) {
            ((Group) getActor()).setTransform(transform);
        }
        // Returning true ends the action after its first act.
        return true;
    }

    public void setTransform(boolean transform) {
        this.transform = transform;
    }
}
