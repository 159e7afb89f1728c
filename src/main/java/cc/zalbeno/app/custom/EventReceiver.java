/*
 * Delivers app events to one subscriber object. For each broadcast it uses reflection to find the
 * subscriber's EventHandler methods whose names list the intent action, then invokes them with no
 * argument or with the "data" extra. EventManager creates and registers one receiver per
 * subscriber. Failures are logged and shown as a tip instead of being thrown.
 */
package cc.zalbeno.app.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cc.zalbeno.app.annotation.EventHandler;
import cc.zalbeno.app.application.App;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;

public class EventReceiver extends BroadcastReceiver {

    private final static String tag = "EventReceiver";
    private Object subscriber;

    public EventReceiver(Object subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getAction();
        Serializable data = intent.getSerializableExtra("data");
        // Only methods declared on the subscriber's own class are seen, the same set EventManager
        // scans when it builds the filter.
        Method[] methods = subscriber.getClass().getDeclaredMethods();
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null) {
                continue;
            }
            if (!Arrays.asList(handler.value()).contains(event)) {
                continue;
            }
            try {
                // The parameter count picks the call: zero ignores data, one receives it (null
                // when none was sent), and more is reported as an error.
                switch (method.getParameterTypes().length) {
                    case 0:
                        method.invoke(subscriber);
                        break;
                    case 1:
                        method.invoke(subscriber, data);
                        break;
                    default:
                        showError(method.getName() + ": wrong number of arguments");
                }
            } catch (Exception e) {
                e.printStackTrace();
                showError("EventHandler invoke error: " + e.getMessage());
            }
        }
    }

    private void showError(String msg) {
        Log.e(tag, msg);
        // Any failure in reaching the controller is swallowed, so error reporting cannot break
        // onReceive.
        try {
            App.getInstance().getCtrl().tip(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
