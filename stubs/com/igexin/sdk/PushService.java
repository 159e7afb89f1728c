/*
 * Stand-in for the push SDK's PushService: with no push server it keeps no connection; the app's
 * GetuiPushService extends it so that PushManager.initialize can start it.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
