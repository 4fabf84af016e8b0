/*
 * Wraps a MoveToAction, SizeToAction or SizeToAlignedAction and treats its target values as
 * fractions of another actor's width and height. setAction stores those fractions once. On every
 * frame, delegate multiplies them by the relative actor's current size and writes the results back
 * as absolute targets before forwarding act, so the target follows that actor if it resizes
 * mid-animation.
 */
package com.jalbevio.commons.scene.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SizeToAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelegateAction;

public class RelativeAction extends DelegateAction {
    private float relX;
    private float relY;

    private Actor relativeActor;

    /**
     * Delegates the act() method to the wrapped action.
     */
    @Override
    protected boolean delegate (float delta) {
        if (this.action == null)
            return true;

        // Without a relative actor, the wrapped action runs with the fractions themselves as
        // absolute targets.
        if (relativeActor != null) {
            if (action instanceof MoveToAction) {
                MoveToAction moveAction = ((MoveToAction)this.action);
                // For example, relX 0.5 with a relative actor 200 wide sets the move target x to
                // 100.
                moveAction.setX(relativeActor.getWidth() * relX);
                moveAction.setY(relativeActor.getHeight() * relY);
            } else if (action instanceof SizeToAction) {
                SizeToAction moveAction = ((SizeToAction)this.action);
                moveAction.setWidth(relativeActor.getWidth() * relX);
                moveAction.setHeight(relativeActor.getHeight() * relY);
            } else if (action instanceof SizeToAlignedAction) {
                SizeToAlignedAction toAligned = ((SizeToAlignedAction)this.action);
                toAligned.setWidth(relativeActor.getWidth() * relX);
                toAligned.setHeight(relativeActor.getHeight() * relY);
            }
        }

        return this.action.act(delta);
    }

    @Override
    public void setAction(Action action) {
        super.setAction(action);

        // The fractions are read only here, so the wrapped action must be fully configured before
        // it is set.
        if (action instanceof MoveToAction) {
            relX = ((MoveToAction) action).getX();
            relY = ((MoveToAction) action).getY();
        } else if (action instanceof SizeToAction) {
            relX = ((SizeToAction) action).getWidth();
            relY = ((SizeToAction) action).getHeight();
        } else if (action instanceof SizeToAlignedAction) {
            relX = ((SizeToAlignedAction) action).getWidth();
            relY = ((SizeToAlignedAction) action).getHeight();
        }
    }

    public Actor getRelativeActor() {
        return relativeActor;
    }

    public void setRelativeActor(Actor relativeActor) {
        this.relativeActor = relativeActor;
    }
}
