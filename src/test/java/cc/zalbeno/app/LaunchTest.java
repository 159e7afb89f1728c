/*
 * Checks what App sets up at startup and what MainActivity shows first. Startup fixes the channel
 * and base URL, creates three working directories under zalbeno on external storage and starts the
 * push service. The home screen hides its title bar and loads index.html with a varying query. It
 * also appends the app version to the user agent and registers the gchainapp bridge. The storage
 * permission request comes only after a delay.
 */
package cc.zalbeno.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import cc.zalbeno.app.activity.MainActivity;
import cc.zalbeno.app.application.App;
import cc.zalbeno.app.manager.GCManager;
import cc.zalbeno.app.service.GetuiPushService;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.xwalk.core.XWalkView;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchOpensHomePageWithBridgeAndAsksForStorage() {
        App app = App.getInstance();
        GCManager gcm = app.getGCManager();
        assertEquals("official", gcm.getChannelId());
        assertEquals("http://localhost:8080/", gcm.getBaseUrl());
        for (String dir : new String[]{"temp", "cache", "download"}) {
            assertTrue(new File(Environment.getExternalStorageDirectory(), "zalbeno/" + dir).isDirectory());
        }
        assertEquals(GetuiPushService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.titleBar).getVisibility());
        // The page is inspected through the plain WebView that sits as the XWalkView's first
        // child.
        WebView web = (WebView) ((XWalkView) activity.findViewById(R.id.xWalkView)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        // The _ parameter, a fraction with digits, makes each home-page URL different.
        assertTrue(shadow.getLastLoadedUrl().matches("http://localhost:8080/index\\.html\\?_=0\\.\\d+.*"));
        assertTrue(web.getSettings().getUserAgentString().endsWith(" zalbeno/1.0.0"));
        assertNotNull(shadow.getJavascriptInterface("gchainapp"));

        // Right after creation no permission is requested; the request appears once the main
        // looper has run one second of delayed work.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
