// Stand-in for React Native's bridge Promise (com.facebook.react.bridge): the JS promise a native
// method settles. The caller implements it, as the JS side would; only the forms the app calls.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable throwable);

    void reject(String code, String message, Throwable throwable);

    void reject(Throwable throwable);
}
