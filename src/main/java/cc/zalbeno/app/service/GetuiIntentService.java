/*
 * Receives Getui push SDK callbacks and is registered as the intent service in GCManager. Only the
 * client-id callback acts: it saves the id in GCManager and sets two device tags, the Umeng
 * channel and the app version name.
 */
package cc.zalbeno.app.service;

import android.content.Context;
import android.util.Log;

import cc.zalbeno.app.application.App;
import cc.zalbeno.app.controller.MainController;
import cc.zalbeno.app.manager.GCManager;
import cc.zalbeno.app.util.Fn;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 继承 GTIntentService 接收来自个推的消息
 */
public class GetuiIntentService extends GTIntentService {

    /**
     * 接收cid
     *
     * @param context  上下文
     * @param clientId cid
     */
    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Log.i("GTIntentService", "onReceiveClientId -> clientid = " + clientId);
        App app = App.getInstance();
        MainController ctrl = app.getCtrl();
        GCManager gcManager = app.getGCManager();
        // Stored so other code can read it later through getClientId.
        gcManager.setClientId(clientId);
        Tag channelTag = new Tag();
        channelTag.setName(gcManager.getChannelId());
        Tag versionTag = new Tag();
        versionTag.setName(ctrl.getVersionName());
        Tag[] tags = new Tag[]{channelTag, versionTag};
        // A fresh random 10-character string is passed as the third argument; the int result is
        // only logged, not checked.
        int result = PushManager.getInstance().setTag(context, tags, Fn.getRandomString(10));
        Log.i("GTIntentService", "Getui setTag result：" + result);
    }

    /**
     * This and the remaining overrides are empty, so transmitted messages, online state, command
     * results, notification events and the service pid are ignored.
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onReceiveServicePid(Context context, int version) {
    }

}
