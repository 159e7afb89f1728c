package cc.zalbeno.app.loader.cache;

import cc.zalbeno.app.application.App;

import java.io.File;
import java.io.IOException;

public class FileCache {

    public static String get(String fileUrl) {
        if (fileUrl == null) {
            return null;
        }
        String localPath = getLocalPath(fileUrl);
        if (localPath != null && new File(localPath).exists()) {
            return localPath;
        }
        return null;
    }

    public static void set(String fileUrl, String filePath) {
        if (fileUrl == null || filePath == null) {
            return;
        }
        String localPath = getLocalPath(fileUrl);
        if (localPath == null) {
            return;
        }
        createFolders(localPath);
        File file = new File(filePath);
        if (file.exists()) {
            file.renameTo(new File(localPath));
        }
    }

    private static String getLocalPath(String fileUrl) {
        if (fileUrl == null) {
            return null;
        }
        int i = fileUrl.indexOf("//");
        if (i != -1) {
            fileUrl = fileUrl.substring(i + 2);
        }
        String cachePath = App.getInstance().getGCManager().getCachePath();
        String localPath = cachePath + "/" + fileUrl;
        if (!isInside(cachePath, localPath)) {
            return null;
        }
        return localPath;
    }

    private static boolean isInside(String basePath, String filePath) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // Appending the separator stops a sibling such as cache2 from matching cache, and it
            // also excludes the cache folder itself.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static void createFolders(String filePath) {
        if (filePath == null) {
            return;
        }
        // Cuts at the last slash to get the parent folder of the target file.
        int lastIndex = filePath.lastIndexOf("/");
        filePath = filePath.substring(0, lastIndex);
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}
