package com.amazon.muse.utils;

import android.net.Uri;

/**
 * Utility class for building deep link Uris.
 */
public final class DeepLinkUriBuilder {
    /**
     * @return {@link Uri} for the manage games settings deep link page
     */
    public static Uri getNativeSettingsUri() {
        // Uri.parse does not validate the string, so these literals are used exactly as written.
        return Uri.parse("gameon://settings/Settings.ManageGames");
    }

    /**
     * @return {@link Uri} for the community guidelines settings deep link page
     */
    public static Uri getNativeCommunityGuidelinesUri() {
        return Uri.parse("gameon://settings/Settings.CommunityGuidelines");
    }

    /**
     * @return {@link Uri} for the overlay settings deep link page
     */
    public static Uri getOverlaySettingsUri() {
        return Uri.parse("gameonOverlay://SETTINGS");
    }
}
