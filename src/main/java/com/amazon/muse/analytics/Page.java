/*
 * Screens used as from and to attributes; one constant, whose string matches its name.
 */
package com.amazon.muse.analytics;

public enum Page {
  Overlay("Overlay");

  private Page(String value) {
    this.value = value;
  }

  private String value;

  public String valueOf() {
    return value;
  }

}
