/*
 * Keeps the Pinpoint endpoint profile in line with the user: pfm, directedId, notification
 * settings, install referrer UTM values and the endpoint user id. Each public update stages its
 * changes on the TargetingClient through addOrUpdateUserAttribute or setPinpointUserId. Those set
 * needsEndpointProfileCommit only when a value differs, and commitEndPointProfileIfNecessary then
 * sends the profile once and clears the flag. A lazily created singleton holds the client, the
 * endpoint profile read at construction and the last user id set. Pinpoint's manager must exist
 * before the first getInstance call, because the constructor reads its targeting client.
 */
package com.amazon.muse.pushNotification;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.amazon.muse.analytics.Pinpoint;
import com.amazon.muse.clientconfig.ClientConfig;
import com.amazon.muse.helpers.AuthHelper;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.notification.push.NotificationType;
import com.amazonaws.mobileconnectors.pinpoint.targeting.TargetingClient;
import com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile.EndpointProfile;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public final class PinpointEndpointManager {

    /**
     * True while staged attribute or user id changes have not been sent with
     * updateEndpointProfile.
     */
    private volatile boolean needsEndpointProfileCommit = false;
    private TargetingClient targetingClient;
    private EndpointProfile profile;
    private String museUserId;
    private static PinpointEndpointManager instance = null;

    private static final MuseLog logger = Logger.getLogger(PinpointEndpointManager.class);

    private PinpointEndpointManager() {
        this.targetingClient = Pinpoint.getInstance().getPinpointManager().getTargetingClient();
        this.profile = targetingClient.currentEndpoint();
    }

    public static PinpointEndpointManager getInstance() {
        if (instance == null) {
            instance = new PinpointEndpointManager();
        }

        return instance;
    }

    public void resetGlimpseUserId() {
        setGlimpseUserId(ClientConfig.getInstance().getUnauthenticatedUserId());
    }

    private void addOrUpdateUserAttribute(String key, String value) {
        // Skips when the key exists on the current endpoint and the profile's value list for it
        // already contains the value. For example, pfm holding [X] with X passed in changes
        // nothing, while Y replaces the list with [Y] and marks a commit.
        if (targetingClient.currentEndpoint().getAllAttributes().containsKey(key) &&
                profile.getAttribute(key).contains(value)) {
            return;
        }

        targetingClient.addAttribute(key, Arrays.asList(value));
        logger.d("Setting " + key + " with value: " + value);
        needsEndpointProfileCommit = true;
    }

    public void updateEndpointAttributes(Context context) {
        // With no context or no directed id nothing new is staged, but changes staged earlier are
        // still committed.
        if (context == null || AuthHelper.getDirectedId() == null) {
            commitEndPointProfileIfNecessary();
            return;
        }

        String pfm = AuthHelper.getUserInfo(context).getPfm();

        if (pfm != null) {
            addOrUpdateUserAttribute("pfm", pfm);
        }

        addOrUpdateUserAttribute("directedId", AuthHelper.getDirectedId());
        commitEndPointProfileIfNecessary();
    }

    /**
     * Adding a global attribute to denote user selected all type of notification
     * settings
     *
     * @param enableAllNotifications
     */
    public void updateEnableAllNotificationSetting(String enableAllNotifications) {
        addOrUpdateUserAttribute("notifications_enabled", enableAllNotifications);
        commitEndPointProfileIfNecessary();
    }

    public void updateNotificationSettings(Map<NotificationType, String> notificationSettingsMap) {
        for (Map.Entry<NotificationType, String> entry : notificationSettingsMap.entrySet()) {
            addOrUpdateUserAttribute(entry.getKey().getNotificationSetting(), entry.getValue());
        }

        commitEndPointProfileIfNecessary();
    }

    public void updateInstallReferrerAttributes(String referrer) {
        // Prefixing "?" makes a raw referrer such as utm_source=a&utm_medium=b parse as a query
        // string, so each value can be read by name. Missing parameters come back null and are
        // skipped.
        Uri uri = Uri.parse("?".concat(referrer));

        String utmSource = uri.getQueryParameter("utm_source");
        String utmMedium = uri.getQueryParameter("utm_medium");
        String utmCampaign = uri.getQueryParameter("utm_campaign");
        String utmContent = uri.getQueryParameter("utm_content");
        String utmTag = uri.getQueryParameter("utm_term");

        if (utmSource != null) {
            addOrUpdateUserAttribute("utm_source", utmSource);
        }

        if (utmMedium != null) {
            addOrUpdateUserAttribute("utm_medium", utmMedium);
        }

        if (utmCampaign != null) {
            addOrUpdateUserAttribute("utm_campaign", utmCampaign);
        }

        if (utmContent != null) {
            addOrUpdateUserAttribute("utm_content", utmContent);
        }

        if (utmTag != null) {
            addOrUpdateUserAttribute("utm_term", utmTag);
        }

        commitEndPointProfileIfNecessary();
    }

    public void setGlimpseUserId(String museUserId) {
        // The same id as last time does nothing; a null id throws here. A new id updates the
        // endpoint user, commits, then stops and starts the Pinpoint session.
        if (!museUserId.equals(this.museUserId)) {
            this.museUserId = museUserId;
            setPinpointUserId(museUserId);
            commitEndPointProfileIfNecessary();
            Pinpoint.getInstance().stopSession();
            Pinpoint.getInstance().startSession();
        }
    }

    private void commitEndPointProfileIfNecessary() {
        if (needsEndpointProfileCommit) {
            targetingClient.updateEndpointProfile();
            logger.d("Updated endpoint profile");
            needsEndpointProfileCommit = false;
        }
    }

    /**
     * Sets empty lists for pfm and directedId directly, without setting the commit flag. These
     * changes are sent only when a later commit runs, such as the one in setGlimpseUserId when the
     * user id changes.
     */
    public void resetEndpointAttributes() {
        targetingClient.addAttribute("pfm", Collections.emptyList());
        targetingClient.addAttribute("directedId", Collections.emptyList());
        resetGlimpseUserId();
    }

    private void setPinpointUserId(String museUserId) {
        // Stages a change when the endpoint has no user id yet or holds a different one.
        if (TextUtils.isEmpty(profile.getUser().getUserId())
                || !profile.getUser().getUserId().equals(museUserId)) {

            profile.getUser().setUserId(museUserId);
            needsEndpointProfileCommit = true;
            logger.d("Setting UserId for Endpoint Profile");
        }
    }
}
