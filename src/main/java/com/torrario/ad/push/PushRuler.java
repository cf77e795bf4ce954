/*
 * Keeps push history as empty files in the cache directory, each named "pp_" plus the item id plus
 * a yyyyMMddHHmmss time. It answers the two rules that OpPusher uses to filter content: whether an
 * item was pushed within a number of seconds, and whether the current package is on an item's
 * exclude list.
 */
package com.torrario.ad.push;

import com.torrario.ad.util.LogUtil;
import com.torrario.ad.util.ResourceUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class PushRuler {
    private static final String TAG = "PushRuler";
    private static final String PUSH_HISTORY_PREFIX = "pp_";

    private static String getPushHistoryName (String id, Calendar c) {
        StringBuffer sb = new StringBuffer();
        sb.append(PUSH_HISTORY_PREFIX).append(id);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The time digits are fixed-width and run from most to least significant, so names for the
        // same id sort by time when compared as strings.
        sb.append(sdf.format(new Date(c.getTimeInMillis())));
        return sb.toString();
    }

    public static boolean recordPush(String id) {
        boolean ret = false;
        Calendar c = Calendar.getInstance();
        String historyFilePath = ResourceUtil.sCacheDir + "/" + getPushHistoryName(id, c);
        try {
            // Returns false when a file for the same id and second already exists, or on an I/O
            // error.
            if (new File(historyFilePath).createNewFile()) ret = true;
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return ret;
    }

    public static boolean ruleByAlreadyPushed(String id, int interval) {
        boolean ret = false;
        Calendar now = Calendar.getInstance();
        String nowPatternStr = getPushHistoryName(id, now);
        // interval is in seconds, so with 3600 the window runs from one hour ago up to now.
        now.add(Calendar.SECOND, -interval);
        String pre = getPushHistoryName(id, now);

        File cacheDir = new File(ResourceUtil.sCacheDir);
        String[] names = cacheDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.startsWith(PUSH_HISTORY_PREFIX);
            }
        });
        for(String name : names) {
            // Both string bounds are inclusive, and any single history name inside the window is
            // enough.
            if ((name.compareTo(nowPatternStr) <= 0) && (name.compareTo(pre) >= 0)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static boolean ruleByExclue(String pkgName, String[] pkgNames) {
        boolean ret = false;
        for(String s : pkgNames) {
            // Calling equals on pkgName means null entries in the list simply do not match.
            if (pkgName.equals(s)) {
                ret = true;
                break;
            }
        }
        return ret;
    }
}
