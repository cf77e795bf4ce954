package app.task;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the task engine: device and package checks, dates, the task store under its cache
 * names, template pages, cached images and small string and file helpers.
 */
public class AppUtils {
    private static final AppUtils instance = new AppUtils();

    public static AppUtils getInstance() {
        return instance;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when a process of the package runs in the foreground.
     */
    public static boolean isPackageForeground(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (pkgName.equals(pkg)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Today as a number in the given date pattern, e.g. 20261217 for "yyyyMMdd".
     */
    public static long getDateValue(String pattern) {
        return Long.parseLong(new SimpleDateFormat(pattern, Locale.US).format(new Date()));
    }

    /**
     * Seconds since the epoch, rounded down to whole units of the given seconds.
     */
    public static long getCurrentTime(long unitSeconds) {
        long seconds = System.currentTimeMillis() / 1000;
        return seconds / unitSeconds * unitSeconds;
    }

    /**
     * An expire time "yyyy-MM-dd HH:mm" in seconds since the epoch; 0 (no expiry) when empty or
     * unreadable.
     */
    public static long getExpireSeconds(String expireTime) {
        if (TextUtils.isEmpty(expireTime)) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(expireTime.trim()).getTime() / 1000;
        } catch (Exception e) {
            Logger.error("bad expire time:" + expireTime);
            return 0;
        }
    }

    /**
     * True once the task's check has run for its branch's experience time.
     */
    public static boolean isExperienceFinished(TaskBean task) {
        TaskBranch branch = task.getCurTaskBranch();
        long experienceTime = branch != null ? branch.getExprienceTime() : 0;
        return System.currentTimeMillis() / 1000 - task.getTaskStartTime() >= experienceTime;
    }

    public static void completeTask(TaskBean task) {
        Context context = CurrentActivity.current != null ? CurrentActivity.current : CacheStore.appContext;
        TaskManager.getInstance().completeTask(context, task);
    }

    public static Object getCache(String key) {
        return CacheStore.cache.getObject(key);
    }

    public static void setCache(Object value, String key) {
        CacheStore.cache.putObject(key, value);
    }

    private static String pagePath(String template, boolean isDetail) {
        String name = isDetail && !TextUtils.isEmpty(template)
                ? template.replace(".zip", "") : CacheStore.instance.getString("oldTemplateName");
        return AppConfig.templateDir + File.separator + name + File.separator + "index.htm";
    }

    /**
     * The page of a template: a task's detail template, else the default (task list) template.
     */
    public static String buildPageUrl(String template, boolean isDetail) {
        return "file://" + pagePath(template, isDetail);
    }

    public static boolean isDefaultTemplateReady(String template, boolean isDetail) {
        return new File(pagePath(template, isDetail)).exists();
    }

    /**
     * Where an image of the task pages is cached; "" for no image.
     */
    public static String getLocalPath(String url) {
        if (TextUtils.isEmpty(url) || CacheStore.appContext == null) {
            return "";
        }
        String name = url.substring(url.lastIndexOf('/') + 1);
        File dir = new File(CacheStore.appContext.getCacheDir(), "task_img");
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + name).getPath();
    }

    /**
     * The cached image as a file URL; when not cached yet, its download starts and the URL itself
     * is returned.
     */
    public static String cacheImage(String url) {
        final String localPath = getLocalPath(url);
        if (TextUtils.isEmpty(localPath)) {
            return url;
        }
        if (new File(localPath).exists()) {
            return "file://" + localPath;
        }
        HttpClient.execute(new HttpRequest(url), new NetCallback() {
            @Override
            public void onFailure(HttpRequest request, IOException e) {
                Logger.error("cache image failed:" + request.url + " " + e.getMessage());
            }

            @Override
            public void onResponse(HttpResponse response) {
                File file = new File(localPath);
                file.getParentFile().mkdirs();
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(response.data);
                    out.close();
                } catch (IOException e) {
                    Logger.error("cache image failed:" + e.getMessage());
                }
            }
        });
        return url;
    }

    public static String insertString(String src, String insert, int index) {
        if (index < 0 || index > src.length()) {
            index = src.length();
        }
        return src.substring(0, index) + insert + src.substring(index);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("task", text));
    }

    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static String getFileSuffix(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getFileNameWithoutSuffix(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * The browsers a task names (comma list of packages).
     */
    public static List<String> getBrowsers(String browsers) {
        return splitList(browsers);
    }

    public static String getDefaultBrowser(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null ? info.activityInfo.packageName : null;
    }

    /**
     * The non-empty, trimmed items of a comma list.
     */
    public static List<String> splitList(String list) {
        List<String> items = new ArrayList<>();
        if (!TextUtils.isEmpty(list)) {
            for (String item : list.split(",")) {
                if (!TextUtils.isEmpty(item.trim())) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }

    /**
     * The keyword persona counts kept in the store under "keyWordCounts" (none by default).
     */
    public static Map<String, Integer> loadKeyWordCounts(Context context) {
        Object counts = CacheStore.store.getObject("keyWordCounts");
        return counts instanceof Map ? (Map<String, Integer>) counts : new HashMap<String, Integer>();
    }
}
