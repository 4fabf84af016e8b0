package com.jalbevio.commons;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-side stand-in for a host gap: Robolectric has no EGL, so libGDX's check for OpenGL ES 2.0
 * is answered yes and libGDX builds its surface view. No surface is ever created, so the render
 * thread waits and the game's create() does not run under Robolectric.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        // True whatever the host, so nothing here probes EGL.
        return true;
    }
}
