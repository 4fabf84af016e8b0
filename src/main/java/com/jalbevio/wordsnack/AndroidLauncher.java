/*
 * Android entry activity that shows a splash image behind the game view while the engine starts.
 * It also adds this game's ad, billing, level, social, player and settings singletons to the base
 * class's singleton reset.
 */
package com.jalbevio.wordsnack;

import android.os.Bundle;

import com.jalbevio.commons.AndroidCommonsLauncher;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.billing.BackendlessPurchaseVerificator;
import com.jalbevio.wordsnack.billing.ShopManager;
import com.jalbevio.wordsnack.billing.TransactionList;
import com.jalbevio.wordsnack.de.R;
import com.jalbevio.wordsnack.level.LevelManager;
import com.jalbevio.wordsnack.social.SocialManager;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;
import com.badlogic.gdx.Gdx;

public class AndroidLauncher extends AndroidCommonsLauncher {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        graphics.getView().setBackgroundResource(R.drawable.splash);
        // The outer runnable waits in the engine's queue and runs on the render thread. It then
        // hops back to the UI thread, where view changes must be made, to clear the splash
        // background.
        Gdx.app.postRunnable(() -> runOnUiThread(() -> graphics.getView().setBackgroundResource(0)));
    }

    @Override
    protected void resetSingletons() {
        // Base singletons are reset first, then each game-specific one.
        super.resetSingletons();
        resetSingleton(AdManager.class);
        resetSingleton(BackendlessPurchaseVerificator.class);
        resetSingleton(ShopManager.class);
        resetSingleton(TransactionList.class);
        resetSingleton(LevelManager.class);
        resetSingleton(SocialManager.class);
        resetSingleton(PlayerStatus.class);
        resetSingleton(Settings.class);
    }
}
