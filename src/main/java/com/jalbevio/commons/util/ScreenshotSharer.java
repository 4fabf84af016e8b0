/*
 * Shares a screenshot of the running app to a social network through an ItemSharer. On iOS, for
 * any network but WhatsApp, it first tries a native screenshot built reflectively from the iOS pod
 * classes; if that yields an item, the caller's subject, message and URL are copied onto it.
 * Otherwise a screenshot is taken with sizeFactor, saved as a PNG in the sharer's share folder and
 * attached to the caller's item. In both paths the share result reaches the callback through
 * ThreadUtils.postRunnable.
 */
package com.jalbevio.commons.util;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.lang.reflect.Method;

import org.robovm.pods.Callback1;
import org.robovm.pods.mobile.ItemSharer;
import org.robovm.pods.mobile.ShareItem;
import org.robovm.pods.mobile.ShareResult;
import org.robovm.pods.mobile.SocialNetwork;

public final class ScreenshotSharer {

  private final ItemSharer sharer;

  public ScreenshotSharer() {
    this(new ItemSharer());
  }

  public ScreenshotSharer(ItemSharer sharer) {
    this.sharer = sharer;
  }

  public void share(SocialNetwork network, final ShareItem item, float sizeFactor, final Callback1<ShareResult> callback) {
    /* On iOS, except for WhatsApp, a native screenshot is shared when one can be made. */
    if (network != SocialNetwork.WhatsApp && Gdx.app.getType() == Application.ApplicationType.iOS) {
      ShareItem shareItem = makeIOSScreenshot();
      // A null item means the reflective capture failed, so control falls through to the portable
      // screenshot path.
      if (shareItem != null) {
        shareItem.setSubject(item.getSubject()).setMessage(item.getMessage()).setUrl(item.getUrl());
        sharer.share(shareItem, network, new Callback1<ShareResult>() {
          @Override
          public void invoke(final ShareResult result) {
            ThreadUtils.postRunnable(() -> callback.invoke(result));
          }
        });
        return;
      }
    }

    Screenshots.make(sizeFactor, new Callback1<Screenshots.Screenshot>() {
      @Override
      public void invoke(Screenshots.Screenshot screenshot) {
        FileHandle imgFile = new FileHandle(new File(sharer.getImageShareFolder(), "screenshot.png"));
        // Every share reuses the same file name, so the previous screenshot is deleted before the
        // new one is written.
        imgFile.delete();
        screenshot.savePNG(imgFile);
        item.setImageUrl(imgFile.file().getAbsolutePath());
        sharer.share(item, network, new Callback1<ShareResult>() {
          @Override
          public void invoke(final ShareResult result) {
            ThreadUtils.postRunnable(() -> callback.invoke(result));
          }
        });
      }
    });
  }

  private static ShareItem makeIOSScreenshot() {
    try {
      int width = Gdx.graphics.getWidth();
      int height = Gdx.graphics.getHeight();
      Class<?> uIImageClass = Class.forName("org.robovm.apple.uikit.UIImage");
      Class<?> sharerClass = Class.forName("org.robovm.pods.mobile.IOSItemSharer");
      Class<?> shareItemClass = Class.forName("org.robovm.pods.mobile.IOSShareItem");
      Method createScreenshotMtd = sharerClass.getDeclaredMethod("createScreenshot", int.class, int.class);
      Method setImageMtd = shareItemClass.getDeclaredMethod("setImage", uIImageClass);
      Object uiImage = createScreenshotMtd.invoke(null, width, height);
      ShareItem item = (ShareItem) shareItemClass.newInstance();
      setImageMtd.invoke(item, uiImage);
      return item;
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return null;
  }

}
