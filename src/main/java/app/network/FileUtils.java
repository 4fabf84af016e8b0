/*
 * Looks up SDK strings and drawables by name in the host app's resources, adding the payment_
 * prefix, and holds the files folder path that initialize sets. A missing resource does not throw:
 * text falls back to the key itself and a drawable to null.
 */
package app.network;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The SDK's texts and images, kept in the app's resources under the prefix "payment_", and its
 * files under the app's files folder.
 */
public class FileUtils {
    private static final String PREFIX = "payment_";
    /**
     * Stays "" until initialize runs, and getBasePath returns that.
     */
    private static String basePath = "";

    public static void initialize(Context context) {
        basePath = context.getFilesDir().getAbsolutePath() + "/";
    }

    /** Texts follow the device's current language. */
    public static void applyLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // The configuration is only updated when its locale differs from the default.
        if (!Locale.getDefault().equals(config.locale)) {
            config.setLocale(Locale.getDefault());
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    public static String getText(Context context, String key) {
        int id = context.getResources().getIdentifier(PREFIX + key, "string", context.getPackageName());
        // With no payment_buy string, getText(context, "buy") returns "buy".
        return id == 0 ? key : context.getString(id);
    }

    public static String getString(Context context, String key, String... args) {
        String text = getText(context, key);
        // With no args the text is returned unchanged, so a literal % in it is not parsed as a
        // format.
        return args.length == 0 ? text : String.format(text, (Object[]) args);
    }

    public static Drawable getDrawable(Context context, String key) {
        int id = context.getResources().getIdentifier(PREFIX + key, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    public static int dpToPx(Context context, float dp) {
        // 16 dp at density 1.5 gives 24 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String getBasePath() {
        return basePath;
    }

    /** The file, or null when it is missing or unreadable. */
    public static InputStream openFile(Context context, String path) {
        try {
            // The path is used as given and is not joined with basePath; context is not read, and
            // a missing file throws FileNotFoundException, which the catch turns into null.
            return new FileInputStream(path);
        } catch (IOException e) {
            return null;
        }
    }
}
