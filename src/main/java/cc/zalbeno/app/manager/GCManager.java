/*
 * Holds app-wide settings and starts third-party SDKs at construction. In order, it reads the
 * debuggable flag and the UMENG_CHANNEL, BASE_URL and HOME_URL meta-data, creates the temp, cache
 * and download folders under external storage, then initialises Umeng and Getui push. Loader and
 * FileCache take their temp and cache paths from here. GetuiIntentService stores the push client
 * id here through setClientId.
 */
package cc.zalbeno.app.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import cc.zalbeno.app.R;
import cc.zalbeno.app.service.GetuiIntentService;
import cc.zalbeno.app.service.GetuiPushService;

import com.igexin.sdk.PushManager;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;

public class GCManager extends BaseManager {

    private boolean debug;
    private String channelId;
    private String baseUrl;
    private String homeUrl;
    private String clientId;
    private String localPath;

    public GCManager(Context context) {
        super(context);
        // Runs this class's private init. BaseManager's init is also private, is not overridden,
        // and has already set app in super(), so app is usable here.
        init();
    }

    private void init() {
        initMetaData();
        // localPath is set here, before any caller can ask for the temp, cache or download path.
        initLocalPath();
        initUmengSDK();
        initGetuiSDK();
    }

    private void initMetaData() {
        ApplicationInfo info = null;
        try {
            info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle meta = info.metaData;
        // Debug mode comes from the debuggable bit of the installed application's flags.
        debug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        channelId = meta.getString("UMENG_CHANNEL");
        baseUrl = meta.getString("BASE_URL");
        homeUrl = meta.getString("HOME_URL");
    }

    public void initLocalPath() {
        localPath = Environment.getExternalStorageDirectory() + "/zalbeno";
        File file;
        try {
            // 临时文件
            file = new File(localPath + "/temp");
            if (!file.exists()) {
                file.mkdirs();
            }
            // 缓存文件
            file = new File(localPath + "/cache");
            if (!file.exists()) {
                file.mkdirs();
            }
            // 下载目录
            file = new File(localPath + "/download");
            if (!file.exists()) {
                // mkdir suffices here because the temp step above already created the zalbeno
                // parent folder with mkdirs.
                file.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The path getters build their strings from localPath without checking that the folders exist.
     */
    public String getTempPath() {
        return this.localPath + "/temp";
    }

    public String getCachePath() {
        return this.localPath + "/cache";
    }

    public String getDownloadPath() {
        return this.localPath + "/download";
    }

    private void initUmengSDK() {
        UMConfigure.init(app, UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    public String getChannelId() {
        return channelId;
    }

    private void initGetuiSDK() {
        PushManager.getInstance().initialize(app, GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(app, GetuiIntentService.class);
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getAppName() {
        return app.getString(R.string.app_name);
    }

    public boolean isDebug() {
        return debug;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getHomeUrl() {
        return homeUrl;
    }
}
