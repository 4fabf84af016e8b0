// Stand-in for the RoboPods cross-platform layer's Platform (org.robovm.pods, not served by any registry).
package org.robovm.pods;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the platform's implementation of a type and runs code on the platform's UI thread. The
 * platform follows the running libGDX application: Android on Android, iOS on iOS, Headless on the
 * desktop and on a server. Without a running application (e.g. in an Android service) it is Android
 * on Android's VM and Headless elsewhere.
 */
public final class Platform {
    private static final Platform INSTANCE = new Platform();

    private Platform() {
    }

    public static Platform getPlatform() {
        return INSTANCE;
    }

    public static PlatformType getType() {
        Application app = Gdx.app;
        if (app == null) {
            return "Dalvik".equals(System.getProperty("java.vm.name")) ? PlatformType.Android : PlatformType.Headless;
        }
        switch (app.getType()) {
            case Android:
                return PlatformType.Android;
            case iOS:
                return PlatformType.iOS;
            default:
                return PlatformType.Headless;
        }
    }

    public <T> T getInstance(Class<T> type, Object... args) {
        return getInstance("", type, args);
    }

    /**
     * Creates the implementation of type for this platform: the class named prefix + the simple
     * name without a trailing "Internal" + variant, in the type's package (e.g. BannerAdInternal
     * with variant "Heyzap" gives AndroidBannerAdHeyzap on Android). When the platform has no such
     * class the Headless one is taken, with the variant and then without it. The arguments go to
     * a constructor that takes them, else the no-argument constructor is used.
     */
    public <T> T getInstance(String variant, Class<T> type, Object... args) {
        Object instance = findInstance(type, variant, args);
        if (instance == null) {
            throw new IllegalStateException("No implementation of " + type.getName() + " for platform " + getType());
        }
        return type.cast(instance);
    }

    /**
     * Like getInstance, but names the implementation after namedAfter and gives null when no class
     * exists; used for platform event trackers, whose implementation need not exist.
     */
    public Object findInstance(Class<?> namedAfter, String variant, Object... args) {
        String name = namedAfter.getSimpleName();
        if (name.endsWith("Internal")) {
            name = name.substring(0, name.length() - "Internal".length());
        }
        String prefix = namedAfter.getPackage().getName() + ".";
        List<String> candidates = new ArrayList<>();
        candidates.add(prefix + getType().prefix + name + variant);
        candidates.add(prefix + PlatformType.Headless.prefix + name + variant);
        candidates.add(prefix + PlatformType.Headless.prefix + name);
        for (String candidate : candidates) {
            Class<?> cls;
            try {
                cls = Class.forName(candidate);
            } catch (ClassNotFoundException e) {
                continue;
            }
            Object instance = create(cls, args);
            if (getType() == PlatformType.Android) {
                AndroidSupport.created(instance);
            }
            return instance;
        }
        return null;
    }

    private static Object create(Class<?> cls, Object[] args) {
        try {
            Constructor<?> noArgs = null;
            for (Constructor<?> constructor : cls.getDeclaredConstructors()) {
                if (accepts(constructor.getParameterTypes(), args)) {
                    constructor.setAccessible(true);
                    return constructor.newInstance(args);
                }
                if (constructor.getParameterCount() == 0) {
                    noArgs = constructor;
                }
            }
            if (noArgs == null) {
                throw new IllegalStateException("No constructor of " + cls.getName() + " takes the given arguments");
            }
            noArgs.setAccessible(true);
            return noArgs.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create " + cls.getName(), e);
        }
    }

    private static boolean accepts(Class<?>[] parameterTypes, Object[] args) {
        if (parameterTypes.length != args.length) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            if (args[i] != null && !parameterTypes[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the runnable on the UI thread: Android's main thread on Android, libGDX's render thread on
     * the desktop, and at once when no application runs.
     */
    public void runOnUIThread(Runnable runnable) {
        if (getType() == PlatformType.Android) {
            AndroidSupport.runOnUIThread(runnable);
        } else if (Gdx.app != null) {
            Gdx.app.postRunnable(runnable);
        } else {
            runnable.run();
        }
    }
}
