package com.amazon.muse.react;

import com.facebook.react.bridge.Promise;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The promise a JS caller hands to a native method: it keeps what the JS side would see, the first
 * resolved value or the first rejection (as JS takes only the first settlement).
 */
public class JsPromise implements Promise {
    private final CountDownLatch settled = new CountDownLatch(1);
    private volatile boolean resolved;
    private volatile Object value;
    private volatile String code;
    private volatile Throwable error;

    public boolean isSettled() {
        return settled.getCount() == 0;
    }

    /** Waits for the settlement (up to ten seconds) and returns the resolved value. */
    public Object await() throws InterruptedException {
        if (!settled.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("promise not settled");
        }
        if (!resolved) {
            throw new AssertionError("promise rejected: " + code, error);
        }
        return value;
    }

    /** Waits for the settlement and returns the rejection code. */
    public String awaitRejection() throws InterruptedException {
        if (!settled.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("promise not settled");
        }
        if (resolved) {
            throw new AssertionError("promise resolved with " + value);
        }
        return code;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    public synchronized void resolve(Object value) {
        if (!isSettled()) {
            this.value = value;
            this.resolved = true;
            settled.countDown();
        }
    }

    @Override
    public void reject(String code, String message) {
        reject(code, message, null);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        reject(code, throwable == null ? null : throwable.getMessage(), throwable);
    }

    @Override
    public synchronized void reject(String code, String message, Throwable throwable) {
        if (!isSettled()) {
            this.code = code;
            this.error = throwable;
            settled.countDown();
        }
    }

    @Override
    public void reject(Throwable throwable) {
        reject(null, throwable);
    }
}
