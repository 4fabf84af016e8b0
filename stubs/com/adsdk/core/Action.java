// Stand-in for the ad SDK core's ad actions (com.adsdk, not served by any registry); ad services are not rebuilt.
package com.adsdk.core;

import android.app.Activity;

import com.adsdk.core.util.AdEventInfo;
import com.d.c.listener.AdEventDataListener;
import com.d.c.listener.RedeemListener;
import com.d.c.model.AdSession;
import com.sdk.client.AdServerClient;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads a placement's offers from the ad server through the client, and shows a loaded placement:
 * it is displayed and dismissed, after which the user's unpaid payouts are redeemed.
 */
public final class Action {
    private static final Set<String> ready = new HashSet<>();

    private Action() {
    }

    public static void setRedeemListener(RedeemListener listener) {
        AdServerClient.setRedeemListener(listener);
    }

    public static void load(Activity activity, String placement, AdEventDataListener listener) {
        AdServerClient.requestOffers(placement, offers -> {
            if (offers == null || offers.getOfferIds() == null || offers.getOfferIds().isEmpty()) {
                listener.onEvent(AdSession.NO_AD, new AdEventInfo(), null);
                return;
            }
            ready.add(placement);
            listener.onEvent(AdSession.FETCHED, new AdEventInfo(), offers.getContent());
        }, error -> listener.onEvent(AdSession.ERROR, new AdEventInfo(), String.valueOf(error)));
    }

    public static void show(Activity activity, String placement, AdEventDataListener listener) {
        if (!ready.remove(placement)) {
            listener.onEvent(AdSession.ALREADY_SHOWN, new AdEventInfo(), null);
            return;
        }
        listener.onEvent(AdSession.DISPLAYED, new AdEventInfo(), null);
        listener.onEvent(AdSession.DISMISSED, new AdEventInfo(), null);
        AdServerClient.redeem();
    }

    public static boolean isReady(String placement) {
        return ready.contains(placement);
    }
}
