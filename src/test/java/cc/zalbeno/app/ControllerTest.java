/*
 * Exercises the app-wide controller taken from App.getInstance().getCtrl() under Robolectric. It
 * covers upgrade download and install, dialogs and toasts, device and app facts, launching other
 * apps, input and clipboard helpers, the activity stack, permission requests and preferences.
 * Several helpers act through the activity the controller currently tracks, so tests call
 * Robolectric.setupActivity before those steps and sometimes run a step both before and after to
 * show the difference. Dialog callbacks and other posted work only run once the main looper is
 * idled, which is why idle() follows clicks and asynchronous calls.
 */
package cc.zalbeno.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import cc.zalbeno.app.activity.MainActivity;
import cc.zalbeno.app.activity.WebActivity;
import cc.zalbeno.app.application.App;
import cc.zalbeno.app.controller.MainController;
import cc.zalbeno.app.util.MD5;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

    /**
     * Both fields come from the App singleton rather than being built here, so every test drives
     * the same controller the app itself uses.
     */
    private final App app = App.getInstance();
    private final MainController ctrl = app.getCtrl();

    /**
     * Builds the smallest PackageInfo the shadow package manager needs to answer signature
     * questions: a package name and a single signature made from the given hex text.
     */
    private static PackageInfo signed(String packageName, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{new Signature(signature)};
        return info;
    }

    @Test
    public void upgradeDownloadsOnceAndInstallsOnlySameSignedApk() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port; the handler counts requests so the test can
        // show that the second upgrade reuses the cached file instead of downloading again.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/app.apk", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[]{1, 2, 3});
            exchange.close();
        });
        server.start();
        try {
            // No activity exists yet, so the install intent is started from the application
            // context, which Android only allows with FLAG_ACTIVITY_NEW_TASK set.
            ctrl.installApk("/sdcard/app.apk");
            assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            // doUpgrade is only exercised with both storage permissions granted and a current
            // activity in place.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            String host = "localhost:" + server.getAddress().getPort();
            String url = "http://" + host + "/app.apk";
            // The download lands at cachePath/host/file, e.g. .../localhost:54321/app.apk, so the
            // host together with its port becomes a directory name.
            String cached = app.getGCManager().getCachePath() + "/" + host + "/app.apk";
            // The installed app gets signature 01ab and the downloaded archive 02cd, so the first
            // upgrade must reject the file.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[]{new Signature("01ab")};
            shadowOf(app.getPackageManager()).setPackageArchiveInfo(cached, signed(app.getPackageName(), "02cd"));

            ctrl.doUpgrade(url);
            // doUpgrade downloads in the background; this loop waits up to 200 × 20 ms = 4 s for
            // the controller's first log line, idling the main looper on each pass so work posted
            // back to it can run.
            for (int i = 0; i < 200 && ShadowLog.getLogsForTag("MainController").isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // On a mismatch the controller logs and stops: the downloaded file stays in the cache
            // and no install activity is started.
            assertEquals("doUpgrade: apk package or signature mismatch", ShadowLog.getLogsForTag("MainController").get(0).msg);
            assertTrue(new File(cached).isFile());
            assertNull(shadowOf(activity).getNextStartedActivity());

            // The archive now carries the app's own signature; because the file is already cached,
            // the second call starts the install right away with no waiting.
            shadowOf(app.getPackageManager()).setPackageArchiveInfo(cached, signed(app.getPackageName(), "01ab"));
            ctrl.doUpgrade(url);
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(cached, install.getData().getPath());
            // A single hit overall means the second doUpgrade used the cached apk.
            assertEquals(1, hits.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void dialogsRunTheirCallbacks() {
        Robolectric.setupActivity(MainActivity.class);
        // tip only shows a toast, while alert and both confirm forms put up dialogs whose
        // callbacks count clicks in calls.
        ctrl.tip("t");
        assertEquals("t", ShadowToast.getTextOfLatestToast());
        int[] calls = new int[3];
        ctrl.alert("a", args -> calls[0]++);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ctrl.confirm("c", args -> calls[1]++);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The two-argument confirm supplies its own negative label, checked here against the fixed
        // text.
        assertEquals("取消", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The six-argument form takes a title and custom button labels; clicking its negative
        // button still runs the callback, so this form calls back on the negative choice too.
        ctrl.confirm("T", "c", "yes", null, "no", args -> calls[2]++);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the three callbacks ran exactly once.
        assertArrayEquals(new int[]{1, 1, 1}, calls);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void deviceAndAppInfo() {
        assertEquals(1, ctrl.getVersionCode());
        assertEquals("1.0.0", ctrl.getVersionName());
        assertEquals(35, ctrl.getSdkVersion());
        // hdpi means a density of 1.5, so 10 dp maps to 15 px and 15 px maps back to 10 dp.
        assertEquals(15, ctrl.dp2px(10));
        assertEquals(10, ctrl.px2dp(15));
        assertTrue(ctrl.getWidth() > 0 && ctrl.getHeight() > 0);

        // Without READ_PHONE_STATE the device id is null rather than an error.
        assertNull(ctrl.getDeviceId());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei-1");
        assertEquals("imei-1", ctrl.getDeviceId());
        String uuid = ctrl.getUUID();
        // The UUID is the MD5 of the package name, a dot and the device id; the second call
        // returns the very same String object, so it is computed once and kept.
        assertEquals(MD5.encode("cc.zalbeno.app.imei-1"), uuid);
        assertSame(uuid, ctrl.getUUID());
        // The controller treats this particular stored Android ID as no id and returns null.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertNull(ctrl.getAndroidId());

        assertTrue(ctrl.isNetworkConnected());
        // With no active network the controller reports no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(ctrl.isNetworkConnected());

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // isActive reads the top activity of the running tasks: it is true while that is
        // MainActivity, and false once the keyguard reports restricted input, which isScreenLock
        // also reports.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        assertTrue(ctrl.isActive());
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        assertTrue(ctrl.isScreenLock());
        assertFalse(ctrl.isActive());
    }

    @Test
    public void otherApps() throws Exception {
        assertFalse(ctrl.isApkInstall("com.other"));
        // isApkInstall asks the package manager, so it only turns true after the package exists in
        // the shadow.
        shadowOf(app.getPackageManager()).installPackage(signed("com.other", "03"));
        assertTrue(ctrl.isApkInstall("com.other"));

        ComponentName launcher = new ComponentName("com.other", "com.other.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // openApp starts the package's MAIN/LAUNCHER activity; with no current activity it starts
        // from the application context, and once one is set up it starts from that activity.
        ctrl.openApp("com.other");
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
        Robolectric.setupActivity(MainActivity.class);
        ctrl.openApp("com.other");
        assertEquals(launcher, shadowOf(ctrl.getCurrentActivity()).getNextStartedActivity().getComponent());
        // An unknown package surfaces as a checked NameNotFoundException instead of being ignored.
        try {
            ctrl.openApp("com.missing");
            fail();
        } catch (PackageManager.NameNotFoundException expected) {
        }
    }

    @Test
    public void inputHelpers() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        EditText input = new EditText(activity);
        LinearLayout root = new LinearLayout(activity);
        // The focusable root gives focus somewhere to go when blur clears it from the EditText.
        root.setFocusable(true);
        root.addView(input);
        activity.setContentView(root);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        ctrl.focus(input);
        // The soft keyboard is checked only after the main looper has run the work focus queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertTrue(input.isFocused());
        ctrl.blur(input);
        assertFalse(input.isFocused());

        int[] calls = new int[2];
        // With true the listener removes itself after the first layout pass; with false it stays,
        // so two dispatches give counts 1 and 2.
        ctrl.onGlobalLayoutListener(input, args -> calls[0]++, true);
        ctrl.onGlobalLayoutListener(input, args -> calls[1]++, false);
        input.getViewTreeObserver().dispatchOnGlobalLayout();
        input.getViewTreeObserver().dispatchOnGlobalLayout();
        assertArrayEquals(new int[]{1, 2}, calls);

        // copy refuses empty text and returns false; non-empty text lands in the clipboard.
        assertFalse(ctrl.copy(""));
        assertTrue(ctrl.copy("copied"));
        assertEquals("copied", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    @Test
    public void activityStack() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Each activity that is set up joins the controller's stack, so the last one started
        // becomes the current activity.
        WebActivity web = Robolectric.setupActivity(WebActivity.class);
        assertSame(main, ctrl.getActivity(MainActivity.class));
        assertSame(web, ctrl.getActivity(WebActivity.class));
        assertSame(web, ctrl.getCurrentActivity());
        // After removeActivity the activity can no longer be looked up; it is added back so that
        // finishAll reaches both activities.
        ctrl.removeActivity(web);
        assertNull(ctrl.getActivity(WebActivity.class));
        ctrl.addActivity(web);
        ctrl.finishAll();
        assertTrue(main.isFinishing() && web.isFinishing());
    }

    @Test
    public void permissionsAndPreferences() {
        File temp = new File(Environment.getExternalStorageDirectory(), "zalbeno/temp");
        // App startup already created zalbeno/temp; deleting it lets the test see whether
        // requestStoragePermission creates it again.
        assertTrue(temp.delete());
        // Without a current activity the request does nothing, so the directory stays gone.
        ctrl.requestStoragePermission();
        assertFalse(temp.exists());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // With an activity the request recreates the directory and asks with request code 12345;
        // the camera request below uses 321.
        ctrl.requestStoragePermission();
        assertTrue(temp.isDirectory());
        assertEquals(12345, shadowOf(activity).getLastRequestedPermission().requestCode);

        ctrl.requestCameraPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(321, shadowOf(activity).getLastRequestedPermission().requestCode);

        // getSP is the private preferences file named gb.game9g, as the direct read shows.
        ctrl.getSP().edit().putString("k", "v").commit();
        assertEquals("v", app.getSharedPreferences("gb.game9g", Context.MODE_PRIVATE).getString("k", null));
    }
}
