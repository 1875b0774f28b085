/*
 * Declares the injector interface for a BootUpReceiver instance, with an empty Builder inherited
 * from AndroidInjector.Builder.
 */
package com.amazon.muse.dagger;

import com.amazon.muse.receivers.BootUpReceiver;

import dagger.android.AndroidInjector;

public interface ApplicationModule_BootUpReceiver$BootUpReceiverSubcomponent extends AndroidInjector<BootUpReceiver> {
    abstract class Builder extends AndroidInjector.Builder<BootUpReceiver> {

    }
}
