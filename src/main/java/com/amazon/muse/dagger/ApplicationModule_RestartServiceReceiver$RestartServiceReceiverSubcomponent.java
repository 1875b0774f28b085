package com.amazon.muse.dagger;

import com.amazon.muse.receivers.RestartServiceReceiver;

import dagger.android.AndroidInjector;

/**
 * Injects RestartServiceReceiver. The builder is seeded with the receiver being injected.
 */
public interface ApplicationModule_RestartServiceReceiver$RestartServiceReceiverSubcomponent extends AndroidInjector<RestartServiceReceiver> {
    abstract class Builder extends AndroidInjector.Builder<RestartServiceReceiver> {

    }
}
