/*
 * Enumerates 17 font styles, each carrying the path of its font file as a string that getPath
 * hands back unchanged.
 */
package com.amazon.muse.utils;

public enum FontType {
    EMBER_DISPLAY_BOLD("fonts/Amazon Ember Display_bold.ttf"),
    EMBER_DISPLAY_HEAVY("fonts/Amazon Ember Display_heavy.ttf"),
    EMBER_DISPLAY_LIGHT("fonts/Amazon Ember Display_light.ttf"),
    EMBER_DISPLAY_MEDIUM("fonts/Amazon Ember Display_medium.ttf"),
    EMBER_DISPLAY_NORMAL("fonts/Amazon Ember Display_normal.ttf"),
    EMBER_BOLD("fonts/Amazon Ember_bold.ttf"),
    EMBER_BOLD_ITALIC("fonts/Amazon Ember_bold_italic.ttf"),
    EMBER_HEAVY("fonts/Amazon Ember_heavy.ttf"),
    EMBER_HEAVY_ITALIC("fonts/Amazon Ember_heavy_italic.ttf"),
    EMBER_LIGHT("fonts/Amazon Ember_light.ttf"),
    EMBER_LIGHT_ITALIC("fonts/Amazon Ember_light_italic.ttf"),
    EMBER_MEDIUM("fonts/Amazon Ember_medium.ttf"),
    EMBER_MEDIUM_ITALIC("fonts/Amazon Ember_medium_italic.ttf"),
    EMBER_NORMAL("fonts/Amazon Ember_normal.ttf"),
    EMBER_NORMAL_ITALIC("fonts/Amazon Ember_normal_italic.ttf"),
    EMBER_THIN("fonts/Amazon Ember_thin.ttf"),
    EMBER_THIN_ITALIC("fonts/Amazon Ember_thin_italic.ttf");

    /**
     * Assigned only in the constructor; nothing in the enum changes it afterwards.
     */
    private String path;

    FontType(String path) {
        this.path = path;
    }

    /**
     * Returns the path exactly as written in the constant's declaration; nothing here checks that
     * the file exists.
     */
    public String getPath() {
        return path;
    }
}
