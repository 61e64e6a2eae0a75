/*
 * Namespace class with a private constructor whose only content is the empty nested Settings type.
 */
package config;

/** Holder of the settings type that app.threads.SharedHolder shares. */
public final class Config {
    private Config() {
    }

    /** Settings instance shared through app.threads.SharedHolder. */
    public static final class Settings {
    }
}
