/*
 * Runs muxer work on the given looper's thread for a weakly held SegmentMuxer; only what value 3,
 * shutdown, is handled, the same value ClipGeneratorHandler uses for shutdown.
 */
package com.amazon.muse.recorder.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.recorder.SegmentMuxer;

import java.lang.ref.WeakReference;

public class MuxerThreadHandler extends Handler {

    private static final MuseLog LOG = Logger.getLogger(MuxerThreadHandler.class);
    private WeakReference<SegmentMuxer> mWeakMuxerThread;

    public MuxerThreadHandler(Looper looper, SegmentMuxer muxerThread) {
        super(looper);
        mWeakMuxerThread = new WeakReference<>(muxerThread);
    }

    @Override
    public void handleMessage(final Message inputMessage) {
        int what = inputMessage.what;
        SegmentMuxer muxerThread = mWeakMuxerThread.get();
        // If the muxer has been collected, the message is dropped with a warning.
        if (muxerThread == null) {
            LOG.w("MuxerHandler.handleMessage: weak ref is null", null);
            return;
        }

        switch (what) {
            // shutdown
            case 3:
                muxerThread.shutdown();
                break;
            // Every other what value is logged as an error and ignored.
            default:
                LOG.e("unknown message " + what, null);
                break;
        }
    }
}
