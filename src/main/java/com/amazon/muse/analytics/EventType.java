/*
 * Names of the analytics events the app reports. value() is passed as the event name to the
 * analytics client by logUserEvent. Each constant's string equals its constant name, but the
 * string is what gets reported. Renaming a constant without its string leaves reported data
 * unchanged, while changing the string starts a new event name.
 */
package com.amazon.muse.analytics;

public enum EventType {
  AppChallenges("AppChallenges"),
  ArchiveClips("ArchiveClips"),
  Author("Author"),
  ChallengeDetail("ChallengeDetail"),
  Challenges("Challenges"),
  ClipEdit("ClipEdit"),
  ClipEditPreview("ClipEditPreview"),
  ClipIntro("ClipIntro"),
  ClipMetadata("ClipMetadata"),
  ClipPost("ClipPost"),
  Clips("Clips"),
  CommunityGuidelines("CommunityGuidelines"),
  Competition("Competition"),
  CompetitionAllChallenges("CompetitionAllChallenges"),
  CompetitionCurrentChallenge("CompetitionCurrentChallenge"),
  CompetitionLeaderboard("CompetitionLeaderboard"),
  FeaturedChallenges("FeaturedChallenges"),
  GameProfile("GameProfile"),
  Install("Install"),
  ManageGames("ManageGames"),
  MyClips("MyClips"),
  NoNetworkError("NoNetworkError"),
  Notification("Notification"),
  OverlayIcon("OverlayIcon"),
  OverlayStateMachine("OverlayStateMachine"),
  AppUsageListener("AppUsageListener"),
  OverlayIconClicked("OverlayIconClicked"),
  OverlayMenuIconClicked("OverlayMenuIconClicked"),
  OverlayOnboardingFTUE("OverlayOnboardingFTUE"),
  PersonalizedFeed("PersonalizedFeed"),
  PopularFeed("PopularFeed"),
  Privacy("Privacy"),
  Recording("Recording"),
  RecordingEnabledGames("RecordingEnabledGames"),
  RecordingOnboardingFTUE("RecordingOnboardingFTUE"),
  RecordingSetting("RecordingSetting"),
  Search("Search"),
  Settings("Settings"),
  Share("Share"),
  StoryDetail("StoryDetail"),
  TermsOfService("TermsOfService"),
  User("User"),
  UserProfile("UserProfile"),
  UserProfileEdit("UserProfileEdit"),
  UserProfileModal("UserProfileModal"),
  WelcomeFTUE("WelcomeFTUE"),
  HeroBanner("HeroBanner"),
  EarlyAccess("EarlyAccess");

  private String value;

  EventType(String value) {
    this.value = value;
  }

  /**
   * Returns the stored reporting string rather than name(), so the two can differ if a string is
   * changed.
   */
  public String value() {
    return this.value;
  }
}
