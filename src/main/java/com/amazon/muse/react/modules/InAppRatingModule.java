/*
 * Starts the Google Play in-app review flow when JavaScript asks for it, and settles the promise
 * once the flow ends or is skipped. The request first checks whether the app was installed from
 * Google Play. It then asks a ReviewManager for ReviewInfo asynchronously and, on success,
 * launches the review flow on the current activity. Only a failed ReviewInfo request rejects the
 * promise; every other path resolves it with null.
 */
package com.amazon.muse.react.modules;

import android.app.Activity;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.utils.PackageManagerUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;

/**
 * This module handles in-app rating requests.
 */
public class InAppRatingModule extends ReactContextBaseJavaModule {
    private static final MuseLog logger = Logger.getLogger(InAppRatingModule.class);

    private static final String IN_APP_RATING_MODULE_NAME = "InAppRatingModule";
    private static final String EXCEPTION_IN_APP_API_FAILURE = "In app rating flow failed to initialize";

    public InAppRatingModule(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void requestInAppRating(Promise promise) {
        // Installs from other sources skip the review API entirely and resolve with null, the same
        // value a finished flow gives.
        boolean ignoreInAppRating =
                !PackageManagerUtils.isMuseInstalledFromGooglePlayStore(super.getReactApplicationContext());
        if (ignoreInAppRating) {
            promise.resolve(null);
            return;
        }

        ReviewManager manager = ReviewManagerFactory.create(super.getReactApplicationContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // This listener runs later, after requestReviewFlow completes, so the promise is settled
        // only from inside it.
        request.addOnCompleteListener(rating -> {
            if (rating.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = rating.getResult();
                Activity activity = getCurrentActivity();
                // With no foreground activity the flow cannot be launched, so the promise resolves
                // rather than rejects.
                if (activity == null) {
                    promise.resolve(null);
                    return;
                }
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                // The promise resolves with null whether or not the launch task succeeded, so
                // JavaScript cannot tell whether a review was shown.
                flow.addOnCompleteListener(done -> promise.resolve(null));
            } else {
                // There was some problem; log it and reject the promise.
                Exception exception = rating.getException();
                logger.w(EXCEPTION_IN_APP_API_FAILURE, exception,
                        new Metric(MetricNS.IN_APP_RATING, MetricResult.ERROR,
                                "APIFailure", exception));
                // The fixed message serves as the error code, and the exception from the failed
                // task is passed as the cause.
                promise.reject(EXCEPTION_IN_APP_API_FAILURE, exception);
            }
        });
    }


    @Override
    public String getName() {
        return IN_APP_RATING_MODULE_NAME;
    }
}
