/*
 * Exposes one shared ConfigHelper instance, created when the interface initialises, as defaults.
 */
package app.config2;

import app.config.ConfigHelper;

public interface AppConfig {
    public static final ConfigHelper defaults = new ConfigHelper();
}
