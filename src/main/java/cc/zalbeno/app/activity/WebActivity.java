/*
 * Hosts a page in a Crosswalk XWalkView with a title bar, a progress strip and a JavaScript bridge
 * named "gchainapp". The start URL and whether the title bar's action button shows come from the
 * intent extras "url" and "action", and the activity's lifecycle callbacks are passed on to the
 * view. Page scripts call ZalbeNoJS, which hands off to the activity to open new WebActivity
 * screens, the browser or the QR scanner, or to emit events; events named "custom" come back into
 * the page through gchainappEventCallback. A file chooser started by the page is held in
 * uploadMessage until onActivityResult delivers the picked Uri under request code 123.
 */
package cc.zalbeno.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.PopupMenu;

import cc.zalbeno.app.R;
import cc.zalbeno.app.annotation.EventHandler;
import cc.zalbeno.app.ui.TitleBar;
import cc.zalbeno.app.util.Fn;

import com.google.gson.Gson;
import com.zbar.lib.QrScanActivity;

import java.util.Map;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class WebActivity extends BaseActivity implements TitleBar.OnActionClickListener
{
    protected XWalkView xWalkView = null;
    private Gson gson = new Gson();

    /**
     * Taken from the "action" extra; it decides whether the title bar's action button shows.
     */
    private boolean action;
    private View loadingBar;
    protected TitleBar titleBar;
    protected String url;
    /**
     * Callback of the page's pending file chooser; at most one is held at a time, and it is
     * cleared once a result is delivered.
     */
    private ValueCallback uploadMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        Intent intent = getIntent();
        // With no "url" extra nothing loads here, and a subclass such as MainActivity loads its
        // own page instead.
        url = intent.getStringExtra("url");
        action = intent.getBooleanExtra("action", false);

        titleBar = findViewById(R.id.titleBar);
        titleBar.setOnActionClickListener(this);
        titleBar.setActionVisible(action);

        xWalkView = findViewById(R.id.xWalkView);
        loadingBar = findViewById(R.id.loadingBar);

        // Runs before the first load, so the clients, the user agent and the bridge are all in
        // place when the page starts.
        initXWalkView();

        if (url != null) loadUrl(url);
    }

    protected void loadUrl(String url)
    {
        xWalkView.load(url, null);
    }

    protected void setTitle(String title)
    {
        titleBar.setTitle(title);
    }

    /**
     * Empty hook for subclasses, called from MyUIClient.onPageLoadStarted with each new page URL.
     */
    protected void onPageLoad(String url)
    {
    }

    protected void reload()
    {
        xWalkView.reload(XWalkView.RELOAD_IGNORE_CACHE);
    }

    protected void goBack()
    {
        // Steps back one entry in the view's history; once on the first page it closes the
        // activity.
        XWalkNavigationHistory navigationHistory = xWalkView.getNavigationHistory();

        if (navigationHistory.canGoBack())
        {
            navigationHistory.navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
        }
        else
        {
            finish();
        }
    }

    protected void setFullScreen(boolean fullScreen)
    {
        titleBar.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        if (fullScreen) setStatusBarVisible(false);
        else setStatusBarVisible(true);
    }

    private void initXWalkView()
    {
        xWalkView.setResourceClient(new MyResourceClient(xWalkView));
        xWalkView.setUIClient(new MyUIClient(xWalkView));

        XWalkSettings settings = xWalkView.getSettings();
        String userAgent = settings.getUserAgentString();
        // Appends " zalbeno/" plus the controller's version name to the default user agent, so
        // pages can tell they run inside the app.
        userAgent += " zalbeno/" + ctrl.getVersionName();
        settings.setUserAgentString(userAgent);

        // Page scripts reach ZalbeNoJS as window.gchainapp.
        xWalkView.addJavascriptInterface(new ZalbeNoJS(this), "gchainapp");
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        if (xWalkView != null)
        {
            xWalkView.onNewIntent(intent);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (xWalkView != null)
        {
            xWalkView.onHide();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (xWalkView != null)
        {
            xWalkView.onShow();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (xWalkView != null)
        {
            xWalkView.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        if (xWalkView != null)
        {
            xWalkView.onActivityResult(requestCode, resultCode, intent);
        }

        // 123 is the request code that openFileChooser uses for its chooser.
        if (requestCode == 123)
        {
            if (uploadMessage == null) return;

            // A cancel, a non-OK result or a missing intent passes null to the callback; the field
            // is then cleared so openFileChooser will accept a new request.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    @Override
    public void onActionClick(View v)
    {
        // Item ids 0 to 3 are the keys the switch below uses: refresh, copy link, open in browser
        // and clear cache.
        PopupMenu menu = new PopupMenu(this, v);

        Menu m = menu.getMenu();
        m.add(0, 0, 0, "刷新");
        m.add(0, 1, 1, "复制链接");
        m.add(0, 2, 2, "在浏览器中打开");
        m.add(0, 3, 3, "清除缓存");

        menu.setOnMenuItemClickListener(item ->
        {
            switch (item.getItemId())
            {
            case 0:
                reload();

                break;
            case 1:
                ctrl.copy(xWalkView.getUrl());
                ctrl.tip("已复制网页地址：\n" + xWalkView.getUrl());

                break;
            case 2:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(xWalkView.getUrl()));
                startActivity(intent);

                break;
            case 3:
                xWalkView.clearCache(true);
                ctrl.tip("已清除缓存");

                break;
            }

            return true;
        });
        menu.show();
    }

    public void setFullScreenX(int value)
    {
        // The value 1 turns fullscreen on and any other value turns it off; the change is posted
        // with runOnUiThread because it alters views.
        runOnUiThread(() -> setFullScreen(value == 1));
    }

    public void pushView(Map<String, Object> data)
    {
        String url = (String) data.get("url");
        // A URL that Fn.isURL rejects is treated as relative and prefixed with gcm.getBaseUrl(),
        // so "/a" becomes the base URL followed by "/a".
        if (!Fn.isURL(url)) url = gcm.getBaseUrl() + url;
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        // Gson decodes JSON numbers in a raw Map as Double, so the value goes through Fn.toInt
        // before it is compared with 1.
        intent.putExtra("action", Fn.toInt(data.get("action")) == 1);
        startActivity(intent);
    }

    public void openBrowser(Map<String, Object> data)
    {
        String url = (String) data.get("url");
        if (!Fn.isURL(url)) url = gcm.getBaseUrl() + url;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    public void clearCache()
    {
        runOnUiThread(() -> xWalkView.clearCache(true));
    }

    public void close()
    {
        finish();
    }

    public void emit(String data)
    {
        // Emits under the same "custom" name that onEvent is annotated with.
        evm.emit("custom", data);
    }

    public void qrScan()
    {
        startActivity(new Intent(this, QrScanActivity.class));
    }

    @EventHandler("custom")
    public void onEvent(String data)
    {
        // escape the data so it stays inside the single-quoted JS string literal
        String escaped = data == null ? null : data.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // For null data, String.format prints "null", so the page receives the string 'null'.
        evalJs(String.format("gchainappEventCallback('%s')", escaped));
    }

    protected void evalJs(String script)
    {
        Log.i(tag, script);

        // evaluateJavascript is used from KitKat on; older versions run the script by loading a
        // javascript: URL instead.
        if (ctrl.getSdkVersion() >= Build.VERSION_CODES.KITKAT)
        {
            xWalkView.evaluateJavascript(script, null);
        }
        else // 4.4以下
        {
            xWalkView.load("javascript:" + script, null);
        }
    }

    /**
     * Bridge methods that page scripts call; pushView and openBrowser take a JSON string such as
     * {"url":"/a","action":1}, which is parsed into a map before being handed to the activity.
     */
    class ZalbeNoJS
    {
        private WebActivity context;

        public ZalbeNoJS(WebActivity context)
        {
            this.context = context;
        }

        @JavascriptInterface
        public int getVersionCode()
        {
            return ctrl.getVersionCode();
        }

        @JavascriptInterface
        public String getVersionName()
        {
            return ctrl.getVersionName();
        }

        @JavascriptInterface
        public void tip(String msg)
        {
            ctrl.tip(msg);
        }

        @JavascriptInterface
        public void alert(String msg)
        {
            ctrl.alert(msg);
        }

        @JavascriptInterface
        public void setFullScreen(int value)
        {
            context.setFullScreenX(value);
        }

        @JavascriptInterface
        public void pushView(String data)
        {
            // With Map.class as the target, Gson builds a map of plain JSON values.
            Map<String, Object> map = gson.fromJson(data, Map.class);
            context.pushView(map);
        }

        @JavascriptInterface
        public void openBrowser(String data)
        {
            Map<String, Object> map = gson.fromJson(data, Map.class);
            context.openBrowser(map);
        }

        @JavascriptInterface
        public void clearCache()
        {
            context.clearCache();
        }

        @JavascriptInterface
        public void close()
        {
            context.close();
        }

        @JavascriptInterface
        public void emit(String data)
        {
            context.emit(data);
        }

        @JavascriptInterface
        public void qrScan()
        {
            context.qrScan();
        }
    }

    class MyResourceClient extends XWalkResourceClient
    {
        MyResourceClient(XWalkView view)
        {
            super(view);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url)
        {
            super.onLoadStarted(view, url);
        }

        @Override
        public void onLoadFinished(XWalkView view, String url)
        {
            super.onLoadFinished(view, url);
        }

        @Override
        public void onProgressChanged(XWalkView view, int progressInPercent)
        {
            super.onProgressChanged(view, progressInPercent);

            // At 100 the strip hides; at any lower value it shows, with a width set in proportion
            // to the progress.
            if (progressInPercent == 100)
            {
                loadingBar.setVisibility(View.GONE);
            }
            else
            {
                loadingBar.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = loadingBar.getLayoutParams();
                // Multiplying before dividing keeps precision in integer math: a width of 1080 at
                // 40 percent gives 1080*40/100 = 432.
                params.width = ctrl.getWidth() * progressInPercent / 100;
                loadingBar.setLayoutParams(params);
            }
        }
    }

    class MyUIClient extends XWalkUIClient
    {
        MyUIClient(XWalkView view)
        {
            super(view);
        }

        @Override
        public void onPageLoadStarted(XWalkView view, String url)
        {
            super.onPageLoadStarted(view, url);

            // Forwards each page start to the onPageLoad hook.
            onPageLoad(url);
        }

        @Override
        public void onReceivedTitle(XWalkView view, String title)
        {
            super.onReceivedTitle(view, title);

            // The page's title becomes the title bar text.
            setTitle(title);
        }

        @Override
        public void onFullscreenToggled(XWalkView view, boolean enterFullscreen)
        {
            super.onFullscreenToggled(view, enterFullscreen);

            Log.i(tag, "onFullscreenToggled: enterFullscreen = " + enterFullscreen);
        }

        @Override
        public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadFile, String acceptType, String capture)
        {
            super.openFileChooser(view, uploadFile, acceptType, capture);

            // While one chooser is pending, a new request is ignored and its callback never
            // receives a value.
            if (uploadMessage != null) return;
            uploadMessage = uploadFile;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            // The result comes back to onActivityResult under request code 123.
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 123);
        }
    }
}
