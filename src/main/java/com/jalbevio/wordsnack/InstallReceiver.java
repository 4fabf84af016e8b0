/*
 * Broadcast receiver that passes every intent it receives, unchanged, to AdSupport.receiveReferrer
 * and does nothing else.
 */
package com.jalbevio.wordsnack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalbevio.commons.ads.AdSupport;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AdSupport.receiveReferrer(intent);
    }
}
