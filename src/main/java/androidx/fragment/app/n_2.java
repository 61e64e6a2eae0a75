package androidx.fragment.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import image.ImageSaver;

/**
 * The app's small helpers: joined strings, boolean preference writes, bordering a face file and
 * the entries of the language list.
 */
public final class n_2 {

    /** a followed by b. */
    public static String g(String a, String b) {
        return a + b;
    }

    /** Appends a and b to builder and gives the whole text. */
    public static String h(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }

    /** Stores value under key and commits at once. */
    public static void j(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    /**
     * Borders the image in file (border size, colour and corner radius in pixels), saves it as
     * name in album and gives the saved path, or null when it could not be written.
     */
    public static String e(File file, int size, int colour, int corner, String name, String album, Context context) {
        return ImageSaver.saveBitmap(ImageSaver.addBorder(file, size, colour, corner), name, album, context);
    }

    /** The 39 entries of the language list, in list order (ordinals 0 to 38). */
    public static int[] _values() {
        int[] entries = new int[39];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = i;
        }
        return entries;
    }
}
