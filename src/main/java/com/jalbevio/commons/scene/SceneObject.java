/*
 * Declares position and size accessors and setters, some taking an alignment. It also declares
 * overloads taking a time argument and setters relative to a target Actor.
 */
package com.jalbevio.commons.scene;

import com.badlogic.gdx.scenes.scene2d.Actor;

public interface SceneObject {

    public float getX();

    public float getY();

    public float getWidth();

    public float getHeight();

    public float getX(int alignment);

    public float getY(int alignment);

    public void setX(float x);

    public void setX(float x, int alignment);

    public void setY(float y);

    public void setY(float y, int alignment);

    public void setSize(float width, float height);

    public void setPosition(float x, float y);

    public void setPosition(float x, float y, int alignment);

    public void setPositionX(float x, float time);

    public void setPositionX(float x, float time, int alignment);

    public void setSizeX(float width, float time);

    /**
     * relX and relY apply to the target actor, whose semantics the implementing class defines.
     */
    public void setSizeRelative(float relX, float relY, Actor target);

    public void setPositionRelative(float relX, float relY, Actor target);

    public void setPositionRelative(float relX, float relY, int trgX, Actor target);

}
