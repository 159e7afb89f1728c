/*
 * Base for managers: stores the context and sets tag to the subclass's simple name and app to the
 * App singleton.
 */
package cc.zalbeno.app.manager;

import android.content.Context;

import cc.zalbeno.app.application.App;

public abstract class BaseManager {

    protected String tag;
    protected Context context;
    protected App app;

    public BaseManager(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        tag = getClass().getSimpleName();
        app = App.getInstance();
    }
}
