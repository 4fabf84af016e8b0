package com.d.c.listener;

import com.d.c.model.AdSession;

/**
 * A listener that delivers events that can be reported for an {@link AdSession}.
 */
public interface AdEventListener extends BaseListener {

    /**
     * Called when an event is reported.
     *
     * @param session The ad session for which the event is reported.
     * @param event   Event name.
     */
    void onEventTracked(AdSession session, String event);

}
