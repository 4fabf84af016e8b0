package com.jalbevio.commons.screens;

/**
 * The bar that {@link Navigation} shows above the screens.
 */
public interface NavigationBar {

    void show();

    void hide();

    /**
     * The back button is shown or hidden apart from the bar itself.
     */
    void showBackButton();

    void hideBackButton();

}
