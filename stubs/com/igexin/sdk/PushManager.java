/*
 * Stand-in for the push SDK's PushManager, which no registry serves. There is no push server:
 * it gives this install a client id of its own (kept in the SDK's preferences), starts the app's
 * push service, hands the client id to the app's GTIntentService, and keeps the tags set for that
 * client in the same preferences.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {

    static final String PREFS = "com.igexin.sdk";
    static final String CLIENT_ID = "clientid";

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String clientId(Context context) {
        return prefs(context).getString(CLIENT_ID, null);
    }

    public void initialize(Context context, Class<?> pushService) {
        if (clientId(context) == null) {
            String id = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString(CLIENT_ID, id).apply();
        }
        context.startService(new Intent(context, pushService));
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        Intent intent = new Intent(context, service);
        intent.putExtra(CLIENT_ID, clientId(context));
        context.startService(intent);
    }

    /** Returns 0, the SDK's success code, once the tags are kept for this install's client. */
    public int setTag(Context context, Tag[] tags, String sn) {
        List<String> names = new ArrayList<>();
        for (Tag tag : tags) {
            names.add(tag.getName());
        }
        prefs(context).edit().putString("tags:" + clientId(context), TextUtils.join(",", names)).apply();
        return 0;
    }
}
