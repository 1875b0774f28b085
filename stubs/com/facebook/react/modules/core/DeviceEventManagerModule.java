// Stand-in for React Native's DeviceEventManagerModule (com.facebook.react.modules.core): only its
// RCTDeviceEventEmitter, the JS module that carries events to the JS side. ReactContext hands out an
// emitter that passes each event to the listeners added on the context.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
