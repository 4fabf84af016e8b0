package app.network;

import android.os.Handler;

/**
 * Runs one request off the calling thread and hands the response back through a DeliveryTask.
 */
class RequestThread extends Thread {
    final HttpRequester requester;
    private final HttpRequester.RequestParams request;
    private final Handler handler;

    RequestThread(HttpRequester requester, HttpRequester.RequestParams request, Handler handler) {
        this.requester = requester;
        this.request = request;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The request itself always runs on this thread.
        DeliveryTask delivery = new DeliveryTask(this, requester.execute(request));
        // With a handler, delivery runs on the handler's thread. Without one, it runs here, right
        // after the request.
        if (handler != null) {
            handler.post(delivery);
        } else {
            delivery.run();
        }
    }
}
