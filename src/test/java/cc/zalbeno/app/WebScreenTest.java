/*
 * Drives WebActivity, the in-app web screen, through its intent extras, the WebChromeClient it
 * installs, the title bar's action menu and the JavaScript bridge registered as gchainapp. The
 * bridge is reached by reflection the way a page would reach it, limited to methods marked
 * JavascriptInterface. Emitted events are checked on every open screen, then after one screen is
 * destroyed, and against broadcasts and receivers from another package. Work the bridge hands to
 * the main thread only becomes visible after the main looper is idled.
 */
package cc.zalbeno.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import cc.zalbeno.app.activity.WebActivity;
import cc.zalbeno.app.application.App;
import com.zbar.lib.QrScanActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkView;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

    private final Application app = App.getInstance();

    /**
     * url is the page to load, and action decides whether the title bar's action area is shown.
     */
    private static ActivityController<WebActivity> open(String url, boolean action) {
        Intent intent = new Intent(App.getInstance(), WebActivity.class).putExtra("url", url).putExtra("action", action);
        return Robolectric.buildActivity(WebActivity.class, intent).setup();
    }

    private static WebView web(Activity activity) {
        // The XWalkView wraps a plain WebView as its first child, which the shadows can inspect.
        return (WebView) ((XWalkView) activity.findViewById(R.id.xWalkView)).getChildAt(0);
    }

    /** Calls a bridge method as the page would: only methods marked for JavaScript. */
    private static Object call(Activity activity, String name, Object... args) throws Exception {
        // Only the bridge class's own declared methods are searched, and the first one with the
        // name and the JavaScript marker is invoked; setAccessible lets the call go through even
        // when the bridge class is not public.
        Object bridge = shadowOf(web(activity)).getJavascriptInterface("gchainapp");
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        // A missing or unmarked method fails the test, just as a page could not call it.
        throw new AssertionError("no bridge method " + name);
    }

    @Test
    public void screenLoadsUrlShowsTitleAndProgress() {
        WebActivity activity = open("http://localhost:8080/a.html", true).get();
        WebView web = web(activity);
        assertEquals("http://localhost:8080/a.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutAction).getVisibility());

        // Page events are simulated by calling the screen's own chrome client directly.
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onReceivedTitle(web, "Page A");
        assertEquals("Page A", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        View bar = activity.findViewById(R.id.loadingBar);
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The loading bar is the screen width scaled by progress, e.g. a 1080 px screen at 40
        // gives 1080 × 40 / 100 = 432 px; at 100 the bar is hidden.
        assertEquals(App.getInstance().getCtrl().getWidth() * 40 / 100, bar.getLayoutParams().width);
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // Opened with action false, the screen keeps the action area hidden.
        assertEquals(View.GONE, open("http://localhost:8080/b.html", false).get()
                .findViewById(R.id.layoutAction).getVisibility());
    }

    @Test
    public void actionMenuReloadsCopiesOpensAndClears() {
        WebActivity activity = open("http://localhost:8080/a.html", true).get();
        ShadowWebView web = shadowOf(web(activity));
        // Clicking the action area opens a popup with four items whose ids 0 to 3 are reload, copy
        // link, open in browser and clear cache.
        activity.findViewById(R.id.layoutAction).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(menu).getOnMenuItemClickListener();
        assertEquals(4, menu.getMenu().size());

        listener.onMenuItemClick(menu.getMenu().findItem(0));
        // Reload sends Cache-Control: no-cache and loads the same URL again.
        assertEquals("no-cache", web.getLastAdditionalHttpHeaders().get("Cache-Control"));
        assertEquals("http://localhost:8080/a.html", web.getLastLoadedUrl());

        listener.onMenuItemClick(menu.getMenu().findItem(1));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://localhost:8080/a.html", clipboard.getText().toString());
        // Copy puts the URL on the clipboard and repeats it in a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("http://localhost:8080/a.html"));

        listener.onMenuItemClick(menu.getMenu().findItem(2));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:8080/a.html", view.getDataString());

        listener.onMenuItemClick(menu.getMenu().findItem(3));
        assertTrue(web.wasClearCacheCalled());
        assertEquals("已清除缓存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bridgeMethodsReachTheApp() throws Exception {
        WebActivity activity = open("http://localhost:8080/a.html", false).get();
        // Bridge calls reach the controller and its dialogs with the page's plain values as
        // arguments.
        assertEquals(1, call(activity, "getVersionCode"));
        assertEquals("1.0.0", call(activity, "getVersionName"));
        call(activity, "tip", "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        call(activity, "alert", "careful");
        assertEquals("careful", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // setFullScreen does its work on the main thread, so the looper is idled before checking:
        // 1 hides the title bar and sets FLAG_FULLSCREEN, and 0 brings the title bar back.
        call(activity, "setFullScreen", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.titleBar).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        call(activity, "setFullScreen", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.titleBar).getVisibility());

        // pushView takes JSON: a relative url is resolved against the base URL, an absolute URL
        // inside its query is left as it is, and action 1 becomes the boolean extra true.
        call(activity, "pushView", "{\"url\":\"b.html?next=https://x.cc\",\"action\":1}");
        Intent pushed = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), pushed.getComponent().getClassName());
        assertEquals("http://localhost:8080/b.html?next=https://x.cc", pushed.getStringExtra("url"));
        assertTrue(pushed.getBooleanExtra("action", false));
        // openBrowser hands an absolute URL unchanged to an ACTION_VIEW intent.
        call(activity, "openBrowser", "{\"url\":\"https://x.cc/c\"}");
        assertEquals("https://x.cc/c", shadowOf(activity).getNextStartedActivity().getDataString());

        call(activity, "clearCache");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web(activity)).wasClearCacheCalled());
        // qrScan starts the QR scanner activity, and close finishes the screen.
        call(activity, "qrScan");
        assertEquals(QrScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        call(activity, "close");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customEventReachesEveryOpenScreenUntilDestroyed() throws Exception {
        // Two screens are open; the first is kept as a controller so it can be destroyed later.
        ActivityController<WebActivity> first = open("http://localhost:8080/a.html", false);
        WebActivity second = open("http://localhost:8080/b.html", false).get();
        // The Java literal holds an apostrophe, a backslash and a newline, and the screens must
        // escape all three to build a single-quoted JavaScript string.
        call(second, "emit", "it's a\\b\nc");
        shadowOf(Looper.getMainLooper()).idle();
        // As the WebView receives it, the script reads gchainappEventCallback('it\'s a\\b\nc').
        String expected = "gchainappEventCallback('it\\'s a\\\\b\\nc')";
        assertEquals(expected, shadowOf(web(first.get())).getLastEvaluatedJavascript());
        assertEquals(expected, shadowOf(web(second)).getLastEvaluatedJavascript());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.other";
        shadowOf(app.getPackageManager()).installPackage(info);
        Context other = app.createPackageContext("com.other", 0);
        // A broadcast with the same action sent from another package's context does not reach the
        // screens, so the last script stays unchanged.
        other.sendBroadcast(new Intent("custom").putExtra("data", "from another app"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, shadowOf(web(second)).getLastEvaluatedJavascript());
        int[] leaked = new int[1];
        // A receiver registered by that other package must not see events the screens emit either.
        other.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { leaked[0]++; }
        }, new IntentFilter("custom"));

        // Once the first screen is destroyed it stops receiving: its last script stays the old one
        // while the second screen gets the new event.
        first.pause().stop().destroy();
        call(second, "emit", "again");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, shadowOf(web(first.get())).getLastEvaluatedJavascript());
        assertEquals("gchainappEventCallback('again')", shadowOf(web(second)).getLastEvaluatedJavascript());
        assertEquals(0, leaked[0]);
    }

    @Test
    public void fileInputOpensChooserAndHandsBackPickOrCancel() {
        WebActivity activity = open("http://localhost:8080/a.html", false).get();
        WebView web = web(activity);
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> page = uris -> received[0] = uris;
        // Only the parameters the test needs are answered; createIntent returns null, and the
        // screen builds the chooser itself.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        Uri picked = Uri.parse("content://files/1");

        // The screen accepts the file request and starts a chooser wrapping GET_CONTENT for any
        // type, even though the page asked for images.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, params));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("*/*", content.getType());
        // A picked result goes back to the page as a one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, params);
        // A cancelled pick gives the page null, replacing the earlier result.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }
}
