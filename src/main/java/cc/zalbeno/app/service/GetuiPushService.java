package cc.zalbeno.app.service;

import com.igexin.sdk.PushService;

/**
 * The app's push service, started by the push SDK's PushManager.initialize.
 */
public class GetuiPushService extends PushService {
}
