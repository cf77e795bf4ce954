/*
 * Builds a user persona out of count maps and uses it to decide whether a task may be shown.
 * loadPersona adds three configured task lists to one persona map, then copies the maps, a label
 * and keyword counts into a TaskCounters. isTaskVisible checks a task's tactics against those
 * counters in a fixed order and returns false at the first check that fails.
 */
package app.task;

import android.text.TextUtils;

import java.util.Map;

/**
 * 任务画像过滤管理器
 */
public class TaskPersonaFilter {
    private static String TAG = "TaskPersona";
    /**
     * Shared instance created on the first getInstance call; the class holds no other state.
     */
    private static TaskPersonaFilter instance;

    private TaskPersonaFilter() {

    }

    public static TaskPersonaFilter getInstance() {
        if (instance == null) {
            instance = new TaskPersonaFilter();
        }
        return instance;
    }


    // ---------------------- Task Tactics Filter------------------------
    public TaskCounters loadPersona() {
        // Returned even when building fails, so a caller may get counters with only some of their
        // maps set.
        TaskCounters tc = new TaskCounters();
        try {
            PersonaManager pm = PersonaManager.getInstance();
            Map<String, Map<String, Integer>> countsMap = pm.buildPersonaMap();
            // Each addPersona result is passed into the next call, and the three entries are read
            // back below by the same config keys.
            countsMap = pm.addPersona(countsMap, SdkConfig.SKIP_TASK_LIST, AppConfig.TaskConfigKeys.TAG);
            countsMap = pm.addPersona(countsMap, SdkConfig.FINISH_TASK_LIST, AppConfig.TaskConfigKeys.FINISH_TAG);
            countsMap = pm.addPersona(countsMap, SdkConfig.COMPLETED_TASK_LIST, AppConfig.TaskConfigKeys.COMPLETED_TAG);
            tc.setLabel(SdkConfig.PERSONA_LABEL);

            tc.setCategoryCounts(countsMap.get(AppConfig.TaskConfigKeys.TAG));
            tc.setAgeCounts(countsMap.get(AppConfig.TaskConfigKeys.FINISH_TAG));
            tc.setTagCounts(countsMap.get(AppConfig.TaskConfigKeys.COMPLETED_TAG));
            tc.setKeyWordCounts(AppUtils.loadKeyWordCounts(CacheStore.appContext));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return tc;
    }

    public boolean isTaskVisible(TaskBean taskBean, TaskCounters tc) {
        // A missing task, or a task without tactics, is hidden.
        if (taskBean == null) return false;
        TaskTacticsBean tacticsBean = taskBean.getTaskTacticsBean();
        if (tacticsBean == null) return false;

        String condition = tacticsBean.getCondition();
        boolean result = true;
        if (!TextUtils.isEmpty(condition)) {
            // A non-empty condition string is evaluated first; if it fails, the task is hidden
            // before the persona is consulted.
            result = ConditionChecker.check(condition, null, null, null);
            if (!result) {
                Logger.debug(TAG + "condition fitter task taskId:" + taskBean.getId());
                return result;
            }
        }
        // Without a persona, every task that passed the condition is shown.
        if (tc == null) {
            Logger.debug(TAG + "任务画像为null, 默认投放 任务ID:" + taskBean.getId());
            return result;
        }
        // 3. 查看是否有分类过滤
        Map<String, Integer> categoryCounts = tc.getCategoryCounts();
        PersonaManager pm = PersonaManager.getInstance();
        result = pm.containsAny(categoryCounts, tacticsBean.getCategory());
        if (!result) {
            Logger.debug(TAG + "任务不显示, 原因: 分类过滤, 任务ID:" + taskBean.getId());
            return result;
        }

        // 4. 查看是否有年龄过滤
        Map<String, Integer> ageCounts = tc.getAgeCounts();
        result = PersonaManager.getInstance().containsAny(ageCounts, tacticsBean.getAge());
        if (!result) {
            Logger.debug(TAG + "任务不显示, 原因: 年龄过滤, 任务ID:" + taskBean.getId());
            return result;
        }

        // 5. 查看是否符合所需标签画像
        Map<String, Integer> tagCounts = tc.getTagCounts();
        // The tag checks run when the persona has tag counts or the task lists no tags. When the
        // persona has no tag counts but the task lists tags, control skips to the end and the task
        // is hidden.
        if (tagCounts != null && tagCounts.size() > 0 || TextUtils.isEmpty(tacticsBean.getTags())) {
            result = PersonaManager.getInstance().containsAny(tagCounts, tacticsBean.getTags());
            if (!result) {
                Logger.debug(TAG + "任务不显示, 原因: 标签过滤, 任务ID:" + taskBean.getId());
                return result;
            }

            // 6. 查看是否符合必含标签及排除标签画像
            result = PersonaManager.getInstance().containsAll(tagCounts, tacticsBean.getExist_tags());
            if (!result) {
                Logger.debug(TAG + "任务不显示, 原因: 必含标签过滤, 任务ID:" + taskBean.getId());
                return result;
            }
            result = PersonaManager.getInstance().containsNone(tagCounts, tacticsBean.getBan_tags());
            if (!result) {
                Logger.debug(TAG + "任务不显示, 原因: 排除标签过滤, 任务ID:" + taskBean.getId());
                return result;
            }

            // 7. 查看是否符合关键字过滤
            Map<String, Integer> keyWordsMap = tc.getKeyWordCounts();
            // Keyword matching is the last check, so passing it shows the task.
            result = PersonaManager.getInstance().containsAny(keyWordsMap, tacticsBean.getKey_words());
            if (!result) {
                Logger.debug(TAG + "任务不显示, 原因: 关键字过滤, 任务ID:" + taskBean.getId());
                return result;
            }
            return result;
        }
        Logger.debug(TAG + "任务不显示, 原因: 标签过滤, 任务ID:" + taskBean.getId());
        // result is true here because every earlier check passed, so this returns false.
        return !result;
    }

}
