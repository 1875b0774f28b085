/*
 * Links the app's foreground and background transitions, reported through the
 * AbstractApplicationLifecycleHelper callbacks, to starting and stopping the Pinpoint session, and
 * keeps a single lazily created instance.
 */
package com.amazon.muse.helpers;

import android.app.Application;

import com.amazon.muse.analytics.Pinpoint;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;

public class ApplicationLifecycleHelper extends AbstractApplicationLifecycleHelper {

    private static ApplicationLifecycleHelper instance = null;
    private static final MuseLog logger = Logger.getLogger(ApplicationLifecycleHelper.class);

    private ApplicationLifecycleHelper(Application app) {
        super(app);
    }

    /**
     * Only the first call constructs the helper; later calls ignore their argument and return the
     * existing one, and getInstance returns null until this has run.
     */
    public static ApplicationLifecycleHelper initInstance(Application application) {
        if (instance == null) {
            instance = new ApplicationLifecycleHelper(application);
        }

        return instance;
    }

    public static ApplicationLifecycleHelper getInstance() {
        return instance;
    }

    @Override
    protected void applicationEnteredForeground(boolean firstActivity) {
        logger.i("Detected application has entered the foreground.");
        Pinpoint.getInstance().startSession();
    }

    @Override
    protected void applicationEnteredBackground() {
        logger.i("Detected application has entered the background.");
        Pinpoint.getInstance().stopSession();
    }

}
