/*
 * Builds a libGDX Files implementation without compile-time backend dependencies. getFiles probes
 * for backend classes by name in a fixed order (iOS, LWJGL3 desktop, headless, Android), takes the
 * first one found and instantiates it. Non-Android backends are created through their no-argument
 * constructor. The Android one needs an asset manager and an application context, which are
 * fetched reflectively from AndroidConfig. Lookup and construction failures from the catch clauses
 * are rethrown as a RuntimeException.
 */
package com.jalbevio.commons.util;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.robovm.pods.android.AndroidConfig;

/**
 * Creates a libGDX {@link Files} instance for the current backend in a reflective fashion, so that no backend class
 * has to be referenced directly.
 */
public final class ReflectiveFilesHandler {

  public static Files getFiles() {
    Application.ApplicationType device;
    Class<?> filesClass;
    try {
      // Probe order matters: if several backend jars are on the classpath, the earliest match
      // wins, so a desktop build that also bundles the headless backend gets Lwjgl3Files.
      filesClass = Class.forName("com.badlogic.gdx.backends.iosrobovm.IOSFiles");
      device = Application.ApplicationType.iOS;
    } catch (ClassNotFoundException ex) {
      //device is not iOS
      try {
        filesClass = Class.forName("com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files");
        device = Application.ApplicationType.Desktop;
      } catch (ClassNotFoundException ex2) {
        try {
          filesClass = Class.forName("com.badlogic.gdx.backends.headless.HeadlessFiles");
          device = Application.ApplicationType.HeadlessDesktop;
        } catch (ClassNotFoundException ex4) {
        try {
          filesClass = Class.forName("com.badlogic.gdx.backends.android.DefaultAndroidFiles");
          device = Application.ApplicationType.Android;
        } catch (ClassNotFoundException ex3) {
          // Reached only when none of the four backend classes is on the classpath.
          throw new RuntimeException("No supported device type!");
        }
        }
      }
    }
    Files files;
    if (device == Application.ApplicationType.Android) {
      try {
        Class<?> assetManagerCls = Class.forName("android.content.res.AssetManager");
        Class<?> contextClass = Class.forName("android.content.Context");
        Object app = AndroidConfig.class.getDeclaredMethod("getApplication").invoke(null);
        // Falls back to the launch activity's application context when AndroidConfig has no
        // application.
        if (app == null) {
          Object activity = AndroidConfig.class.getDeclaredMethod("getLaunchActivity").invoke(null);
          if (activity != null) {
            app = contextClass.getMethod("getApplicationContext").invoke(activity);
          }
        }
        Method getAssetsMtd = contextClass.getMethod("getAssets");
        Object assets = getAssetsMtd.invoke(app);
        // The Android files class needs an asset manager and the application context (no
        // external files).
        Constructor<?> ctor = filesClass.getDeclaredConstructor(assetManagerCls, Class.forName("android.content.ContextWrapper"), boolean.class);
        files = (Files) ctor.newInstance(assets, app, false);
      } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | InvocationTargetException | IllegalAccessException e) {
        throw new RuntimeException("Could not create AndroidFiles instance!", e);
      }
    } else {
      try {
        // Class.newInstance needs an accessible no-argument constructor on the backend class.
        files = (Files) filesClass.newInstance();
      } catch (InstantiationException | IllegalAccessException e) {
        throw new RuntimeException("Could not create Files instance!", e);
      }
    }
    return files;
  }

}
