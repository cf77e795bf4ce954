package app.task;

/**
 * The task engine's settings and state. host (the offer server) and templateDir are set by
 * TaskManager.init; the coin and rewards values by the host app through TaskAgent.
 */
public class AppConfig {
    /** Milliseconds: when the engine started (TaskAgent.initData). */
    public static long startTime;
    /** The task limits (StrategyUtils.isLimited); empty means none. */
    public static String taskStrategy = "";

    public static String coinUnit = "";
    public static float coinCurrency = 1;
    public static boolean offerShowCoins = true;
    public static String rewardsIcon = "";
    public static int rewardsCount;
    public static boolean openRemindDialog;

    /** Tasks shown at most, and tasks kept in the current list at most. */
    public static int showTaskMaxNumber = 10;
    public static final int MAX_TASK_COUNT = 10;
    /** Seconds from the engine's start before tasks are offered. */
    public static long delayTime = 0;
    public static long lastDelayTime;

    public static final String TASK_POOL_KEY = "taskPool";
    public static final boolean REWARDS_ENABLED = true;

    /** Where task page templates are unzipped. */
    public static String templateDir;
    /** The offer server, "host:port" (setting torrario_offer_host). */
    public static String host;

    public static class ProviderConfig {
        public static final String authority = "com.torrario.rabbitpop.task";
        public static final String taskUri = "content://" + authority + "/taskTb/taskId";
    }

    public static class UriConfig {
        public static final String taskUri = ProviderConfig.taskUri;
        public static final String taskListUri = "content://" + ProviderConfig.authority + "/taskTb";
    }

    public static class StorageKey {
        /** Date pattern of the day value (AppUtils.getDateValue). */
        public static final String DATE = "yyyyMMdd";
        /** Seconds of the unit AppUtils.getCurrentTime rounds down to. */
        public static final long MINUTES = 60;
    }

    public static class TaskConfigKeys {
        public static final String TAG = TaskConfig.AppConfig.TAG_TASK;
        public static final String FINISH_TAG = TaskConfig.AppConfig.TAG_DETAIL;
        public static final String COMPLETED_TAG = TaskConfig.AppConfig.TAG_PUSH;
        /** Follow-task features counted as one (TaskFilterManager.filterCommonTypes). */
        public static final String[] facebookKeys = {"facebook", "facebook_page", "facebook_group"};
        public static final String[] googleplusKeys = {"googleplus", "googleplus_page", "googleplus_community"};
        public static final String[] youtubeKeys = {"youtube", "youtube_channel", "youtube_video"};
    }
}
