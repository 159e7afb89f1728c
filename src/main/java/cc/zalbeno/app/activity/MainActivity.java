/*
 * Main screen: a WebActivity with no title bar that opens the home URL with a random "_"
 * parameter, then asks the controller for storage permission one second later.
 */
package cc.zalbeno.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cc.zalbeno.app.annotation.EventHandler;
import cc.zalbeno.app.util.Fn;

public class MainActivity extends WebActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        titleBar.setVisibility(View.GONE);
        // Math.random sets a new "_" value on each launch, so the requested URL differs every
        // time.
        loadUrl(Fn.setParameter(gcm.getHomeUrl(), "_", Math.random()));

        // 申请权限
        new Handler().postDelayed(() -> ctrl.requestStoragePermission(), 1000);
    }

    @Override
    @EventHandler("custom")
    public void onEvent(String data)
    {
        super.onEvent(data);
    }
}
