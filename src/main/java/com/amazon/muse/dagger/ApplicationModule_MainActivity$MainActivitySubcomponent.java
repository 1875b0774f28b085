/*
 * Declares the injector interface for MainActivity, with an empty Builder inherited from
 * AndroidInjector.Builder.
 */
package com.amazon.muse.dagger;

import com.amazon.muse.MainActivity;

import dagger.android.AndroidInjector;

public interface ApplicationModule_MainActivity$MainActivitySubcomponent extends AndroidInjector<MainActivity> {
    abstract class Builder extends AndroidInjector.Builder<MainActivity> {

    }
}
