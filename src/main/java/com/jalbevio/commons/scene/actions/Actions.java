/*
 * Static factories that extend the stock scene2d Actions helpers with this package's actions. Each
 * one obtains a pooled instance through the inherited action(Class) helper, copies its arguments
 * onto it with setters, and returns it for use on an actor or in a sequence. Shorter overloads
 * forward default values to the fuller ones.
 */
package com.jalbevio.commons.scene.actions;

import com.jalbevio.commons.audio.AudioTrack;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

/**
 * Extended Actions class
 *
 */
public class Actions extends com.badlogic.gdx.scenes.scene2d.actions.Actions {

    public static TransformAction transform(boolean transform) {
        TransformAction transformAction = action(TransformAction.class);
        transformAction.setTransform(transform);
        return transformAction;
    }

    /**
     * Pass in the wrapped action with its target values already set. setAction reads them at this
     * point as fractions of the relative actor's size, so values set on the wrapped action
     * afterwards are not picked up.
     */
    public static RelativeAction relative(Action wrapped, Actor relativeActor) {
        RelativeAction relativeAction = action(RelativeAction.class);
        relativeAction.setAction(wrapped);
        relativeAction.setRelativeActor(relativeActor);

        return relativeAction;
    }

    /**
     * The listener runs once, with the actor that the returned action is attached to.
     */
    public static CodeAction run (CodeAction.ActionListener runnable) {
        CodeAction codeAction = action(CodeAction.class);
        codeAction.setRunnable(runnable);
        return codeAction;
    }

    /**
     * With neither a pool nor an object set, the action frees its own actor to the global pool for
     * the actor's class when it acts.
     */
    public static PoolableAction freePool() {
        return action(PoolableAction.class);
    }

    /**
     * Looks up the global pool by the object's runtime class, so a null argument fails here with a
     * NullPointerException.
     */
    public static PoolableAction freePool (Pool.Poolable poolable) {
        PoolableAction action = action(PoolableAction.class);
        action.setPoolable(Pools.get(poolable.getClass()), poolable);
        return action;
    }

    public static PoolableAction freePool (Pool<?> pool) {
        PoolableAction action = action(PoolableAction.class);
        action.setPoolable(pool, null);
        return action;
    }

    public static PoolableAction freePool (Pool<?> pool, Pool.Poolable poolable) {
        PoolableAction action = action(PoolableAction.class);
        action.setPoolable(pool, poolable);
        return action;
    }

    public static SoundAction playSound(AudioTrack track) {
        SoundAction soundAction = action(SoundAction.class);
        soundAction.setTrack(track);

        return soundAction;
    }

    public static SoundAction playSound(AudioTrack track, float volume) {
        SoundAction soundAction = action(SoundAction.class);
        soundAction.setTrack(track);
        soundAction.setVolume(volume);

        return soundAction;
    }

    public static OriginAction origin(int align) {
        OriginAction action = action(OriginAction.class);
        action.setOrigin(align);

        return action;
    }

    public static OriginAction origin(float originX, float originY) {
        OriginAction action = action(OriginAction.class);
        action.setOrigin(originX, originY);

        return action;
    }

    public static SizeToAlignedAction sizeToAligned(float width, float height, int alignment) {
        return sizeToAligned(width, height, alignment, 0, null);
    }

    public static SizeToAlignedAction sizeToAligned(float width, float height, int alignment, float duration) {
        return sizeToAligned(width, height, alignment, duration, null);
    }

    /**
     * A zero duration, as the shorter overloads pass, makes the resize finish on the first act
     * call. A null interpolation leaves the progress linear.
     */
    public static SizeToAlignedAction sizeToAligned(float width, float height, int alignment,
                                                    float duration, Interpolation interpolation) {
        SizeToAlignedAction action = action(SizeToAlignedAction.class);
        action.setSize(width, height);
        action.setAlignment(alignment);
        action.setDuration(duration);
        action.setInterpolation(interpolation);

        return action;
    }
}
