// Stand-in for the Tapjoy SDK's TJPlacement (com.tapjoy, not served by any registry); ad services are not rebuilt.
package com.tapjoy;

/** A placement: its content is ready after a request once connected, and showing uses it up. */
public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void requestContent() {
        if (!Tapjoy.isConnected()) {
            if (listener != null) listener.onRequestFailure(this, new TJError());
            return;
        }
        contentReady = true;
        if (listener != null) {
            listener.onRequestSuccess(this);
            listener.onContentReady(this);
        }
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        if (!contentReady) return;
        contentReady = false;
        if (listener != null) {
            listener.onContentShow(this);
            listener.onContentDismiss(this);
        }
    }
}
