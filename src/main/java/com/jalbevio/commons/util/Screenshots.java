/*
 * Reads the current back buffer into a pixmap, flips it upright and scales it into a new RGBA8888
 * pixmap that the callback can save as PNG; both pixmaps are disposed before make returns.
 */
package com.jalbevio.commons.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import org.robovm.pods.Callback1;

import java.nio.ByteBuffer;

/**
 * Takes pictures of what the screen shows. Call on the application's thread.
 */
public final class Screenshots {

  private Screenshots() {
  }

  public static void make(Callback1<Screenshot> callback) {
    make(1f, callback);
  }

  /**
   * Reads the screen's frame buffer, scaled by sizeFactor, and hands it to the callback.
   */
  public static void make(float sizeFactor, Callback1<Screenshot> callback) {
    int width = Gdx.graphics.getBackBufferWidth();
    int height = Gdx.graphics.getBackBufferHeight();
    Pixmap screen = Pixmap.createFromFrameBuffer(0, 0, width, height);
    // Rounded and kept at least 1, so a 1080x1920 buffer at 0.5 gives 540x960 and a tiny factor
    // still gives 1x1.
    int targetWidth = Math.max(1, Math.round(width * sizeFactor));
    int targetHeight = Math.max(1, Math.round(height * sizeFactor));
    Pixmap image = new Pixmap(targetWidth, targetHeight, Pixmap.Format.RGBA8888);
    // No blending copies source pixels, alpha included, instead of mixing them into the empty
    // target; bilinear filtering smooths the scaling.
    image.setBlending(Pixmap.Blending.None);
    image.setFilter(Pixmap.Filter.BiLinear);
    // The flip must come before drawing, because drawPixmap copies rows as they are.
    flipRows(screen);
    image.drawPixmap(screen, 0, 0, width, height, 0, 0, targetWidth, targetHeight);
    screen.dispose();
    try {
      // The image is disposed as soon as the callback returns, so the Screenshot can only be used
      // inside it.
      callback.invoke(new Screenshot(image));
    } finally {
      image.dispose();
    }
  }

  /** The frame buffer's rows run bottom up; a picture's run top down. */
  private static void flipRows(Pixmap pixmap) {
    ByteBuffer pixels = pixmap.getPixels();
    // Four bytes per pixel, as the frame-buffer pixmap is RGBA8888.
    int rowSize = pixmap.getWidth() * 4;
    byte[] top = new byte[rowSize];
    byte[] bottom = new byte[rowSize];
    // Swaps row y with its mirror row; with an odd height the middle row stays in place.
    for (int y = 0; y < pixmap.getHeight() / 2; y++) {
      int bottomRow = (pixmap.getHeight() - 1 - y) * rowSize;
      pixels.position(y * rowSize);
      pixels.get(top);
      pixels.position(bottomRow);
      pixels.get(bottom);
      pixels.position(y * rowSize);
      pixels.put(bottom);
      pixels.position(bottomRow);
      pixels.put(top);
    }
    // Leaves the buffer at its start for later reads of the pixels.
    pixels.position(0);
  }

  public static class Screenshot {

    private final Pixmap pixmap;

    Screenshot(Pixmap pixmap) {
      this.pixmap = pixmap;
    }

    public void savePNG(FileHandle file) {
      PixmapIO.writePNG(file, pixmap);
    }

  }

}
