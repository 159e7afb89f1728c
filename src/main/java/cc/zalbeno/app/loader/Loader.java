/*
 * Gets a remote file into local storage and hands its local path to a Callback. loadFile answers
 * at once from FileCache when the file is cached. Otherwise a background thread downloads it into
 * a randomly named file in the temp folder, moves it into the cache with FileCache.set, and posts
 * success or failure to a Handler. The Handler binds to the calling thread's Looper, so loadFile
 * must be called from a thread that has one, such as the main thread, and the callback runs there.
 */
package cc.zalbeno.app.loader;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import cc.zalbeno.app.application.App;
import cc.zalbeno.app.interfaces.Callback;
import cc.zalbeno.app.loader.cache.FileCache;
import cc.zalbeno.app.util.Fn;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

public class Loader {

    private static String tag = "Loader";

    /**
     * 异步加载文件
     */
    @SuppressLint("HandlerLeak")
    public static void loadFile(final String url, final Callback callback) {
        // Input that is not a URL returns without ever calling the callback.
        if (!Fn.isURL(url)) {
            return;
        }
        App.getInstance().getCtrl().requestStoragePermission();
        // read the cache
        String filePath = FileCache.get(url);
        if (filePath != null) {
            callback.call(filePath);
            return;
        }

        // download the file
        final String tempPath = App.getInstance().getGCManager().getTempPath() + "/" + Fn.getRandomString(16);
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The path is read back from the cache, so the callback gets null if the move
                    // into the cache did not happen.
                    callback.call(FileCache.get(url));
                } else {
                    App.getInstance().getCtrl().tip("loadFile FAIL");
                }
            }
        };
        new Thread(() -> {
            boolean success = download(url, tempPath);
            Message message = handler.obtainMessage();
            if (success) {
                FileCache.set(url, tempPath);
                message.what = 1;
            } else {
                message.what = -1;
            }
            handler.sendMessage(message);
        }).start();
    }

    public static boolean download(String url, String proposedFilename) {
        boolean success = false;
        try {
            URL source = new URL(url);
            File temp = new File(proposedFilename);
            try (DataInputStream dis = new DataInputStream(source.openStream());
                 FileOutputStream fos = new FileOutputStream(temp)) {
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1 KB chunks until read returns -1 at end of stream; success becomes
                // true only if no exception occurred.
                while ((length = dis.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 判断文件是否存在
     */
    public static boolean isExist(String filePath) {
        if (Fn.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists();
    }
}
