/*
 * Sets ADMMessageHandler's injected field from a PushNotificationManager provider. create builds
 * the injector, and injectMembers performs the write.
 */
package com.amazon.muse.notification.push;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector that sets the package-private pushNotificationManager field of
 * ADMMessageHandler, which is why it lives in the same package.
 */
public final class ADMMessageHandler_MembersInjector implements MembersInjector<ADMMessageHandler> {
  private final Provider<PushNotificationManager> pushNotificationManagerProvider;

  public ADMMessageHandler_MembersInjector(Provider<PushNotificationManager>
      pushNotificationManagerProvider) {
    this.pushNotificationManagerProvider = pushNotificationManagerProvider;
  }

  public static MembersInjector<ADMMessageHandler> create(
      Provider<PushNotificationManager> pushNotificationManagerProvider) {
    return new ADMMessageHandler_MembersInjector(pushNotificationManagerProvider);
  }

  @Override
  public void injectMembers(ADMMessageHandler instance) {
    // A null instance throws before the provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is queried on every call, so its scope decides whether handlers share one
    // PushNotificationManager.
    instance.pushNotificationManager = pushNotificationManagerProvider.get();
  }
}
