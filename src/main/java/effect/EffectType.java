/*
 * Groups two write-through preference helpers with the list of effect codes. The methods keep no
 * state of their own, so callers may use them in any order.
 */
package effect;

import android.content.SharedPreferences;

/**
 * Preference writes of the image screens and the codes of the sixteen effects of arr_effects.
 */
public final class EffectType {

    /**
     * Stores value under key and commits at once, so a background task's write is on disk
     * before it goes on. A null value removes the key.
     */
    public static void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /** Stores value under key and commits at once. */
    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    /**
     * One code per arr_effects position: code = position + 1. The effect dialogs switch on
     * code - 1, so the code at position i picks filter i (position 0, no effect, picks none).
     */
    public static int[] codes() {
        int[] codes = new int[16];
        for (int i = 0; i < codes.length; i++) {
            // Position 4 gets code 5, and a dialog switching on code - 1 lands on case 4.
            codes[i] = i + 1;
        }
        return codes;
    }
}
