/*
 * Dagger members injector that sets FcmMessagingService's pushNotificationManager field from the
 * given provider. It calls the provider once for each injectMembers call.
 */
package com.amazon.muse.pushNotification;

import com.amazon.muse.notification.push.PushNotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FcmMessagingService_MembersInjector implements MembersInjector<FcmMessagingService> {
  private final Provider<PushNotificationManager> pushNotificationManagerProvider;

  public FcmMessagingService_MembersInjector(Provider<PushNotificationManager>
      pushNotificationManagerProvider) {
    this.pushNotificationManagerProvider = pushNotificationManagerProvider;
  }

  public static MembersInjector<FcmMessagingService> create(
      Provider<PushNotificationManager> pushNotificationManagerProvider) {
    return new FcmMessagingService_MembersInjector(pushNotificationManagerProvider);
  }

  @Override
  public void injectMembers(FcmMessagingService instance) {
    // A null instance is rejected with a NullPointerException before the provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field is package-private and has no setter, so this class, being in the same package,
    // assigns it directly.
    instance.pushNotificationManager = pushNotificationManagerProvider.get();
  }
}
