package com.amazon.muse.react;

import com.facebook.react.bridge.Promise;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The promise a JS caller hands to a native method: it keeps what the JS side would see, the first
 * settlement only.
 */
public class JsPromise implements Promise {
    private final CountDownLatch settled = new CountDownLatch(1);
    private volatile boolean resolved;
    private volatile Object value;
    private volatile String code;

    /** Calls a native method with a new promise and waits for the value it resolves. */
    public static Object result(Consumer<Promise> call) throws InterruptedException {
        JsPromise promise = new JsPromise();
        call.accept(promise);
        return promise.await();
    }

    public boolean isSettled() {
        return settled.getCount() == 0;
    }

    /** Waits for the settlement (up to ten seconds) and returns the resolved value. */
    public Object await() throws InterruptedException {
        if (!settled.await(10, TimeUnit.SECONDS) || !resolved) {
            throw new AssertionError("promise not resolved; rejected with " + code);
        }
        return value;
    }

    /** Waits for the settlement and returns the rejection code. */
    public String awaitRejection() throws InterruptedException {
        if (!settled.await(10, TimeUnit.SECONDS) || resolved) {
            throw new AssertionError("promise not rejected; resolved with " + value);
        }
        return code;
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
        reject(code, null, throwable);
    }

    @Override
    public synchronized void reject(String code, String message, Throwable throwable) {
        if (!isSettled()) {
            this.code = code;
            settled.countDown();
        }
    }

    @Override
    public void reject(Throwable throwable) {
        reject(null, null, throwable);
    }
}
