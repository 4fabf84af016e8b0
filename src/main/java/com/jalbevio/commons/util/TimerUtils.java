package com.jalbevio.commons.util;

import com.badlogic.gdx.utils.Timer;

/**
 * Runs code once after a delay, on the application's thread.
 */
public final class TimerUtils {

  private TimerUtils() {
  }

  public static Timer.Task schedule(final Runnable runnable, float delaySeconds) {
    // Cancel the returned task to keep the runnable from running.
    return Timer.schedule(new Timer.Task() {
      @Override
      public void run() {
        runnable.run();
      }
    }, delaySeconds);
  }

}
