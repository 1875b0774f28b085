/*
 * Resolves runtime settings from the ClientConfig singleton, letting debug system properties read
 * through DebugSysProps override several of them. The endpoint lookup chains the other methods:
 * getMuseEndpoint asks getMuseStage, which is forced to DEV whenever the dev flag is set, and the
 * DEV branch then uses the debug URL override or the dev URL enum value. Numeric settings are
 * stored as strings and parsed on every call, so a malformed value reaches the caller as a
 * NumberFormatException.
 */
package com.amazon.muse.helpers;

import com.amazon.muse.clientconfig.ClientConfig;
import com.amazon.muse.clientconfig.ClientConfigEnum;
import com.amazon.muse.utils.DebugSysProps;

import java.util.HashSet;
import java.util.Set;

/**
 * A helper class for accessing app configuration values, with debug system property overrides.
 */
public final class AppConfigHelper {
    /**
     * Defaults to false when debug.muse.dev is absent; when true it takes precedence over any
     * debug.muse.stage value in getMuseStage.
     */
    public static boolean isDev() {
        return DebugSysProps.getBoolean("debug.muse.dev", false);
    }

    public static String getBetaCustomerId() {
        return DebugSysProps.get("debug.muse.ecid", null);
    }

    public static String getMuseStage() {
        if (isDev()) {
            return "DEV";
        }

        // Stages are matched exactly in getMuseEndpoint, so an override such as "beta" in lower
        // case falls through to the PROD URL.
        return DebugSysProps.get("debug.muse.stage",
                ClientConfig.getInstance().getString(ClientConfigEnum.MUSE_STAGE));
    }

    public static String getMuseDevUrl() {
        return DebugSysProps.get("debug.muse.url", ClientConfigEnum.MUSE_DEV_URL.getValue().toString());
    }

    /**
     * Any stage not listed, including PROD, resolves to MUSE_PROD_URL. Example: with
     * debug.muse.dev true the stage is DEV, and the result is debug.muse.url if set, otherwise the
     * MUSE_DEV_URL value.
     */
    public static String getMuseEndpoint() {
        String museUrl = null;
        switch (getMuseStage()) {
            case "DEV":
                museUrl = getMuseDevUrl();
                break;
            case "ALPHA":
                museUrl = ClientConfig.getInstance().getString(ClientConfigEnum.MUSE_ALPHA_URL);
                break;
            case "BETA":
                museUrl = ClientConfig.getInstance().getString(ClientConfigEnum.MUSE_BETA_URL);
                break;
            case "GAMMA":
                museUrl = ClientConfig.getInstance().getString(ClientConfigEnum.MUSE_GAMMA_URL);
                break;
            case "PROD": // fallthrough
            default:
                museUrl = ClientConfig.getInstance().getString(ClientConfigEnum.MUSE_PROD_URL);
                break;
        }
        return museUrl;
    }

    /**
     * Parsed with Long.parseLong, so the stored string must be a plain integer; a value such as
     * "30.5" throws NumberFormatException, whereas the recording min and max durations are parsed
     * as doubles.
     */
    public static long getDefaultRecallDuration() {
        String duration = ClientConfig.getInstance().getString(ClientConfigEnum.DEFAULT_RECORDING_DURATION_V2);
        return Long.parseLong(duration);
    }

    public static double getRecordingMaxDuration() {
        return Double.parseDouble(ClientConfig.getInstance().getString(ClientConfigEnum.RECORDING_MAX_DURATION));
    }

    public static double getRecordingMinDuration() {
        return Double.parseDouble(ClientConfig.getInstance().getString(ClientConfigEnum.RECORDING_MIN_DURATION));
    }

    public static long getRecorderTimeoutDuration() {
        String duration = ClientConfig.getInstance().getString(ClientConfigEnum.RECORDER_TIMEOUT_DURATION_V2);
        return Long.parseLong(duration);
    }

    public static long getDeviceBufferMemory() {
        String bufferMemory = ClientConfig.getInstance().getString(ClientConfigEnum.DEVICE_BUFFER_MEMORY);
        return Long.parseLong(bufferMemory);
    }

    /**
     * Splits the comma-separated list and trims each entry, so "a, b ,a" yields {a, b}; duplicates
     * collapse, and an empty string yields a set holding one empty entry.
     */
    public static Set<String> getHighBitrateGames() {
        Set<String> bitrateGames = new HashSet<>();
        String[] gameStrings = ClientConfig.getInstance().getString(ClientConfigEnum.HIGH_BITRATE_GAMES).split(",");
        for (String game : gameStrings) {
            bitrateGames.add(game.trim());
        }

        return bitrateGames;
    }

    /**
     * Bugsnag User ID, for easier identification of devices in app
     *
     * @return the desired BugSnag user ID
     */
    public static String getBugsnagUserId() {
        return DebugSysProps.get("debug.muse.bugsnag.userid", null);
    }

    public static String getClientVersion() {
        return DebugSysProps.get("debug.muse.version", "1.8.0");
    }

    /**
     * Get device ID used by this Muse instance
     *
     * @param defaultId The default device ID to use
     * @return The device ID
     */
    public static String getDeviceId(String defaultId) {
        return DebugSysProps.get("debug.muse.deviceid", defaultId);
    }

}
