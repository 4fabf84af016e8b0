/*
 * Redeems coupon codes stored as documents in the Firestore "coupons" collection. redeemCoupon
 * asks the user for a code, and getCoupon reads that document and builds a Coupon from its fields.
 * deleteAndReturnCoupon then deletes the document and passes the coupon to the registered callback
 * through handleCoupon. Every step checks the single shared callback first and does nothing useful
 * without it. Every finished path, whether valid, invalid, cancelled or failed, runs the caller's
 * completion Runnable once.
 */
package com.jalbevio.commons.billing;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.events.CrashReporter;
import com.jalbevio.commons.localization.CL;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.server.firebase.firestore.Firestore;
import com.jalbevio.commons.server.firebase.firestore.FirestoreCollection;
import com.jalbevio.commons.server.firebase.firestore.FirestoreDocumentListener;
import com.jalbevio.commons.server.firebase.firestore.FirestoreDocumentSnapshot;
import com.jalbevio.commons.util.Debug;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import java.util.Map;
import java.util.Set;

import org.robovm.pods.Callback1;

public final class CouponManager {
    /**
     * Created lazily on the first getInstance call, which also opens the collection reference.
     */
    private static CouponManager instance;
    private FirestoreCollection coupons;
    /**
     * Receiver of accepted coupons. Redeeming, looking up and handling a coupon all require it to
     * be set first.
     */
    private Callback1<Coupon> callback;

    private CouponManager() {
        // Create coupon collection reference
        coupons = Firestore.getDatabase().collection("coupons");
    }

    public static CouponManager getInstance() {
        if (instance == null) {
            instance = new CouponManager();
        }
        return instance;
    }

    public void setCallback(final Callback1<Coupon> callback) {
        this.callback = callback;
    }

    public void redeemCoupon(final Runnable completion) {
        if (callback != null) {
            // Uses the settings dialog title when that key exists in the localization, otherwise
            // the shop one.
            String couponKey = Localization.getInstance().contains("dialog.settings.coupon.input") ? "dialog.settings.coupon.input" : "dialog.shop.coupon.input";
            // Prompt user
            Gdx.input.getTextInput(new Input.TextInputListener() {
                @Override
                public void input(String text) {
                    // Empty or whitespace-only input is rejected with a warning without any
                    // database lookup.
                    if (text != null && !text.trim().equals("")) {
                        getCoupon(text,completion);
                    } else {
                        NotificationUtils.showNotification(AppNotification.NotificationType.Warning, CL.loc("notification.coupon.invalid",text));
                        if (completion != null) completion.run();
                    }
                }

                @Override
                public void canceled() {
                    if (completion != null) completion.run();
                }
            }, CL.loc(couponKey),"",null);
        } else {
            Debug.err("No coupon callback registered!");
        }
    }

    /**
     * Returns true as soon as the lookup has been started, not when the coupon is valid. The
     * outcome arrives later through notifications, the callback and the runnable.
     */
    public boolean getCoupon(final String couponCode, final Runnable runnable) {
        boolean success = false;
        if (callback != null) {
            coupons.document(couponCode).get(new FirestoreDocumentListener() {
                @Override
                public void onComplete(FirestoreDocumentSnapshot snapshot, Throwable error) {
                    if (error == null) {
                        String type = null;
                        String operation = null;

                        long value = 0;
                        String bundleId = null;
                        boolean exists = snapshot.exists();

                        if (exists) {
                            String key;
                            Object data;
                            // Several aliases map to each field. If a document holds two aliases
                            // of one field, whichever entry iterates last wins.
                            Set<Map.Entry<String, Object>> entries = snapshot.getData().entrySet();
                            for (Map.Entry<String, Object> entry : entries) {
                                key = entry.getKey();
                                data = entry.getValue();
                                switch (key) {
                                    case "t":
                                    case "type":
                                    case "c":
                                    case "category":
                                        type = String.valueOf(data);
                                        break;
                                    case "a":
                                    case "value":
                                    case "v":
                                    case "amount":
                                        try {
                                            // Going through String.valueOf accepts both numeric
                                            // and text amounts. A stored 5.0 becomes "5.0", fails
                                            // to parse, and leaves the value at 0.
                                            value = Long.valueOf(String.valueOf(data));
                                        } catch (NumberFormatException e) {
                                            // Value stays at 0
                                        }
                                        break;
                                    case "o":
                                    case "operation":
                                        operation = String.valueOf(data);
                                        break;
                                    case "bundleId":
                                    case "bundle":
                                    case "id":
                                    case "b":
                                        bundleId = String.valueOf(data);
                                    default:
                                        break;
                                }
                            }
                        }
                        // Rejects a missing document or one without a type. A bundle id restricts
                        // the coupon to the app whose package name matches it, while a coupon
                        // without a bundle id is accepted by any app.
                        if (!exists || type == null || (bundleId != null && !bundleId.equals(CommonsConfig.getInstance().getPackageName()))) {
                            NotificationUtils.showNotification(AppNotification.NotificationType.Warning, CL.loc("notification.coupon.invalid", couponCode));
                            if (runnable != null) runnable.run();
                        } else {
                            // Four retries allow up to five delete attempts before giving up.
                            deleteAndReturnCoupon(couponCode,new Coupon(type,value,operation, bundleId),runnable,4);
                        }
                    } else {
                        // Show error and report it
                        NotificationUtils.showNotification(AppNotification.NotificationType.Warning, CL.loc("notification.error"));
                        // Lookup failures are shown as a generic error rather than as an invalid
                        // code.
                        CrashReporter.logException(new CouponValidationError(error), false);
                        if (runnable != null) runnable.run();
                    }
                }
            });
            success = true;
        }
        return success;
    }

    /**
     * Also usable directly with a coupon built elsewhere. Returns false without a callback or for
     * a null coupon.
     */
    public boolean handleCoupon(final Coupon coupon) {
        boolean success = false;
        if (callback != null && coupon != null) {
            callback.invoke(coupon);
            success = true;
        }
        return success;
    }

    /**
     * The callback runs only after the document has been deleted, so a failed delete never grants
     * the coupon. Retries start immediately, with no delay.
     */
    private void deleteAndReturnCoupon(final String couponCode, final Coupon coupon, final Runnable runnable, final int retries) {
        coupons.document(couponCode).delete(new Callback1() {
            @Override
            public void invoke(Object arg) {
                // The delete callback receives null on success or a Throwable on failure.
                Throwable error = (Throwable)arg;
                if (error == null) {
                    // Handle routine
                    handleCoupon(coupon);
                    if (runnable != null) runnable.run();
                } else {
                    // Starting from 4, attempts run with 4, 3, 2, 1 and 0 retries left; a failure
                    // at 0 is reported.
                    if (retries > 0) {
                        // Try again
                        deleteAndReturnCoupon(couponCode,coupon,runnable,retries-1);
                    } else {
                        // Coupon could not be consumed, show error and report it
                        NotificationUtils.showNotification(AppNotification.NotificationType.Warning, CL.loc("notification.error"));
                        CrashReporter.logException(new CouponValidationError(error), false);
                        if (runnable != null) runnable.run();
                    }
                }
            }
        });
    }
}
