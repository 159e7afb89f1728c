/*
 * Supplies the shared setup for the app's screens. On creation each activity takes the App
 * singleton's event manager, GC manager and controller, locks itself to portrait, and registers
 * with both the controller's activity list and the event manager; onDestroy undoes both
 * registrations. Each resume marks the activity as the controller's current one and pairs with
 * pause for Umeng session reporting. It also offers window helpers to hide the status bar, to draw
 * under a transparent status bar, and to show a loading overlay added straight to the window
 * manager, tracked by loading and loadingView.
 */
package cc.zalbeno.app.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import cc.zalbeno.app.R;
import cc.zalbeno.app.application.App;
import cc.zalbeno.app.controller.MainController;
import cc.zalbeno.app.manager.EventManager;
import cc.zalbeno.app.manager.GCManager;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * Simple class name of the concrete subclass, used as the log tag, so a MainActivity logs as
     * "MainActivity".
     */
    protected String tag;
    protected App app;
    protected EventManager evm;
    protected GCManager gcm;
    protected MainController ctrl;

    /**
     * True from showLoading until hideLoading, or until a failed add resets it; it keeps the
     * overlay from being added to the window twice.
     */
    private boolean loading = false;
    private View loadingView = null;
    /**
     * Status bar color saved when transparency is switched on, so it can be put back later; it
     * starts as white.
     */
    private int defaultStatusBarColor = Color.WHITE;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        tag = getClass().getSimpleName();
        app = App.getInstance();
        evm = app.getEventManager();
        gcm = app.getGCManager();
        ctrl = app.getCtrl();

        initView();
        // Lets the event manager deliver events to this activity's annotated handlers; the
        // matching unregister in onDestroy stops delivery after the activity is gone.
        evm.register(this);
    }

    private void initView()
    {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ctrl.addActivity(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Every resume overwrites the controller's current activity, so it always names the screen
        // resumed most recently.
        ctrl.setCurrentActivity(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ctrl.removeActivity(this);
        evm.unregister(this);
    }

    public void setStatusBarVisible(boolean visible)
    {
        try
        {
            if (visible)
            {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            else
            {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                );
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setStatusBarTransparent(boolean transparent)
    {
        // Status bar color calls need API 21, so on older versions the method does nothing.
        if (Build.VERSION.SDK_INT < 21) return;

        View decorView = getWindow().getDecorView();

        if (transparent)
        {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );

            // The current color is saved before it is replaced with transparent, so a later call
            // with false can restore it.
            defaultStatusBarColor = getWindow().getStatusBarColor();
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        else
        {
            // When the saved color is white, which is the initial value or a white bar that was
            // saved, a call with false leaves both the flags and the color unchanged.
            if (defaultStatusBarColor == Color.WHITE) return;

            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            getWindow().setStatusBarColor(defaultStatusBarColor);
        }
    }

    public void showLoading()
    {
        if (loading) return;
        loading = true;

        try
        {
            // The overlay window wraps its content, keeps the screen on, and is neither touchable
            // nor focusable, so touches still reach the activity underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );

            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            // hideLoading clears loadingView after a successful removal, so a show that follows a
            // hide inflates a new view.
            if (loadingView == null)
            {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                loadingView = inflater.inflate(R.layout.ui_loading, null);
            }

            windowManager.addView(loadingView, params);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Resets the flag after a failed add, so a later call can try again.
            loading = false;
        }
    }

    public void hideLoading()
    {
        // The flag is cleared first, so isLoading reports false even if the removal below throws.
        loading = false;

        if (loadingView != null)
        {
            try
            {
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(loadingView);
                // Cleared only after a successful removal; if removeView throws, the view is kept
                // for the next hideLoading.
                loadingView = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public boolean isLoading()
    {
        return loading;
    }
}
