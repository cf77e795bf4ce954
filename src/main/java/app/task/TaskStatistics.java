/*
 * Turns task lifecycle steps into DataAgent.trackTaskEvent calls, each carrying an enter type, a
 * state code, an action code, the task id, a target id and a numeric task type. trackStart reads
 * the enter type from the web screen and stores it on the task. The later single-state reporters
 * read it back through trackStatistic, so they report whatever enter type was last stored. Every
 * reporting path catches exceptions and only prints them.
 */
package app.task;

import android.app.Activity;
import android.text.TextUtils;

import com.torrario.sdk.data.DataAgent;
import com.torrario.sdk.task.ui.WebActivity;

/**
 * 任务事件统计
 */
public class TaskStatistics {
    public static String logTag = "TaskStatistical";

    /**
     * 统计用户进入了任务界面
     */

    public static void trackEvent(WebActivity context, String[] taskIds) {
        // Reports entry into the task screen with state 1 and action 1 for a batch of ids, with no
        // target or type; a null screen reports enter type 0.
        try {
            String enterType;
            if (context != null) {
                enterType = context.getEnterType();
            } else {
                enterType = "0";
            }
            String action = "1";
            String state = "1";
            DataAgent.trackTaskEvent(enterType, state, action, taskIds, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //任务展示，state 1
    public static void trackSingleTaskShow(TaskBean taskInfo, String enterType) {
        // The caller passes the enter type in directly. For web tasks the reported target is the
        // page URL instead of the target id, and every method here that sends a target makes the
        // same swap.
        try {
            TaskContent bean = taskInfo.getTaskContentBean();
            String taskType = toTaskTypeCode(bean.getTasktype());//任务类型：1：应用,2:H5,3:阅读,4:到店，5：分享,6:跟随
            String targetId = bean.getTarget_id();
            if ("web".equals(bean.getTasktype())) {
                targetId = bean.getWebUrl();
            }
            Logger.debug(logTag + " SingleTaskShow enterType:" + enterType + " taskId:" + taskInfo.getId() + " taskType:" + taskType);
            //展示，动作为：0
            DataAgent.trackTaskEvent(enterType, "1", "0", new String[]{taskInfo.getId()}, targetId, taskType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查看详情或复制，state 2 或 11
    public static void trackDetailOrCopy(WebActivity context, TaskBean taskInfo) {
        try {
            String enterType;
            if (context != null) {
                enterType = context.getEnterType();
            } else {
                enterType = "0";
            }
            // Defaults to viewing the detail (state 2, action 2); a non-empty copy text switches
            // the report to copying (state 11, action 3).
            String state = "2";
            String action = "2";
            TaskBranch taskBranch = taskInfo.getCurTaskBranch();
            String detail_copy = taskBranch.getDetail_copy();
            if (!TextUtils.isEmpty(detail_copy)) {//有分享文案，优先复制文案
                action = "3";
                state = "11";
            }
            TaskContent bean = taskInfo.getTaskContentBean();
            String taskType = toTaskTypeCode(bean.getTasktype());//任务类型：1：应用,2:H5,3:阅读,4:到店，5：分享,6:跟随
            String targetId = bean.getTarget_id();
            if ("web".equals(bean.getTasktype())) {
                targetId = bean.getWebUrl();
            }
            Logger.debug(logTag + " detailOrCopy enterType:" + enterType + " taskId:" + taskInfo.getId() + " taskType:" + taskType);
            DataAgent.trackTaskEvent(enterType, state, action, new String[]{taskInfo.getId()}, targetId, taskType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //有复制数据，state 4
    public static void trackHasCopyData(WebActivity context, TaskBean taskInfo) {
        // Reports state 4 with action 3 whether or not the branch has copy text.
        try {
            String enterType;
            if (context != null) {
                enterType = context.getEnterType();
            } else {
                enterType = "0";
            }
            TaskContent bean = taskInfo.getTaskContentBean();
            String taskType = toTaskTypeCode(bean.getTasktype());//任务类型：1：应用,2:H5,3:阅读,4:到店，5：分享,6:跟随
            String targetId = bean.getTarget_id();
            if ("web".equals(bean.getTasktype())) {
                targetId = bean.getWebUrl();
            }
            Logger.debug(logTag + " hasCopyData enterType:" + enterType + " taskId:" + taskInfo.getId() + " taskType:" + taskType);
            DataAgent.trackTaskEvent(enterType, "4", "3", new String[]{taskInfo.getId()}, targetId, taskType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //任务开始，state 3
    public static void trackStart(Activity context, TaskBean taskInfo) {
        // Only a WebActivity supplies an enter type; any other or null context records 0, and
        // storing it on the task is what later state reports reuse.
        try {
            String enterType;
            if (context != null && context instanceof WebActivity) {
                enterType = ((WebActivity) context).getEnterType();
            } else {
                enterType = "0";
            }
            taskInfo.setEnterType(enterType);
            TaskContent bean = taskInfo.getTaskContentBean();
            String taskType = toTaskTypeCode(bean.getTasktype());//任务类型：1：应用,2:H5,3:阅读,4:到店，5：分享,6:跟随
            String targetId = bean.getTarget_id();
            if ("web".equals(bean.getTasktype())) {
                targetId = bean.getWebUrl();
            }
            Logger.debug(logTag + " start enterType:" + enterType + " taskId:" + taskInfo.getId() + " taskType:" + taskType);
            DataAgent.trackTaskEvent(enterType, "3", "0", new String[]{taskInfo.getId()}, targetId, taskType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //安装，state 5
    public static void trackInstall(TaskBean taskInfo) {
        Logger.debug(logTag + " install ");
        trackStatistic(taskInfo, "5");
    }

    //运行应用，state 6
    public static void trackRunning(TaskBean taskInfo) {
        Logger.debug(logTag + " Running ");
        trackStatistic(taskInfo, "6");
    }

    //打开web查看，state 7
    public static void trackOpenWebUrl(TaskBean taskInfo) {
        Logger.debug(logTag + " OpenWebUrl ");
        trackStatistic(taskInfo, "7");
    }

    //打开浏览器，state 12
    public static void trackOpenBrowser(TaskBean taskInfo) {
        Logger.debug(logTag + " OpenBrowser ");
        trackStatistic(taskInfo, "12");
    }

    //打开系统浏览器，state 13
    public static void trackOpenSystemBrowser(TaskBean taskInfo) {
        Logger.debug(logTag + " OpenSystemBrowser ");
        trackStatistic(taskInfo, "13");
    }

    //任务真正执行点击，state 8
    public static void trackOpenTarget(TaskBean taskInfo) {
        // Reached from completeShareTask when the share check finds the target app in front.
        try {
            Logger.debug(logTag + " OpenTarget ");
            trackStatistic(taskInfo, "8");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    //任务完成，state 9
    public static void trackComplete(TaskBean taskInfo) {
        Logger.debug(logTag + " complete ");
        trackStatistic(taskInfo, "9");
    }

    //奖励，state 10
    public static void trackRewards(TaskBean taskInfo) {
        Logger.debug(logTag + " rewards ");
        trackStatistic(taskInfo, "10");
    }

    /**
     * Shared by the single-state reporters: the action is fixed at 0 and the enter type comes from
     * the task. Share tasks also report the branch's copy text as the target. For example, state 8
     * for a share task sends type 5 with the copy text.
     */
    private static void trackStatistic(TaskBean taskInfo, String state) {
        try {
            String enterType = taskInfo.getEnterType();
            TaskContent bean = taskInfo.getTaskContentBean();
            String taskType = toTaskTypeCode(bean.getTasktype());//任务类型：1：应用,2:H5,3:阅读,4:到店，5：分享,6:跟随
            String targetId = bean.getTarget_id();
            Logger.debug(logTag + " statisticalData enterType:" + enterType + " taskId:" + taskInfo.getId() + " taskType:" + taskType);
            if ("web".equals(bean.getTasktype())) {
                targetId = bean.getWebUrl();
            } else if ("share".equals(bean.getTasktype())) {
                targetId = taskInfo.getCurTaskBranch().getDetail_copy();
            }
            DataAgent.trackTaskEvent(enterType, state, "0", new String[]{taskInfo.getId()}, targetId, taskType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 备注：{0：默认;1:offer;2:more;3:oneTask;4:icon;5:gameover;6:gamestart;7:shop}
     */
    public static String toEnterTypeCode(String enterType) {
        // Matches exact, case-sensitive names; "un_know", null and any unlisted name all give 0,
        // so "Offer" gives 0 while "offer" gives 1.
        if ("un_know".equals(enterType)) {
            return "0";
        } else if ("offer".equals(enterType)) {
            return "1";
        } else if ("more".equals(enterType)) {
            return "2";
        } else if ("oneTask".equals(enterType)) {
            return "3";
        } else if ("icon".equals(enterType)) {
            return "4";
        } else if ("gameover".equals(enterType)) {
            return "5";
        } else if ("gamestart".equals(enterType)) {
            return "6";
        } else if ("shop".equals(enterType)) {
            return "7";
        } else {
            return "0";
        }
    }

    /**
     * 备注：{0：默认,1：应用,2:H5,3:阅读,4:到店，5：分享,6:跟随,7:全部任务}
     */
    public static String toTaskTypeCode(String tasktype) {
        // Comparing from the constant side means a null type matches nothing and yields 0, as does
        // any unknown type; "share" gives 5, for example.
        try {
            if ("app".equals(tasktype)) {
                return "1";
            } else if ("web".equals(tasktype)) {
                return "2";
            } else if ("read".equals(tasktype)) {
                return "3";
            } else if ("shop".equals(tasktype)) {
                return "4";
            } else if ("share".equals(tasktype)) {
                return "5";
            } else if ("follow".equals(tasktype)) {
                return "6";
            } else if ("allTask".equals(tasktype)) {
                return "7";
            } else return "0";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }
}
