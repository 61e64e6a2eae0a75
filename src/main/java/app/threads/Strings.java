/*
 * Wraps String.format with Locale.US, so formatted names stay the same whatever the device
 * language.
 */
package app.threads;

import java.util.Locale;

/** String helpers used by {@link NamedRunnable}. */
public final class Strings {
    /**
     * Only static helpers, so no instances are made.
     */
    private Strings() {
    }

    /** Formats with a fixed locale, so thread names do not change with the device language. */
    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
