/*
 * Declares the injector interface for an ADMMessageHandler instance, with a Builder inherited from
 * AndroidInjector.Builder.
 */
package com.amazon.muse.dagger;

import com.amazon.muse.notification.push.ADMMessageHandler;

import dagger.android.AndroidInjector;

public interface ApplicationModule_AdmMessageHandler$ADMMessageHandlerSubcomponent extends AndroidInjector<ADMMessageHandler> {
    abstract class Builder extends AndroidInjector.Builder<ADMMessageHandler> {

    }
}
