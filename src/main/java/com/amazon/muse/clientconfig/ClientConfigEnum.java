package com.amazon.muse.clientconfig;

/**
 * Every client config item the app reads, with its default value. The default's type is the one
 * the readers ask for through {@link ClientConfig}; the server may override any item by its name.
 * Durations are in milliseconds unless the name says otherwise. The stage endpoints are settings
 * like any other item: by default they point at this machine.
 */
public enum ClientConfigEnum implements ConfigItem {
    // Stage and endpoints
    MUSE_STAGE("PROD"),
    MUSE_DEV_URL("http://localhost:8080/dev"),
    MUSE_ALPHA_URL("http://localhost:8080/alpha"),
    MUSE_BETA_URL("http://localhost:8080/beta"),
    MUSE_GAMMA_URL("http://localhost:8080/gamma"),
    MUSE_PROD_URL("http://localhost:8080/prod"),
    MUSE_DEV_APP_CATALOG_URL("http://localhost:8080/dev/appcatalog"),
    MUSE_ALPHA_APP_CATALOG_URL("http://localhost:8080/alpha/appcatalog"),
    MUSE_BETA_APP_CATALOG_URL("http://localhost:8080/beta/appcatalog"),
    MUSE_PROD_APP_CATALOG_URL("http://localhost:8080/prod/appcatalog"),
    DEVICE_ID(""),

    // Client config sync
    MCC_SYNC_URI("clientconfig"),
    MCC_SYNC_ON_STARTUP(true),
    MCC_SYNC_ON_STARTUP_DELAY_SECS(10),
    MCC_SYNC_PERIODIC_INTERVAL_MINS(60),
    MCC_SYNC_BACKOFF_INTERVAL_SECS(30),
    MCC_SYNC_IMMEDIATELY_AFTER_AUTH(true),
    MCC_BACKGROUND_SYNC_WIFI_ONLY(false),
    MCC_USE_DEVICE_LOCALE(true),

    // App catalog sync
    APP_CATALOG_SYNC_ENABLED(true),
    APP_CATALOG_SYNC_ON_NETWORK_CHANGE_ENABLED(true),
    APP_CATALOG_SYNC_THROTTLE_NETWORK_CHANGE(300),
    APP_CATALOG_SYNC_PAGE_SIZE(50),
    APP_CATALOG_SYNC_RETRY_LIMIT(3),
    APP_CATALOG_SYNC_CONNECTION_TIMEOUT(10),
    APP_CATALOG_SYNC_CALL_TIMEOUT(30),
    PERIODIC_SCHEDULER_INTERVAL_MS(3600000L),

    // Recording
    DEFAULT_RECORDING_MODE_NAME("RECALL"),
    DEFAULT_RECORDING_DURATION_V2("30000"),
    DEFAULT_RECORDING_FPS(30),
    DEFAULT_RECORDING_BPS(5000),
    DEFAULT_RECORDING_HEIGHT(720),
    RECORDING_MAX_DURATION("600000"),
    RECORDING_MIN_DURATION("5000"),
    RECORDER_TIMEOUT_DURATION_V2("5000"),
    RECORDING_VIDEO_SEGMENT_LENGTH(10000L),
    RECORDING_VIDEO_BPS_FACTOR(0.1f),
    DEVICE_BUFFER_MEMORY("524288000"),
    HIGH_BITRATE_GAMES(""),
    DOWNLOAD_STORY_THREAD_COUNT(2),

    // Overlay
    DEFAULT_OVERLAY_SIZE("DEFAULT"),
    DEFAULT_OVERLAY_TRANSPARENCY(1.0f),
    MAX_PERMISSION_POLLING_DURATION(60000L),

    // Other
    BUGSNAG_LOG_LEVEL("warning"),
    GOOGLE_PLAY_PACKAGE_NAME("com.android.vending");

    private final Object value;

    ClientConfigEnum(Object value) {
        this.value = value;
    }

    @Override
    public String getName() {
        return name();
    }

    /**
     * @return The default value, used while neither the server nor a stored config sets one.
     */
    @Override
    public Object getValue() {
        return value;
    }
}
