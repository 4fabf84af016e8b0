package com.jalbevio.commons.util;

import com.badlogic.gdx.Gdx;

/**
 * Hands code from other threads (SDK and UI callbacks) to the application's thread.
 */
public final class ThreadUtils {

  private ThreadUtils() {
  }

  public static void postRunnable(Runnable runnable) {
    // The runnable runs on the application's thread before the next frame; runnables run in the
    // order posted.
    Gdx.app.postRunnable(runnable);
  }

}
