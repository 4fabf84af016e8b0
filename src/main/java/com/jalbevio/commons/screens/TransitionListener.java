package com.jalbevio.commons.screens;

/**
 * Told when a transition between two screens starts.
 */
public interface TransitionListener {

    /**
     * from is the screen being left, to the one being shown.
     */
    void onTransition(AbstractScreen from, AbstractScreen to, Transition transition, float duration, boolean reverse);

}
