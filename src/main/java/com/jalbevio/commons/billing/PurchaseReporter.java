/*
 * Stores a Purchase in the Firestore "purchases" collection as a fire-and-forget report. The
 * object is converted to a map, stamped with a server time, and written under a key derived from
 * the user id.
 */
package com.jalbevio.commons.billing;

import com.jalbevio.commons.server.firebase.firestore.Firestore;
import com.jalbevio.commons.server.firebase.firestore.FirestoreFieldValue;
import com.jalbevio.commons.util.Debug;

import java.util.Map;

import org.robovm.pods.Callback1;

public final class PurchaseReporter {
    private static final String TAG = PurchaseReporter.class.getSimpleName();

    public static void reportPurchase(final Purchase purchase) {
        // Determine document id
        String transactionTimestampKey = Firestore.getTimestampKey(purchase.user != null ? purchase.user.id : null);

        // Add it (don't worry if it fails)
        @SuppressWarnings("unchecked")
        Map<String, Object> map = Firestore.convertDataToMap(purchase);
        // Added after conversion so the stored time comes from the server, not the device.
        map.put("createdAt", FirestoreFieldValue.serverTimestamp());

        Firestore
                .getDatabase()
                .collection("purchases")
                .document(transactionTimestampKey)
                .set(map, new Callback1() { // with completionCallback
                    @Override
                    public void invoke(final Object arg) {
                        // Failures are only logged; nothing is retried or reported back to the
                        // caller.
                        Throwable error = (Throwable)arg;
                        if (error != null) {
                            Debug.err(TAG, "Failed to report purchase: " + error);
                        }
                    }
                });
    }



}
