/*
 * Keeps push history as empty marker files in ResourceUtil.sCacheDir, named pp_ plus the id plus a
 * yyyyMMddHHmmss timestamp, and answers push eligibility from them. recordPush creates a marker;
 * ruleByAlreadyPushed looks for a marker inside a time window by comparing file names as strings;
 * ruleByExclue checks a package against a list.
 */
package com.vellano.ad.push;

import com.vellano.ad.util.LogUtil;
import com.vellano.ad.util.ResourceUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**************************************************************
 * The Push Ruler, return true if the ID should not be pushed
 **************************************************************/
public abstract class PushRuler {
    private static final String TAG="PushRuler";

    private static final String PUSH_HISTORY_PREFIX ="pp_";
    private static String getPushHistoryName(String id,Calendar calendar){
        // The fixed-width timestamp makes names for one id sort by time as plain strings, which
        // the range check in ruleByAlreadyPushed depends on.
        return PUSH_HISTORY_PREFIX+id+new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(calendar.getTimeInMillis()));
    }

    public static boolean recordPush(String id){
        boolean succeed=false;
        Calendar calendar=Calendar.getInstance();
        String historyFile=ResourceUtil.sCacheDir+"/"+
                getPushHistoryName(id,calendar);
        try {
            // createNewFile returns false when a marker with the same name exists, e.g. two pushes
            // of one id within the same second.
            succeed=new File(historyFile).createNewFile();
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return  succeed;
    }

    public static boolean ruleByAlreadyPushed(String id,int interval){
        boolean alreadyPushed=false;
        Calendar calendar=Calendar.getInstance();
        String latestHistoryName=getPushHistoryName(id,calendar);
        calendar.add(Calendar.SECOND,-interval);
        String earliestHistoryName=getPushHistoryName(id,calendar);
        File dir=new File(ResourceUtil.sCacheDir);
        String[] files=dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(PUSH_HISTORY_PREFIX);
            }
        });
        // A missing or unreadable cache directory counts as never pushed.
        if(files==null){
            return alreadyPushed;
        }
        for (String file:files){
            // Lexical range check between the names for now and for now minus interval: with
            // interval 60, a marker written 30 seconds ago sorts between the bounds and matches.
            if(file.compareTo(latestHistoryName)<=0&&file.compareTo(earliestHistoryName)>=0){
                alreadyPushed=true;
                break;
            }
        }
        return alreadyPushed;
    }

    public static boolean ruleByExclue(String packageName, String[] packageNames){
        boolean isExcluded=false;
        // A null exclude list throws NullPointerException here.
        for(String s:packageNames){
            if(packageName.equals(s)){
                isExcluded=true;
                break;
            }
        }


        return isExcluded;
    }
}
