// Stand-in for Amazon Device Messaging, which no registry serves: the receiver the app's manifest
// names; it passes each message or registration intent on to the app's handler service.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {
    private final Class<?> handlerClass;

    public ADMMessageReceiver(Class<?> handlerClass) {
        this.handlerClass = handlerClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent handlerIntent = new Intent(intent);
        handlerIntent.setClass(context, handlerClass);
        context.startService(handlerIntent);
    }
}
