/*
 * User actions reported in event attributes; valueOf() returns a string equal to the constant
 * name.
 */
package com.amazon.muse.analytics;

public enum Action {
  PressClose("PressClose"),
  PressSave("PressSave"),
  PressCancel("PressCancel"),
  Click("Click"),
  AskPermission("AskPermission"),
  View("View");

  private String value;

  public String valueOf() {
    return value;
  }

  Action(String value) {
    this.value = value;
  }

}
