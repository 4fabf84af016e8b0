package org.robovm.pods.ads;

/**
 * Ad listener.
 */
public interface AdListener {

    /**
     * Called when an ad has been shown.
     * @param network Ad network.
     * @param tag Ad tag.
     */
    void onShow (AdNetwork network, String tag);

    /**
     * Called when an ad failed to show.
     * @param network Ad network.
     * @param tag Ad tag.
     */
    void onShowError (AdNetwork network, String tag);

    /**
     * Called after an ad has been dismissed.
     * @param network Ad network.
     * @param tag Ad tag.
     */
    void onHide (AdNetwork network, String tag);

    /**
     * Called after an ad has been clicked by the user.
     * @param network Ad network.
     * @param tag Ad tag.
     */
    void onClick (AdNetwork network, String tag);

    /**
     * Called after an ad has been loaded.
     * @param network Ad network.
     * @param tag Ad tag.
     */
    void onLoad (AdNetwork network, String tag);

    /**
     * Called after an ad failed to load.
     * @param network Ad network.
     * @param tag Ad tag.
     */
    void onLoadError (AdNetwork network, String tag);
}
