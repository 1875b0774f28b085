/*
 * Bridges the clip library to React Native: it lists stored captures, deletes clips, builds clip
 * records for camera videos and pushes newly saved motion captures to JavaScript. Clips cross the
 * bridge as JSON produced and parsed by one shared Gson instance. Stored clips come from the
 * captureDao of MuseDatabase, mapped through Clip.fromCaptureMetadata. A receiver registered with
 * LocalBroadcastManager in the constructor turns each MOTION_CAPTURE_SAVE_SUCCESS intent into a
 * muse.motionCapture.CaptureFinish event and is unregistered in onCatalystInstanceDestroy. Camera
 * clips are not written to the database here, and on delete only screen recordings have a row
 * removed.
 */
package com.amazon.muse.react.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.amazon.muse.gamerecall.datamodel.Clip;
import com.amazon.muse.gamerecall.datamodel.ClipSource;
import com.amazon.muse.gamerecall.db.MuseDatabase;
import com.amazon.muse.gamerecall.db.model.CaptureMetadata;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.utils.FileUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class ClipsReactModule extends EventDrivenReactContextBaseJavaModule {

    private static final String YOURCLIPS = "YourClips";
    private static final String ON_MOTION_CAPTURE_SUCCESS_FILTER = "MOTION_CAPTURE_SAVE_SUCCESS";
    private static final String ON_MOTION_CAPTURE_NEW_CLIP_SAVED = "muse.motionCapture.CaptureFinish";
    /**
     * These error codes are passed to promise.reject, letting JavaScript tell a permission failure
     * apart from any other I/O failure in deleteClip.
     */
    private static final String EXCEPTION_DELETE_FILE_SECURITY = "Delete file failed due a security reason";
    private static final String EXCEPTION_DELETE_FILE_UNKNOWN = "Delete file failed due an unknown reason";
    private static final MuseLog logger = Logger.getLogger(ClipsReactModule.class);
    private Context mContext;
    /**
     * A single Gson with default settings both serializes clips for JavaScript and parses the clip
     * JSON sent back to deleteClip, so both directions use the same field mapping.
     */
    private final Gson gson = new GsonBuilder()
            .create();
    private BroadcastReceiver mMessageReceiver;

    public ClipsReactModule(@NonNull final ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = getReactApplicationContext();
        // Listens in-process for MOTION_CAPTURE_SAVE_SUCCESS. The receiver is kept in a field so it
        // can be unregistered when the React instance is destroyed.
        mMessageReceiver = createLocalBroadcastReceiver();
        IntentFilter motionCaptureSuccess = new IntentFilter(ON_MOTION_CAPTURE_SUCCESS_FILTER);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mMessageReceiver, motionCaptureSuccess);
    }

    @Override
    protected Pair<BroadcastReceiver, IntentFilter> createBroadcastReceiver() {
        BroadcastReceiver receiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
            }
        };
        return Pair.create(receiver, new IntentFilter());
    }

    BroadcastReceiver createLocalBroadcastReceiver() {

        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // requireNonNull makes an intent without an action fail at once with a
                // NullPointerException instead of reaching the switch. Actions other than the
                // success filter pass through with no effect.
                String eventType = Objects.requireNonNull(intent.getAction());
                switch (eventType) {
                    case ON_MOTION_CAPTURE_SUCCESS_FILTER:
                        // The clip arrives as a Serializable extra named clipModel and is
                        // re-encoded as a JSON string under "model". This is the same Gson
                        // encoding fetchData uses for each clip.
                        Clip clipData = (Clip) intent.getSerializableExtra("clipModel");
                        WritableMap params = Arguments.createMap();
                        params.putString("model", ((JsonObject) gson.toJsonTree(clipData)).toString());
                        sendEvent(ON_MOTION_CAPTURE_NEW_CLIP_SAVED, params);
                        break;
                }
            }
        };
    }

    @Override
    protected MetricNS getMetricNamespace() {
        return MetricNS.YOUR_CLIPS;
    }

    @ReactMethod
    public void fetchData(String packageId, Promise promise) {
        // An empty or null packageId returns every stored clip; otherwise only that package's
        // clips are returned. The list resolves as a JSON array string, "[]" when nothing matches.
        List<Clip> clips = getVideoData(packageId);
        promise.resolve(gson.toJson(clips));
    }

    @ReactMethod
    public void deleteClip(String clipJson, Promise promise) {
        // The incoming JSON supplies the video and thumbnail URIs and the clip source. The id is
        // parsed as a number only for screen recordings.
        Clip clip = gson.fromJson(clipJson, Clip.class);
        try {
            boolean videoFileDeleted = FileUtils.deleteFile(clip.getVideoUri());
            // A false result from deleteFile is logged as a missing file, and deletion continues
            // with the thumbnail.
            if (!videoFileDeleted) {
                Metric metric = new Metric(MetricNS.YOUR_CLIPS, MetricResult.ERROR, "Clips.Delete.VideoNotFound");
                logger.w("Video file does not exist", metric);
            }
            boolean thumbnailFileDeleted = FileUtils.deleteFile(clip.getThumbnailUri());
            if (!thumbnailFileDeleted) {
                Metric metric = new Metric(MetricNS.YOUR_CLIPS, MetricResult.ERROR, "Clips.Delete.ThumbnailNotFound");
                logger.w("Thumbnail file does not exist", metric);
            }
        } catch (IOException e) {
            // An IOException or SecurityException rejects with its code and returns before the
            // database step, so the stored row survives a failed file deletion.
            Metric metric = new Metric(MetricNS.YOUR_CLIPS, MetricResult.ERROR, "Clips.Delete.FailedUnknown");
            logger.e("Delete failed due to an unknown reason", e, metric);
            promise.reject(EXCEPTION_DELETE_FILE_UNKNOWN, e);
            return;
        } catch (SecurityException e) {
            Metric metric = new Metric(MetricNS.YOUR_CLIPS, MetricResult.ERROR, "Clips.Delete.FailedSecurity");
            logger.e("Delete failed due to security reason", e, metric);
            promise.reject(EXCEPTION_DELETE_FILE_SECURITY, e);
            return;
        }

        // Only SCREEN_RECORDING clips have their capture row deleted, using the id parsed as a
        // Long. Camera clips from createCameraClip carry a UUID id, which Long.valueOf would
        // reject, and they skip this step.
        if (clip.getClipSource().equals(ClipSource.SCREEN_RECORDING.name())) {
            MuseDatabase.get(mContext).captureDao().delete(Long.valueOf(clip.getId()));
        }

        promise.resolve(null);
    }

    @ReactMethod
    public void createCameraClip(String videoUrl, String packageName, String source, Promise promise) {
        final long duration;
        final int bitrate;
        final boolean hasAudio;
        String thumbnailUri;
        final int width, height;

        Clip clip = null;
        MediaMetadataRetriever retriever = null;
        // Any exception in this block, such as parseInt failing on a missing metadata key, leaves
        // clip null. The promise then resolves with the JSON string "null" and is not rejected.
        try {
            Uri uri = Uri.parse(videoUrl);
            retriever = new MediaMetadataRetriever();

            retriever.setDataSource(mContext, uri);
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            bitrate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            String hasAudioString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            // A missing audio key counts as no audio; only the exact string "yes" sets hasAudio.
            hasAudio = hasAudioString != null && hasAudioString.equals("yes");

            int videoWidth = Integer.parseInt(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int videoHeight =
                    Integer.parseInt(
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int videoRotation =
                    Integer.parseInt(
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

            // A rotation of 90 or 270 swaps the reported dimensions so that width and height
            // describe the clip as displayed. For example, a 1920x1080 stream rotated 90 is stored
            // as width 1080, height 1920.
            if (videoRotation == 90 || videoRotation == 270) {
                width = videoHeight;
                height = videoWidth;
            } else {
                width = videoWidth;
                height = videoHeight;
            }

            // This stays empty when no frame is extracted or the thumbnail cannot be written. The
            // clip is still built, with an empty thumbnailUri.
            thumbnailUri = "";

            // Duration is in milliseconds and getFrameAtTime takes microseconds, so this picks the
            // midpoint. A 10000 ms clip gives 10000*1000/2 = 5,000,000 µs.
            final long intervalUs = duration * 1000 / 2;
            Bitmap bitmap = retriever.getFrameAtTime(intervalUs, MediaMetadataRetriever.OPTION_CLOSEST);
            if (bitmap != null) {
                // The frame is scaled to the rotation-corrected size before being encoded as JPEG
                // at quality 100.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                // The thumbnail path is the video path with each ".mp4" replaced by ".jpg", so
                // /x/clip.mp4 becomes /x/clip.jpg.
                File file = FileUtils.newFile(videoUrl.replace(".mp4", ".jpg"));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    thumbnailUri = "file://" + file.getCanonicalPath();
                } catch (IOException e) {
                    Metric metric = new Metric(MetricNS.VIDEO_EDIT, MetricResult.ERROR, "Recording.SaveCameraThumbnail", e);
                    logger.e("Unable to write thumbnail on device", e, metric);
                }
            }

            // A fresh random UUID serves as both id and name, and the creation time is taken when
            // the clip is built.
            String file_id = UUID.randomUUID().toString();
            clip = Clip.builder()
                    .id(file_id)
                    .name(file_id)
                    .thumbnailUri(thumbnailUri)
                    .videoUri(videoUrl)
                    .width(width)
                    .height(height)
                    .bitrate(bitrate)
                    .packageId(packageName)
                    .length(duration)
                    .hasAudio(hasAudio)
                    .clipSource(source)
                    .createTimeStamp(System.currentTimeMillis())
                    .build();
        } catch (Exception e) {
            Metric metric = new Metric(MetricNS.GAME_RECALL, MetricResult.ERROR, "GameRecall.RetrieveThumbnail", e);
            logger.e("Unable to create video clip from url", e, metric);
        } finally {
            // The retriever is released on every path, including after an exception; a failure
            // while releasing is ignored.
            if (retriever != null) {
                try { retriever.release(); } catch (java.io.IOException ignored) { }
            }
        }

        promise.resolve(gson.toJson(clip));
    }

    @ReactMethod
    public void clearStaleCameraClips() {
        // Delegates entirely to FileUtils with the application context, and nothing is reported
        // back to JavaScript.
        FileUtils.deleteCameraFiles(mContext);
    }

    private List<Clip> getVideoData(String packageId) {
        return StringUtils.isEmpty(packageId) ? getAllClipData() : getClipDataByPackageIdentifier(packageId);
    }

    private List<Clip> getClipDataByPackageIdentifier(String packageId) {
        return getModelData(MuseDatabase.get(mContext).captureDao().selectByPackage(packageId));
    }

    private List<Clip> getAllClipData() {
        return getModelData(MuseDatabase.get(mContext).captureDao().selectAll());
    }

    @NonNull
    private List<Clip> getModelData(final List<CaptureMetadata> captureDataList) {
        List<Clip> videoList = new ArrayList<>();
        // Each capture row is mapped with the application context, so an empty row list gives an
        // empty clip list.
        for (CaptureMetadata data : captureDataList) {
            videoList.add(Clip.fromCaptureMetadata(data, mContext));
        }
        return videoList;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Removes the receiver registered in the constructor, after the base class cleanup, once
        // the React instance is torn down.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // First, unregister the BroadcastReceiver that we registered
        LocalBroadcastManager.getInstance(mContext)
                .unregisterReceiver(mMessageReceiver);
    }

    @NonNull
    @Override
    public String getName() {
        return YOURCLIPS;
    }

}
