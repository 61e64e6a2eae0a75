package app.threads;

import config.Config;

/**
 * Holds a shared instance that is assigned elsewhere.
 */
public abstract class SharedHolder {

    /**
     * Null until assigned; all readers share this one static value.
     */
    public static Config.Settings sharedSettings;

}
