package com.jalbevio.commons.screens;

/**
 * Told when a screen transition shows or hides it.
 */
public interface Transitioning {

    /**
     * The will calls come before the transition, the did calls after it.
     */
    void willShow();

    void didShow();

    void willHide();

    void didHide();

}
