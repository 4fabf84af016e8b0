/*
 * Application subclass that installs MultiDex right after the base context is attached, so that
 * later class loading can reach secondary dex files.
 */
package com.jalbevio.wordsnack;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.jalbevio.commons.AndroidCommonsApplication;

public class AndroidApplication extends AndroidCommonsApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
