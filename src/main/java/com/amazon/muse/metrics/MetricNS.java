/*
 * Fixed set of metric namespaces, each paired with the text that toString returns, so converting a
 * constant to a string yields that text rather than the constant's Java name.
 */
package com.amazon.muse.metrics;

/**
 * This enum class lets you centrally see the possible metric namespaces for the app, and keeps the Strings safe to refactor
 */
public enum MetricNS {
    AUTH("Auth"),
    APP_CATALOG("AppCatalog"),
    OVERLAY("Overlay"),
    DEVICE_DETAIL("DeviceDetail"),
    PERMISSIONS("Permissions"),
    GAME_RECALL("GameRecall"),
    VIDEO_EDIT("VideoEdit"),
    STARTUP("Startup"),
    OVERLAY_ICON("OverlayIcon"),
    OVERLAY_CAMERA("OverlayCamera"),
    PACKAGE_MANAGER("PackageManager"),
    YOUR_CLIPS("YourClips"),
    NOTIFICATION("Notification"),
    PUBLISH_STORY("PublishStory"),
    STATE_MACHINE("StateMachine"),
    COOKIE("CookieHelper"),
    USER_PREFERENCES("UserPreferences"),
    RECORDING("Recording"),
    CLIENT_CONFIG("ClientConfig"),
    SHARE("Share"),
    MUSE_LOG("MuseLog"),
    MUSE_ANALYTICS_LOG("MuseAnalyticsLog"),
    ARCHIVE_CLIPS("ArchiveClips"),
    WATERMARKING("Watermarking"),
    DEVICE_STATS("DeviceStats"),
    IN_APP_RATING("InAppRating"),
    UTM("Utm");

    private final String namespace;

    MetricNS(String namespace) {
        this.namespace = namespace;
    }

    /**
     * The text differs from the constant name in case and sometimes in wording: AUTH gives Auth,
     * and COOKIE gives CookieHelper.
     */
    @Override
    public String toString() {
        return namespace;
    }
}
