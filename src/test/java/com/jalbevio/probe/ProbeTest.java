package com.jalbevio.probe;

import android.os.Bundle;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = com.jalbevio.commons.ShadowEGL.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class ProbeTest {
    public static class A extends AndroidApplication {
        @Override protected void onCreate(Bundle b) { super.onCreate(b); initialize(new ApplicationAdapter(){}, new AndroidApplicationConfiguration()); }
    }
    @Test public void probe() {
        A a = Robolectric.buildActivity(A.class).create().start().resume().get();
        System.out.println("APP " + Gdx.app + " files " + Gdx.files + " view " + Gdx.graphics);
    }
}
