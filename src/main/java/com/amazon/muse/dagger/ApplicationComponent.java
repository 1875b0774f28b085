/*
 * Declares the root injector for a MainApplication instance, with its Builder inherited from
 * AndroidInjector.Builder.
 */
package com.amazon.muse.dagger;

import com.amazon.muse.MainApplication;

import dagger.android.AndroidInjector;

public interface ApplicationComponent extends AndroidInjector<MainApplication> {
    abstract class Builder extends AndroidInjector.Builder<MainApplication> {

    }
}
