package com.d.c.listener;

import com.d.c.model.AdSession;
import com.adsdk.core.util.AdEventInfo;

/**
 * A listener that delivers event notifications with additional data.
 */
public interface AdEventDataListener extends BaseListener {

    /**
     * Called when an event is reported.
     *
     * @param session   The ad session for which the event is reported.
     * @param eventInfo Additional {@link AdEventInfo} delivered with the event.
     * @param data      Event data.
     */
    void onEvent(AdSession session, AdEventInfo eventInfo, String data);

}
