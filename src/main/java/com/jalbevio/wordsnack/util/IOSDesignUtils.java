/*
 * Fetches safe-area insets on iOS by reflectively calling a static getSafeAreaInsets on the iOS
 * launcher class. It returns a zero vector on other platforms or when any reflection step fails.
 */
package com.jalbevio.wordsnack.util;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class IOSDesignUtils {

    public static Vector2 getIOSSafeAreaInsets() {
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            try {
                Class<?> speciesClass = Class.forName("com.jalbevio.wordsnack.IOSLauncher");
                Method method = speciesClass.getDeclaredMethod("getSafeAreaInsets");
                // Invoking with a null receiver requires the method to be static.
                return (Vector2) method.invoke(null);
            } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return new Vector2();
    }
}
