/*
 * Lifecycle callbacks that CommonsGame forwards; each default does nothing.
 */
package com.jalbevio.commons;

public abstract class Manager {
    public void resize(int width, int height){}

    public void render(float delta){}

    public void resume(){}

    public void pause(){}

    public void dispose(){}
}
