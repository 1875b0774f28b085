package com.amazon.muse;

/**
 * The manifest's MainApplication, started in each test as in a new process (robolectric.properties
 * names it): the singletons of an earlier test's process are cleared first.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        AppSingletons.clear();
        super.onCreate();
    }
}
