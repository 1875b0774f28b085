/*
 * React Native bridge module registered as "FileUploader" that exposes chunk counting and upload
 * queuing to JavaScript. Construction registers a NetworkReceiver for connectivity and Wi-Fi state
 * broadcasts. A lifecycle listener registers it again on resume and unregisters it on destroy, and
 * broadcastReceiverRegistered makes repeated calls harmless. getFileChunksCount settles its
 * promise directly through FileUploadHelper. uploadFile refreshes network status, then passes the
 * arguments and promise inside an UploadRequest to RequestQueueProcessor, which later settles the
 * promise.
 */
package com.amazon.glimpse.fileupload.module;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.amazon.glimpse.fileupload.NetworkReceiver;
import com.amazon.glimpse.fileupload.RequestQueueProcessor;
import com.amazon.glimpse.fileupload.UploadRequest;
import com.amazon.glimpse.fileupload.common.Constants;
import com.amazon.glimpse.fileupload.exception.FileUploadException;
import com.amazon.glimpse.fileupload.helper.FileUploadHelper;
import com.facebook.common.internal.Preconditions;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.io.IOException;
import java.util.Map;

public class FileUploadModule extends ReactContextBaseJavaModule {
    public static final String LOG_TAG_PREFIX = "FileUpload";
    private static final String LOG_TAG = LOG_TAG_PREFIX + ".Module";
    private Context mContext;
    private RequestQueueProcessor mRequestQueueProcessor;
    private FileUploadHelper mFileUploadHelper;
    private NetworkReceiver wifiReceiver;
    /**
     * Set only after registerReceiver returns without throwing, so the receiver is registered at
     * most once at a time.
     */
    private boolean broadcastReceiverRegistered;

    public FileUploadModule(ReactApplicationContext reactContext) {
        this(RequestQueueProcessor.INSTANCE, FileUploadHelper.INSTANCE, reactContext);
    }

    /**
     * Lets callers in the same package supply the queue processor and helper instead of the
     * singletons.
     */
    FileUploadModule(final RequestQueueProcessor requestQueueProcessor, final FileUploadHelper fileUploadHelper,
                     ReactApplicationContext reactContext) {
        super(reactContext);

        mRequestQueueProcessor = requestQueueProcessor;
        mFileUploadHelper = fileUploadHelper;
        mContext = getReactApplicationContext();
        wifiReceiver = new NetworkReceiver();
        registerBroadcastReceiver();

        getReactApplicationContext().addLifecycleEventListener(new LifecycleEventListener() {
            @Override
            public void onHostResume() {
                registerBroadcastReceiver();
            }

            @Override
            public void onHostPause() {
                // Currently not handling this callback
            }

            @Override
            public void onHostDestroy() {
                unregisterBroadcastReceiver();
            }
        });
    }

    @Override
    public Map<String, Object> getConstants() {
        return Constants.FILE_UPLOAD_CONSTANTS;
    }

    /**
     * If registration throws IllegalArgumentException, the error is logged and the flag stays
     * false, so the next onHostResume tries again.
     */
    private void registerBroadcastReceiver() {
        if (!broadcastReceiverRegistered) {
            try {
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                getReactApplicationContext().registerReceiver(wifiReceiver, filter);
                android.util.Log.d(LOG_TAG, "Registered network receiver.");
                broadcastReceiverRegistered = true;
            } catch (IllegalArgumentException e) {
                android.util.Log.e(LOG_TAG, "Error registering network receiver.", e);
            }
        }
    }

    /**
     * If unregistering throws, the flag stays true and a later call tries again.
     */
    private void unregisterBroadcastReceiver() {
        if (broadcastReceiverRegistered) {
            try {
                getReactApplicationContext().unregisterReceiver(wifiReceiver);
                android.util.Log.d(LOG_TAG, "Unregistered network receiver.");
                broadcastReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                android.util.Log.e(LOG_TAG, "Error unregistering network receiver.", e);
            }
        }
    }

    /**
     * The reject code is the exception's simple class name, "FileUploadException". Runtime
     * exceptions, such as one from a missing uploadMode key, are not caught here.
     */
    @ReactMethod
    public void getFileChunksCount(ReadableMap uploadRequestMetadata, Promise promise) throws FileUploadException {
        Preconditions.checkNotNull(uploadRequestMetadata);
        Preconditions.checkNotNull(promise);

        try {
            promise.resolve(mFileUploadHelper.getFileChunksCount(uploadRequestMetadata));
        } catch (FileUploadException e) {
            promise.reject(e.getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    @ReactMethod
    public void uploadFile(String messageInfo, ReadableMap uploadRequestMetadata, Promise promise)
            throws IOException, FileUploadException, InterruptedException {
        Preconditions.checkNotNull(promise);
        Preconditions.checkNotNull(uploadRequestMetadata);

        // The receiver's network status is refreshed from mContext before the request is queued.
        NetworkReceiver.updateNetworkStatus(mContext);

        // The promise is not settled here; it travels with the UploadRequest.
        mRequestQueueProcessor.addUploadRequest(new UploadRequest(messageInfo, uploadRequestMetadata, promise));
    }

    @Override
    public String getName() {
        return Constants.REACT_MODULE_NAME;
    }
}
