/*
 * Base for controllers: keeps the given context and pulls the shared EventManager and GCManager
 * from App.getInstance. It works only once App.initialize has set the instance and built both
 * managers.
 */
package cc.zalbeno.app.controller;

import android.content.Context;

import cc.zalbeno.app.application.App;
import cc.zalbeno.app.manager.EventManager;
import cc.zalbeno.app.manager.GCManager;

public abstract class BaseController {

    protected String      tag;

    protected App app;
    protected Context     context;
    protected EventManager evm;
    protected GCManager gcm;

    public BaseController(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        this.tag = this.getClass().getSimpleName();
        this.app = App.getInstance();
        this.evm = app.getEventManager();
        this.gcm = app.getGCManager();
    }

}
