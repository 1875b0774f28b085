/*
 * Holds the attributes of one analytics event, built through AttributesBuilder since the
 * constructor is package-private. toBuilder copies all sixteen fields, so AnalyticsEventHandler
 * can fill in missing shared values on a copy and leave the original alone. Gson turns the fields
 * into attribute keys under their Java names, so renaming a field changes the reported key. The
 * class has no setters, and its four getters cover just the values the handler checks before
 * filling defaults.
 */
package com.amazon.muse.analytics;

import android.os.Build;

public class Attributes {
  private Page from;
  private Action action;
  private String setting;
  private String appId;
  private Page to;
  private String deviceModel;
  private String connectionType;
  private String storyId;
  private String gameName;
  private String overlayIconState;
  private String recordingMode;
  /**
   * Primitive with a default of false, so "not set" and "false" look the same; the handler treats
   * false as a value it may replace.
   */
  private boolean isUserAuthenticated;
  private String userId;
  private String unauthenticatedUserId;
  /**
   * field and value go together: field names what was changed and value holds its new state.
   */
  private AnalyticsField field;
  private String value;

  Attributes(Page from,
             Action action,
             String setting,
             String appId,
             Page to,
             String deviceModel,
             String connectionType,
             String storyId,
             String gameName,
             String overlayIconState,
             String recordingMode,
             boolean isUserAuthenticated,
             String userId,
             String unauthenticatedUserId,
             AnalyticsField field,
             String value) {
    Build.MANUFACTURER.equalsIgnoreCase("amazon");
    this.from = from;
    this.action = action;
    this.setting = setting;
    this.appId = appId;
    this.to = to;
    this.deviceModel = deviceModel;
    this.connectionType = connectionType;
    this.storyId = storyId;
    this.gameName = gameName;
    this.overlayIconState = overlayIconState;
    this.recordingMode = recordingMode;
    this.isUserAuthenticated = isUserAuthenticated;
    this.userId = userId;
    this.unauthenticatedUserId = unauthenticatedUserId;
    this.field = field;
    this.value = value;
  }

  public static AttributesBuilder builder() {
    return new AttributesBuilder();
  }

  /**
   * Every field, including field and value, is copied, so build() on the result reproduces an
   * equal set of attributes.
   */
  public AttributesBuilder toBuilder() {
    return new AttributesBuilder().from(from).action(action).setting(setting).appId(appId).to(to)
            .deviceModel(deviceModel).connectionType(connectionType).storyId(storyId).gameName(gameName)
            .overlayIconState(overlayIconState).recordingMode(recordingMode).isUserAuthenticated(isUserAuthenticated).userId(userId).unauthenticatedUserId(unauthenticatedUserId).field(field).value(value);
  }

  public String getConnectionType() {
    return connectionType;
  }

  public boolean isUserAuthenticated() {
    return isUserAuthenticated;
  }

  public String getUserId() {
    return userId;
  }

  public String getUnauthenticatedUserId() {
    return unauthenticatedUserId;
  }

  /**
   * Mirrors the fields of Attributes. Every setter returns this so calls can be chained. Fields
   * never set stay null (false for the auth flag), and Gson then leaves them out of the event.
   */
  public static class AttributesBuilder {
    private Page from;
    private Action action;
    private String setting;
    private String appId;
    private Page to;
    private String deviceModel;
    private String connectionType;
    private String storyId;
    private String gameName;
    private String overlayIconState;
    private String recordingMode;
    private boolean isUserAuthenticated;
    private String userId;
    private String unauthenticatedUserId;
    private AnalyticsField field;
    private String value;

    /**
     * Package-private: outside this package, builders come from Attributes.builder() or
     * toBuilder().
     */
    AttributesBuilder() {
    }

    public AttributesBuilder action(Action action) {
      this.action = action;
      return this;
    }

    public AttributesBuilder appId(String appId) {
      this.appId = appId;
      return this;
    }

    /**
     * Arguments follow the constructor's order; the builder keeps its values, so it can build
     * several identical objects.
     */
    public Attributes build() {
      return new Attributes(this.from, this.action, this.setting, this.appId, this.to, this.deviceModel,
              this.connectionType, this.storyId, this.gameName, this.overlayIconState,
              this.recordingMode, this.isUserAuthenticated, this.userId, this.unauthenticatedUserId, this.field, this.value);
    }

    public AttributesBuilder connectionType(String connectionType) {
      this.connectionType = connectionType;
      return this;
    }

    public AttributesBuilder deviceModel(String deviceModel) {
      this.deviceModel = deviceModel;
      return this;
    }

    public AttributesBuilder field(AnalyticsField field) {
      this.field = field;
      return this;
    }

    public AttributesBuilder from(Page from) {
      this.from = from;
      return this;
    }

    public AttributesBuilder gameName(String gameName) {
      this.gameName = gameName;
      return this;
    }

    public AttributesBuilder isUserAuthenticated(boolean isUserAuthenticated) {
      this.isUserAuthenticated = isUserAuthenticated;
      return this;
    }

    public AttributesBuilder overlayIconState(String overlayIconState) {
      this.overlayIconState = overlayIconState;
      return this;
    }

    public AttributesBuilder recordingMode(String recordingMode) {
      this.recordingMode = recordingMode;
      return this;
    }

    public AttributesBuilder setting(String setting) {
      this.setting = setting;
      return this;
    }

    public AttributesBuilder storyId(String storyId) {
      this.storyId = storyId;
      return this;
    }

    public AttributesBuilder to(Page to) {
      this.to = to;
      return this;
    }

    @Override
    public String toString() {
      // Describes the builder's current values, not a built Attributes object.
      return "Attributes.AttributesBuilder(from=" + this.from + ", action=" + this.action + ", setting=" + this.setting + ", appId=" + this.appId + ", to=" + this.to + ", deviceModel=" + this.deviceModel + ", connectionType=" + this.connectionType + ", storyId=" + this.storyId + ", gameName=" + this.gameName + ", overlayIconState=" + this.overlayIconState + ", recordingMode=" + this.recordingMode + ", isUserAuthenticated=" + this.isUserAuthenticated + ", userId=" + this.userId + ", unauthenticatedUserId=" + this.unauthenticatedUserId + ", field=" + this.field + ", value=" + this.value + ")";
    }

    public AttributesBuilder unauthenticatedUserId(String unauthenticatedUserId) {
      this.unauthenticatedUserId = unauthenticatedUserId;
      return this;
    }

    public AttributesBuilder userId(String userId) {
      this.userId = userId;
      return this;
    }

    public AttributesBuilder value(String value) {
      this.value = value;
      return this;
    }
  }
}
