/*
 * Base game class that clears the screen each frame, renders the current screen with a capped
 * frame time, and forwards lifecycle events to registered managers in registration order. create
 * sets up crash reporting, the advertising id, shared data and remote config before it registers
 * the built-in managers. resume fetches the remote config again. dispose releases the managers,
 * then the shared skin and batch.
 */
package com.jalbevio.commons;

import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.ads.AdSupport;
import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.events.CrashReporter;
import com.jalbevio.commons.graphics.AppBatch;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.util.ProcessingTimeRecorder;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

import org.robovm.pods.Util;

public abstract class CommonsGame extends Game {

    /**
     * About 1/30 s. render caps each frame's delta at this value, so a long stall advances screens
     * and managers by at most one such step.
     */
    private static final float UPDATE_INTERVAL = 0.033333335f;
    protected Array<Manager> managers = new Array<>();
    protected Color clearColor = Color.BLACK;

    @Override
    public void create() {
        // Clears managers left from an earlier create so they are not registered twice.
        if (managers != null) managers.clear();
        ProcessingTimeRecorder.getDefault().start("CommonsGame.create()");
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setCatchMenuKey(true);
        CrashReporter.registerCrashReporter();
        AdSupport.fetchAdvertisingId();
        CommonsData.install();
        // Starts the first remote config fetch; this also creates the ServerConfig singleton and,
        // through it, reads CommonsConfig.
        ServerConfig.getInstance().refresh();

        registerManager(ScreenManager.getInstance());
        registerManager(DialogManager.getInstance());
        registerManager(StorageManager.getInstance());
        registerManager(AudioManager.getInstance());
        registerManager(AccountManager.getInstance());

        ProcessingTimeRecorder.getDefault().end("CommonsGame.create()");
    }

    public void init() {
    }

    /**
     * There is no duplicate check: a manager added twice receives each callback twice.
     */
    public void registerManager(Manager manager) {
        if (managers == null) managers = new Array<>();
        managers.add(manager);
    }

    /**
     * Removes only the first entry that is the same object.
     */
    public void removeManager(Manager manager) {
        if (managers != null) {
            managers.removeValue(manager, true);
        }
    }

    public void setClearColor(Color color) {
        Util.requireNonNull(color, "clearColor");
        clearColor = color;
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(16384);

        float delta = Math.min(Gdx.graphics.getDeltaTime(), UPDATE_INTERVAL);
        // Managers render only while a screen is set. The screen is rendered directly instead of
        // through Game.render so that it gets the capped delta.
        if (screen != null) {
            screen.render(delta);
            for (Manager manager : managers) {
                manager.render(delta);
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        // super forwards the event to the current screen before the managers receive it.
        super.resize(width, height);
        for (Manager manager : managers) {
            manager.resize(width, height);
        }
    }

    @Override
    public void pause() {
        super.pause();
        for (Manager manager : managers) {
            manager.pause();
        }
    }

    @Override
    public void resume() {
        super.resume();
        ServerConfig.getInstance().refresh();
        for (Manager manager : managers) {
            manager.resume();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        for (Manager manager : managers) {
            manager.dispose();
        }

        AppSkin.getInstance().dispose();
        AppBatch.getInstance().dispose();
        // Runs only on Android, as the last step after all resources are released.
        if (Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android) {
            CrashReporter.killAndroid();
        }
    }
}
