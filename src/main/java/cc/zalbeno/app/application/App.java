/*
 * Holds the process-wide singleton that builds one GCManager, one EventManager and one
 * MainController when Android calls onCreate, and hands them out through getters. initialize must
 * set app and build both managers before the controller, because the BaseController constructor
 * reads them back through getInstance.
 */
package cc.zalbeno.app.application;

import android.app.Application;
import android.util.Log;

import cc.zalbeno.app.controller.MainController;
import cc.zalbeno.app.manager.EventManager;
import cc.zalbeno.app.manager.GCManager;

public class App extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static App app;
    private static final String tag = App.class.getSimpleName();

    public static App getInstance() {
        return app;
    }

    private GCManager   gcm;
    private EventManager evm;
    private MainController ctrl;

    // manager

    public GCManager getGCManager() {
        return gcm;
    }

    public EventManager getEventManager() {
        return evm;
    }

    // controller

    public MainController getCtrl() {
        return ctrl;
    }

    // lifecycle

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    private void initialize() {
        app = this;
        gcm = new GCManager(this);
        evm = new EventManager(this);
        ctrl = new MainController(this);
        Log.i(tag, this.gcm.getAppName() + ": App initialize() done.");
    }

}
