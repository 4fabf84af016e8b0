/*
 * Singleton front for one navigation bar actor that keeps its own shown and back-button flags, so
 * repeated show or hide calls reach the bar only when the state changes.
 */
package com.jalbevio.commons.screens;

import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class Navigation implements NavigationBar {

    private static Navigation instance;

    /**
     * Both start false and mirror the last call made through this class, not the bar's state if
     * the bar is changed directly.
     */
    private boolean isShown, backButtonShown;
    private NavigationBar navigationBar;

    private Navigation() {}

    public static Navigation getInstance() {
        if (instance == null) {
            instance = new Navigation();
        }
        return instance;
    }

    /**
     * The bound asks for an actor that also implements NavigationBar; show, hide and the input
     * methods use it with no null check, so it must be set before they run.
     */
    public <T extends BaseWidgetGroup & NavigationBar> void setNavigationBar(T navigationBar) {
        this.navigationBar = (NavigationBar) navigationBar;
    }

    /**
     * Unchecked cast: the caller chooses T, and a mismatch surfaces later as a ClassCastException.
     */
    public <T extends BaseWidgetGroup & NavigationBar> T getNavigationBar() {
        return (T) this.navigationBar;
    }

    @Override
    public void show() {
        if (!isShown) {
            isShown = true;
            navigationBar.show();
        }
    }

    @Override
    public void hide() {
        if (isShown) {
            isShown = false;
            navigationBar.hide();
        }
    }

    public boolean isShown() {
        return this.isShown;
    }

    @Override
    public void showBackButton() {
        if (!backButtonShown) {
            backButtonShown = true;
            navigationBar.showBackButton();
        }
    }

    @Override
    public void hideBackButton() {
        if (backButtonShown) {
            backButtonShown = false;
            navigationBar.hideBackButton();
        }
    }

    public boolean isBackButtonShown() {
        return this.backButtonShown;
    }

    public void enableInput() {
        ((Actor)navigationBar).setTouchable(Touchable.enabled);
    }

    public void disableInput() {
        ((Actor)navigationBar).setTouchable(Touchable.disabled);
    }

    /**
     * Input state is the bar's touchable flag, which AbstractScreen.keyDown reads to gate the Back
     * key.
     */
    public boolean isInputEnabled() {
        return ((Actor)navigationBar).isTouchable();
    }
}
