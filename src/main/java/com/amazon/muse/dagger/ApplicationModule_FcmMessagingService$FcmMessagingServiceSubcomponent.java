/*
 * Declares the injector interface for a FcmMessagingService instance, with a Builder inherited
 * from AndroidInjector.Builder.
 */
package com.amazon.muse.dagger;

import com.amazon.muse.pushNotification.FcmMessagingService;

import dagger.android.AndroidInjector;

public interface ApplicationModule_FcmMessagingService$FcmMessagingServiceSubcomponent extends AndroidInjector<FcmMessagingService> {
    abstract class Builder extends AndroidInjector.Builder<FcmMessagingService> {

    }
}
