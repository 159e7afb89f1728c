/*
 * Gathers app-wide helpers behind the single controller that App creates: a list of tracked
 * activities with a current-activity pointer, screen metrics, a cached device UUID, version and
 * network queries, keyboard and dialog helpers, permission requests, and APK upgrade and launch.
 * The current activity is shared state set by callers. Dialogs, permission requests, installApk
 * and openApp use it as their Context and fall back to the application when it is null. An upgrade
 * runs downloadApk, then isSameSignedPackage, then installApk.
 */
package cc.zalbeno.app.controller;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cc.zalbeno.app.interfaces.Callback;
import cc.zalbeno.app.loader.Loader;
import cc.zalbeno.app.util.Fn;
import cc.zalbeno.app.util.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class MainController extends BaseController {

    /**
     * Static copy of the simple class name; it hides the inherited instance tag, and both hold the
     * same text.
     */
    private static final String tag = MainController.class.getSimpleName();

    public MainController(Context context) {
        super(context);
    }

    // ------------------------------------------------------------------
    // Activity Stack
    // ------------------------------------------------------------------

    private List<Activity> activities = new ArrayList<>();

    /**
     * Appends with no duplicate check, so an activity added twice stays listed until it is removed
     * twice.
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Drops only the first matching entry.
     */
    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Matches the exact runtime class, so subclasses do not count; the first match wins, and null
     * comes back when none matches.
     */
    public Activity getActivity(Class<?> clazz) {
        for (Activity activity : this.activities) {
            if (activity.getClass() == clazz) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Hands out the live list itself, so changes made by the caller change the tracked stack.
     */
    public List<Activity> getActivities() {
        return activities;
    }

    /**
     * When this is null, dialogs and app launches use the application context, and permission
     * requests return without doing anything.
     */
    private Activity currentActivity = null;

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }

    /**
     * Skips activities that are already finishing and does not empty the list, so entries remain
     * until removeActivity is called.
     */
    public void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    // =================================================================
    // 系统服务部分
    // =================================================================

    // ---------------------- 屏幕相关 ----------------------

    public WindowManager getWindowManager() {
        return (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    }

    public WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Both dimensions come in pixels from the default display of the application's window manager.
     */
    public int getWidth() {
        return getWindowManager().getDefaultDisplay().getWidth();
    }

    public int getHeight() { return getWindowManager().getDefaultDisplay().getHeight(); }

    /**
     * Rounds by adding 0.5 before truncating. At density 1.5, 11 dp gives 16.5 + 0.5 = 17 px. At
     * density 2.0, 10 dp gives 20.5, which truncates to 20 px.
     */
    public int dp2px(float dpValue) {
        float scale = app.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dp2px with the same rounding: 33 px at density 1.5 gives 22 + 0.5, which
     * truncates to 22 dp.
     */
    public int px2dp(float pxValue) {
        float scale = app.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    // ---------------------- UUID部分 ----------------------

    // cache the UUID
    private String uuid = null;

    /**
     * Tries the telephony device id first, then the android id, then a fresh random UUID. The
     * cache lives only in this object, so the random fallback gives a different value in each
     * process.
     */
    public String getUUID() {
        // load from cache
        if (uuid != null) return uuid;

        String deviceId = getDeviceId();
        if (deviceId == null) {
            deviceId = getAndroidId();
        }

        // The fixed prefix goes in front of whichever id was found, and the whole string is passed
        // to MD5.encode.
        String fullUUID = "cc.zalbeno.app.";
        if (deviceId == null) {
            fullUUID = fullUUID + getRandomUUID();
        } else {
            fullUUID = fullUUID + deviceId;
        }

        uuid = MD5.encode(fullUUID);

        return uuid;
    }

    /**
     * Returns null without asking the telephony service when READ_PHONE_STATE is not granted.
     */
    public String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(app, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return tm.getDeviceId();
        }
        return null;
    }

    // android id; the widely shared default value is treated as missing
    public String getAndroidId() {
        String aid = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if ("9774d56d682e549c".equals(aid)) {
            return null;
        }
        return aid;
    }

    public String getRandomUUID() {
        return UUID.randomUUID().toString();
    }

    // ---------------------- 设备部分 ----------------------

    public int getSdkVersion() {
        int sdkVersion = 0;
        try {
            sdkVersion = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return sdkVersion;
    }

    /**
     * Looks up this app's own package; on NameNotFoundException it prints the trace and returns 0,
     * as getVersionName returns null.
     */
    public int getVersionCode() {
        PackageManager manager = app.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo info = manager.getPackageInfo(app.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public String getVersionName() {
        PackageManager manager = app.getPackageManager();
        String versionName = null;
        try {
            PackageInfo info = manager.getPackageInfo(app.getPackageName(), 0);
            versionName = info.versionName;
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * False when there is no active network at all; otherwise reports whether that network is
     * available.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }


    // ---------------------- 应用状态部分 ----------------------

    // 是否在前台运行
    public boolean isActive() {
        // 锁屏状态
        if (isScreenLock()) return false;
        // 栈顶任务是否属于本应用
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the most recent task. The app counts as in front when that task's top
        // activity shares a package name with any tracked activity, so an empty activity list
        // always gives false.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
            String packageName = taskInfo.get(0).topActivity.getPackageName();
            for (Activity activity : this.activities) {
                if (packageName.equals(activity.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    // 是否锁屏
    public boolean isScreenLock() {
        // True while the keyguard restricts input, which isActive treats as not being in front.
        KeyguardManager keyguardManager = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    // ---------------------- Controls ----------------------

    public void focus(View view) {
        // Requests focus first so the forced soft keyboard attaches to this view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public void blur(View view) {
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard through the view's window token, and only while the input method
        // manager reports itself active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * With once set, the listener unregisters itself before running the callback, so the callback
     * fires on the first layout pass only; otherwise it fires on every pass.
     */
    public void onGlobalLayoutListener(View view, Callback callback, boolean once) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (once) {
                    // API 16 introduced removeOnGlobalLayoutListener; older platforms only have
                    // removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
                callback.call();
            }
        });
    }

    /**
     * Returns false and leaves the clipboard untouched when Fn.isEmpty(text) holds; otherwise sets
     * the text and returns true.
     */
    public boolean copy(CharSequence text) {
        if (Fn.isEmpty(text)) {
            return false;
        }
        ClipboardManager manager = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setText(text);
        return true;
    }

    /**
     * Uses the application context, so it needs no current activity.
     */
    public void tip(String message) {
        Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
    }

    public void alert(String message) {
        alert(null, message, null);
    }

    public void alert(String message, Callback callback) {
        alert(null, message, callback);
    }

    public void alert(String title, String message) {
        alert(title, message, null);
    }

    /**
     * All shorter alert overloads end here; the button label is always OK.
     */
    public void alert(String title, String message, Callback callback) {
        Activity activity = getCurrentActivity();
        Context context = (activity == null) ? app: activity;
        alert(context, title, message, "OK", callback);
    }

    /**
     * A null title leaves the dialog untitled, and a null callback gives a button with no
     * listener, which only closes the dialog. Exceptions from show() are printed and swallowed, so
     * callers get no result either way.
     */
    public void alert(Context context, String title, String message, String yes, Callback callback) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        if (callback != null) {
            // The lambda ignores the dialog and button index and just runs the callback.
            dialog.setPositiveButton(yes, (dialogInterface, which) -> callback.call());
        } else {
            dialog.setPositiveButton(yes, null);
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void confirm(String message, Callback callback) {
        confirm(null, message, callback);
    }

    /**
     * Fills in the default positive and negative labels and gives the negative button no callback.
     */
    public void confirm(String title, String message, Callback callback) {
        confirm(title, message, "确定", callback, "取消", null);
    }

    public void confirm(String title, String message, String positiveText, Callback positiveCallback, String negativeText, Callback negativeCallback) {
        Activity activity = getCurrentActivity();
        Context context = (activity == null) ? app : activity;
        confirm(context, title, message, positiveText, positiveCallback, negativeText, negativeCallback);
    }

    /**
     * Builds like the alert dialog with a second, negative button; each button runs its callback
     * only when one is given.
     */
    public void confirm(Context context, String title, String message, String positiveText, Callback positiveCallback, String negativeText, Callback negativeCallback) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        if (positiveCallback != null) {
            dialog.setPositiveButton(positiveText, (dialogInterface, which) -> positiveCallback.call());
        } else {
            dialog.setPositiveButton(positiveText, null);
        }
        if (negativeCallback != null) {
            dialog.setNegativeButton(negativeText, (dialogInterface, which) -> negativeCallback.call());
        } else {
            dialog.setNegativeButton(negativeText, null);
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------
    // SHARED PREFERENCES
    // ------------------------------------------------------------------

    public SharedPreferences getSP() {
        // Every call opens the same private preferences file under a fixed name.
        return app.getSharedPreferences("gb.game9g", Context.MODE_PRIVATE);
    }

    // ------------------------------------------------------------------
    // 权限
    // ------------------------------------------------------------------

    public void requestStoragePermission() {
        // Without a current activity it returns at once, skipping initLocalPath as well.
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }

        try {
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            // Set when either storage permission is missing; both are then requested together.
            boolean denied = false;
            for (String permission : PERMISSIONS_STORAGE) {
                if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied = true;
                }
            }
            if (denied) {
                // 没有读写权限，去申请读写权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 12345);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "checkPermission FAIL");
        }

        // Runs right after the request is issued, since requestPermissions returns before the user
        // answers. An exception during the check is logged and does not stop this step.
        gcm.initLocalPath();
    }

    /**
     * Same flow as the storage request, for CAMERA only, with no follow-up step.
     */
    public void requestCameraPermission() {
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }

        try {
            String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};
            if (ActivityCompat.checkSelfPermission(activity, PERMISSIONS_CAMERA[0]) != PackageManager.PERMISSION_GRANTED) {
                // 没有相机权限，去申请相机权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_CAMERA, 321);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "requestCameraPermission FAIL");
        }
    }

    // ---------------------- Upgrade App ----------------------

    public void doUpgrade(String url) {
        // Installs only when the downloaded file is an APK of this same package with the same
        // signature set; otherwise it logs and stops.
        this.downloadApk(url, args -> {
            String path = (String) args[0];
            if (isSameSignedPackage(path)) {
                installApk(path);
            } else {
                Log.e(tag, "doUpgrade: apk package or signature mismatch");
            }
        });
    }

    /**
     * Returns false for a null path, an archive the package manager cannot parse, an unsigned
     * archive, missing own signatures or a different package name.
     */
    private boolean isSameSignedPackage(String path) {
        if (path == null) {
            return false;
        }
        PackageManager manager = app.getPackageManager();
        try {
            PackageInfo archive = manager.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            PackageInfo self = manager.getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || self.signatures == null || !app.getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Compared as sets, so order and repeats do not matter: archive {A, B} matches self
            // {B, A}, but {A} does not match {A, B}.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(self.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Passes the first argument from Loader.loadFile on as a String path; with a null callback the
     * download still runs and its result is ignored.
     */
    public void downloadApk(String url, Callback callback) {
        Loader.loadFile(url, args -> {
            String path = (String) args[0];
            if (callback != null) {
                callback.call(path);
            }
        });
    }

    /**
     * Opens the file through ACTION_VIEW with the package-archive MIME type. Starting from the
     * application context, with no current activity, needs FLAG_ACTIVITY_NEW_TASK.
     */
    public void installApk(String path) {
        Activity activity = getCurrentActivity();
        Context context = (activity == null) ? app : activity;
        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(path));
        i.setDataAndType(uri, "application/vnd.android.package-archive");
        if (activity == null) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    /**
     * Collects the names of all installed packages and checks for an exact match; a null list
     * gives false.
     */
    public boolean isApkInstall(String pkg) {
        PackageManager manager = app.getPackageManager();
        List<PackageInfo> pinfo = manager.getInstalledPackages(0);
        List<String> pName=new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(pkg);
    }

    /**
     * Throws NameNotFoundException when pkg is not installed and returns quietly when it has no
     * launcher activity.
     */
    public void openApp(String pkg) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = app.getPackageManager();
        PackageInfo pi = packageManager.getPackageInfo(pkg, 0);

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);
        // Takes the first launcher activity the package manager reports and starts it as an
        // explicit component.
        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
        if (ri == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        String packageName = ri.activityInfo.packageName;
        String className = ri.activityInfo.name;

        ComponentName cn = new ComponentName(packageName, className);
        intent.setComponent(cn);

        Activity activity = getCurrentActivity();
        Context context = (activity == null) ? app : activity;
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
