package com.amazon.muse.clientconfig;

/**
 * Interface for an object that stores the elements of a configurable item.
 */
public interface ConfigItem {

    /**
     * Full name of the config item.
     *
     * @return The name in a configuration item
     */
    String getName();

    /**
     * Current value of the config item.
     * @return The value in a configuration item
     */
    Object getValue();
}
