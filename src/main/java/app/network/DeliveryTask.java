/*
 * Runnable that hands one HTTP response to the onFinished method of the requester held by the
 * given RequestThread.
 */
package app.network;

class DeliveryTask implements Runnable {
    final RequestThread handler;
    final HttpRequester.HttpResponse response;

    DeliveryTask(RequestThread handler, HttpRequester.HttpResponse response) {
        this.handler = handler;
        this.response = response;
    }

    @Override
    public void run() {
        handler.requester.onFinished(response);
    }

}
