package com.amazon.device.messaging.sdk.lib;

public final class R {
  private R() {
  }
}
