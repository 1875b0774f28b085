// Stand-in for the Amazon account library (MAP) sign-in service, which no registry serves: runs
// each call on the library's own background thread, completes the future with its result or error
// bundle and then reports to the caller's callback.
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Calls run one at a time, in submission order, on one daemon thread; result or error is written
 * before the latch opens, so get() sees it, then the callback fires on that thread. Other
 * RuntimeExceptions become BAD_REQUEST; cancel never succeeds.
 */
final class LocalMAPFuture implements MAPFuture<Bundle> {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MAP");
        thread.setDaemon(true);
        return thread;
    });

    interface Call {
        /** Returns the result bundle, or throws MAPCallbackErrorException with the error bundle. */
        Bundle run();
    }

    private final CountDownLatch done = new CountDownLatch(1);
    private Bundle result;
    private Bundle error;

    static MAPFuture<Bundle> submit(Call call, Callback callback) {
        LocalMAPFuture future = new LocalMAPFuture();
        EXECUTOR.execute(() -> {
            try {
                future.result = call.run();
            } catch (MAPCallbackErrorException e) {
                future.error = e.getErrorBundle();
            } catch (RuntimeException e) {
                future.error = MAPError.BAD_REQUEST.toBundle();
            }
            future.done.countDown();
            if (callback != null) {
                if (future.error == null) {
                    callback.onSuccess(future.result);
                } else {
                    callback.onError(future.error);
                }
            }
        });
        return future;
    }

    @Override
    public Bundle get() throws MAPCallbackErrorException, InterruptedException, ExecutionException {
        done.await();
        return answer();
    }

    @Override
    public Bundle get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!done.await(timeout, unit)) {
            throw new TimeoutException();
        }
        return answer();
    }

    private Bundle answer() {
        if (error != null) {
            throw new MAPCallbackErrorException(error);
        }
        return result;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return done.getCount() == 0;
    }
}
