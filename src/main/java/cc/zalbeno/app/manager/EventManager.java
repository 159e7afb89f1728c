/*
 * Event bus built on Android broadcasts. register collects the event names from a subscriber's
 * EventHandler methods into an IntentFilter. It registers an EventReceiver on the subscriber's
 * Activity, or on a Fragment's Activity, and keeps the receiver in a map keyed by subscriber.
 * unregister removes the receiver from the map and unregisters it through the same context. emit
 * broadcasts one intent per event name, with the optional Serializable in the "data" extra. The
 * EVENT permission is passed on both sides, so senders and receivers must hold it.
 */
package cc.zalbeno.app.manager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cc.zalbeno.app.Manifest;
import cc.zalbeno.app.annotation.EventHandler;
import cc.zalbeno.app.custom.EventReceiver;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventManager extends BaseManager {

    private Map<Object, EventReceiver> receivers;

    public EventManager(Context context) {
        super(context);
        receivers = new HashMap<>();
    }

    public void register(Object subscriber) {
        String[] eventNames = getRegisterEvents(subscriber);
        if (eventNames.length == 0) {
            return;
        }
        // A subscriber that registered before reuses its stored receiver rather than getting a new
        // one.
        EventReceiver receiver = receivers.get(subscriber);
        if (receiver == null) {
            receiver = new EventReceiver(subscriber);
        }
        IntentFilter filter = new IntentFilter();
        for (String name : eventNames) {
            filter.addAction(name);
        }
        Context context = getContext(subscriber);
        // Subscribers that are neither an Activity nor a Fragment are not stored and only produce
        // a tip.
        if (context != null) {
            receivers.put(subscriber, receiver);
            context.registerReceiver(receiver, filter, Manifest.permission.EVENT, null);
        } else {
            app.getCtrl().tip("invalid subscriber: " + subscriber.getClass().getName());
        }
    }

    public void unregister(Object subscriber) {
        EventReceiver receiver = receivers.get(subscriber);
        if (receiver != null) {
            receivers.remove(subscriber);
            getContext(subscriber).unregisterReceiver(receiver);
        }
    }

    private Context getContext(Object subscriber) {
        if (subscriber instanceof Activity) {
            return (Activity) subscriber;
        }
        if (subscriber instanceof Fragment) {
            return ((Fragment) subscriber).getActivity();
        }
        return null;
    }

    private String[] getRegisterEvents(Object subscriber) {
        Class c = subscriber.getClass();
        List<String> events = new ArrayList<>();
        for (Method method : c.getDeclaredMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null) {
                continue;
            }
            for (String event : handler.value()) {
                // Names listed on several methods are kept once, in first-seen order.
                if (!events.contains(event)) {
                    events.add(event);
                }
            }
        }
        return events.toArray(new String[events.size()]);
    }

    public void emit(String event) {
        emit(event, null);
    }

    public void emit(String[] events) {
        emit(events, null);
    }

    public void emit(String[] events, Serializable data) {
        for (String event : events) {
            emit(event, data);
        }
    }

    public void emit(String event, Serializable data) {
        Intent intent = new Intent(event);
        // With no data the extra is null, and one-parameter handlers receive null.
        intent.putExtra("data", data);
        app.sendBroadcast(intent, Manifest.permission.EVENT);
    }

}
