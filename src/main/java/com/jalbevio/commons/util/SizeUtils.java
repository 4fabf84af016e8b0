/*
 * Compares the screen's width and height; a square screen counts as not landscape.
 */
package com.jalbevio.commons.util;

import com.badlogic.gdx.Gdx;

/**
 * Screen size queries.
 */
public final class SizeUtils {

  private SizeUtils() {
  }

  public static boolean isLandscape() {
    return Gdx.graphics.getWidth() > Gdx.graphics.getHeight();
  }

}
