/*
 * Declares callbacks that take the billing objects: a Context with a DatabaseHelper, a
 * PaymentService, a Message with a request Map, a StatusListener, a PaymentProvider and string
 * key/value pairs. The nested StatusListener receives message status changes, message updates, a
 * Response2 or a NetworkException.
 */
package app.network.billing;

import android.content.Context;

import app.network.DatabaseHelper;
import app.network.NetworkException;
import app.network.Response2;

import java.util.Map;

public interface PaymentListener {

    void onInit();

    void onStart(Context context, DatabaseHelper db);

    void onService(PaymentService service);

    void onMessage(Message message, Map request);

    void onListener(StatusListener callback);

    void onRequest(PaymentProvider message);

    void onPair(String key, String value);

    interface StatusListener {
        void onMessageStatus(HttpAction httpMessage, Message message, int status);

        void onMessageUpdate(Message message);

        void onError(Response2 callback);

        void onResult(NetworkException exception);
    }
}
