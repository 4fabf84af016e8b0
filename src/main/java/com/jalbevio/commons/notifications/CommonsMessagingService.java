/*
 * Handles incoming Firebase messages by taking the id from the data field "id", or else the
 * message id, then applying any coupon in the data and passing the id to NotificationManager,
 * which ignores a null id. A coupon comes either as a code to fetch or as type and amount fields
 * describing it directly. If either kind cannot be used right away, it is queued with EventManager
 * as a start action so that it is retried later.
 */
package com.jalbevio.commons.notifications;

import com.jalbevio.commons.billing.Coupon;
import com.jalbevio.commons.billing.CouponManager;
import com.jalbevio.commons.events.EventManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * This class handles received notification messages and any coupon data they carry.
 */
public final class CommonsMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String id = null;
        if (message.getData() != null) {//data is sent
            id = message.getData().get("id");
        }
        if (id == null) {//no id in the data
            if (message.getMessageId() != null) {
                id = message.getMessageId();
            }
        }
        handleCouponData(message.getData());
        NotificationManager.getInstance().receivedNotification(id);
    }

    private void handleCouponData(Map<String, String> data) {
        if (data != null) {
            if (data.containsKey("coupon")) {//coupon key contains the coupon code
                String code = data.get("coupon");
                // When getCoupon returns false, the same call is queued to run again as a start
                // action.
                boolean downloaded = CouponManager.getInstance().getCoupon(code, null);
                if (!downloaded) {
                    EventManager.getInstance().registerStartAction(() -> CouponManager.getInstance().getCoupon(code, null));
                }
            } else if (data.containsKey("type") && data.containsKey("amount")) {//if type and amount are set, this is an immediate coupon
                System.out.println("Received coupon notification!");
                String couponType = data.get("type");
                // Amount defaults to 1 when the field is missing or not a number, so "abc" keeps 1
                // while "5" gives 5.
                long amount = 1;
                String amountStr = data.get("amount");
                if (amountStr != null) {
                    try {
                        amount = Long.valueOf(amountStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                String operation = data.get("operation");
                if (operation == null) {
                    // Operation defaults to "i" when it is absent.
                    operation = "i";
                }
                // bundleId may be missing, in which case null is passed on to the coupon.
                String packageId = data.get("bundleId");

                final Coupon coupon = new Coupon(couponType, amount, operation, packageId);
                boolean used = CouponManager.getInstance().handleCoupon(coupon);
                if (!used) {
                    EventManager.getInstance().registerStartAction(() -> CouponManager.getInstance().handleCoupon(coupon));
                }
            }
        }
    }

}
