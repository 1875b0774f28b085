// Stand-in for the Amazon account library (MAP) sign-in service, which no registry serves: the
// pending answer of one of its calls. get() throws MAPCallbackErrorException (unchecked) with the
// error bundle when the call failed.
package com.amazon.identity.auth.device.api;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public interface MAPFuture<T> extends Future<T> {
    @Override
    T get() throws MAPCallbackErrorException, InterruptedException, ExecutionException;
}
