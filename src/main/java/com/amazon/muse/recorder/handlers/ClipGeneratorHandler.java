/*
 * Runs clip-generator work on the given looper's thread, dispatching on the message's what value:
 * 2 saves a clip from the RecorderImpl.CaptureData in msg.obj, and 3 shuts the generator down. The
 * generator is held through a weak reference, so pending messages do not keep it alive.
 */
package com.amazon.muse.recorder.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.recorder.ClipGenerator;
import com.amazon.muse.recorder.RecorderImpl;

import java.lang.ref.WeakReference;

public class ClipGeneratorHandler extends Handler {

    private static final MuseLog LOG = Logger.getLogger(ClipGeneratorHandler.class);
    private WeakReference<ClipGenerator> clipGenratorWeakReference;

    public ClipGeneratorHandler(Looper looper, ClipGenerator clipGeneratorThread) {
        super(looper);
        clipGenratorWeakReference = new WeakReference<>(clipGeneratorThread);
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        ClipGenerator clipGeneratorThread = clipGenratorWeakReference.get();
        // Once the generator has been collected, every message is dropped with a warning.
        if (clipGeneratorThread == null) {
            LOG.w("ClipGenerator.handleMessage: weak ref is null", null);
            return;
        }

        switch (what) {
            // save video
            case 2:
                LOG.d("save video message fired with MSG_SAVE_VIDEO");
                // msg.obj must be a CaptureData, or this cast throws.
                clipGeneratorThread.saveVideo((RecorderImpl.CaptureData) msg.obj);
                break;
            // shutdown
            case 3:
                clipGeneratorThread.shutdown();
                break;
            // Any other what value is logged as an error and otherwise ignored.
            default:
                LOG.e("unknown message " + what, null);
                break;
        }
    }
}
