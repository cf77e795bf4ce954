/*
 * Prepares task lists for display and gates display on a delay. The list filters build a new list
 * and return an empty one for null or empty input. They keep app tasks that pass checks: persona
 * visibility from TaskPersonaFilter, expiry and positive weight, and per-feature caps on follow
 * tasks after their feature names are normalized. limitTaskCount then trims to
 * AppConfig.showTaskMaxNumber by weight and may sort or shrink the caller's own list. Shared state
 * is the single instance with its commonFilterEnabled switch, plus the static
 * AppConfig.lastDelayTime, which isDelayArrived both reads and resets.
 */
package app.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务过滤管理器
 *
 * 职责：
 * - 提供多种任务过滤方法
 */
public class TaskFilterManager {

    /**
     * Created eagerly, so every caller shares one instance and its commonFilterEnabled value.
     */
    private static TaskFilterManager instance = new TaskFilterManager();

    public static TaskFilterManager getInstance() {
        return instance;
    }

    private String logTag = "TaskFilterManager";

    /**
     * When false, filterCommonTypes keeps every eligible task uncapped. Nothing in this class
     * changes it.
     */
    private boolean commonFilterEnabled = true;        //公共类型任务过滤开关

    /**
     * 过滤已安装的应用程序
     *
     * 功能说明：
     *  1. 检查任务是否为应用类型
     *  2. 检查目标应用是否已安装
     *
     * @param taskBean 任务对象
     * @return true=已安装，false=未安装
     */
    public boolean isAppTaskInstalled(TaskBean taskBean) {
        // False is returned for a null task, a null content, a type other than "app", or any
        // exception. CacheStore.appContext must already be set.
        boolean isAppInstalled = false;
        if (taskBean == null) {
            return isAppInstalled;
        }

        try {
            // 只有应用类型的才需要判断一下
            TaskContent taskContent = taskBean.getTaskContentBean();
            if (taskContent != null) {
                if ("app".equals(taskContent.getTasktype())) {
                    // target_id is checked as a package name, the same way
                    // TaskActionDispatcher.openAppTask launches it.
                    isAppInstalled = AppUtils.isPackageInstalled(CacheStore.appContext, taskContent.getTarget_id());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAppInstalled;
    }

    /**
     * 按人群包过滤任务列表
     * <p/>
     * 功能说明：
     *  1. 加载最新的人群包计数器
     *  2. 逐个检查任务是否在人群包范围内
     *  3. 只返回符合条件的任务
     *
     * @param taskBeans 全量任务列表
     * @return 过滤后的任务列表
     */
    public List<TaskBean> filterByTactics(List<TaskBean> taskBeans) {
        List<TaskBean> filteredTasks = new ArrayList<>();

        // Null or empty input gives a new empty list, never null.
        if (taskBeans == null || taskBeans.size() <= 0) {
            return filteredTasks;
        }

        AdLogger.info(logTag + " filterTaskByTactics");

        // 加载最新的人群包计数器
        TaskCounters counters = TaskPersonaFilter.getInstance().loadPersona();

        // 检查每个任务是否在人群包范围内
        for (TaskBean taskBean : taskBeans) {
            if (taskBean == null) {
                continue;
            }

            // 核心逻辑：判断任务是否在当前人群包范围内
            boolean isVisible = TaskPersonaFilter.getInstance().isTaskVisible(taskBean, counters);
            // The counters are loaded once and reused for every task in the loop. Input order is
            // kept.
            if (isVisible) {
                filteredTasks.add(taskBean);
            }
        }

        return filteredTasks;
    }



    /**
     * 过滤已过期的任务
     *
     * 功能说明：
     *  1. 检查任务是否在有效期内
     *  2. 超过过期时间的任务不显示
     *  3. 权重<=0的任务不显示
     *
     * @param taskBeans 任务列表
     * @return 未过期的任务列表
     */
    public List<TaskBean> filterExpired(List<TaskBean> taskBeans) {
        List<TaskBean> result = new ArrayList<>();

        if (taskBeans == null || taskBeans.size() <= 0) {
            return result;
        }

        try {
            AdLogger.info(logTag + " filterExpireTask");

            for (TaskBean taskBean : taskBeans) {
                if (taskBean == null) {
                    continue;
                }

                // 检查任务是否过期
                long expireTime = AppUtils.getExpireSeconds(taskBean.getExpireTime());
                // An expireTime of 0 means the task never expires by time.
                long currentTime = AppUtils.getCurrentTime(AppConfig.StorageKey.MINUTES);

                // A task is dropped only when it has an expiry and the current time is strictly
                // later; equal times are kept.
                if (expireTime != 0 && currentTime > expireTime) {
                    AdLogger.info(logTag + " 任务不显示，已经过期，taskId:" + taskBean.getId());
                    continue;
                } else {
                    AdLogger.info(logTag + " 权重:" + taskBean.getWeight() + " taskId:" + taskBean.getId()
                            + " version:" + taskBean.getVersion());
                }

                // 过滤掉权重<=0的任务
                if (taskBean.getWeight() > 0) {
                    // Weight must be strictly positive, so 0 or a negative weight removes the task
                    // even when it has not expired.
                    result.add(taskBean);
                } else {
                    AdLogger.info(logTag + " the task weight less than 0, not to show, taskId:"
                            + taskBean.getId());
                }
            }
        } catch (Exception e) {
            // An exception ends the loop, and the tasks collected up to that point are returned.
            AdLogger.error(logTag + "filterExpireTask is error:" + e.getMessage());
        }

        return result;
    }

    /**
     * 过滤公共类型的任务
     *
     * 功能说明：
     *  1. 归一化关注任务的目标类型
     *  2. 关注类任务按类型限制显示个数
     *  3. 置顶任务不受展示个数影响
     *
     * @param allTaskBean 全部过滤后的任务
     * @return 公共类型过滤后的任务
     */
    public List<TaskBean> filterCommonTypes(List<TaskBean> allTaskBean) {
        List<TaskBean> result = new ArrayList<>();

        try {
            // 获取符合条件的任务
            List<TaskBean> taskBeans = TaskPoolManager.getInstance().filterEligibleTasks(allTaskBean);
            // Only tasks that TaskPoolManager reports as eligible are considered. If none are, an
            // empty list is returned.
            if (taskBeans == null || taskBeans.size() <= 0) {
                return result;
            }

            // 统计每种类型的任务数量
            Map<String, Integer> featureCounts = new HashMap<>();
            // 获取分级类型配置
            Map<String, Integer> typeLimits = TaskManager.getInstance().typeLimits;

            AdLogger.info(logTag + " filterCommonTaskType");

            for (TaskBean taskBean : taskBeans) {
                if (taskBean == null) {
                    continue;
                }

                // 公共类型任务过滤开关
                if (commonFilterEnabled && !taskBean.isTopTask()) {
                    // A top task, or any task while the switch is off, skips the branch below and
                    // is kept regardless of content or type.
                    TaskContent taskContentBean = taskBean.getTaskContentBean();
                    if (taskContentBean == null) {
                        // A non-top task with no content is dropped entirely.
                        continue;
                    }

                    // 处理关注类任务
                    if ("follow".equals(taskContentBean.getTasktype())) {
                        // Variants listed in facebookKeys, googleplusKeys or youtubeKeys are
                        // renamed to the base name and saved back. After that they share one
                        // count. A task without a feature is counted under "".
                        String target_feature = taskContentBean.getTarget_feature();
                        if (target_feature == null) {
                            target_feature = "";
                        }

                        // Facebook 类型归一化
                        if (target_feature.contains("facebook")) {
                            // A feature is renamed only if it contains "facebook" and also appears
                            // exactly in facebookKeys. A feature that contains the word but is not
                            // listed keeps its own name and its own count. The same rule applies
                            // to the two blocks below.
                            for (int i = 0; i < AppConfig.TaskConfigKeys.facebookKeys.length; i++) {
                                if (AppConfig.TaskConfigKeys.facebookKeys[i].equals(target_feature)
                                        && !target_feature.equals("facebook")) {
                                    target_feature = "facebook";
                                    taskContentBean.setTarget_feature("facebook");
                                    TaskPool.saveTaskState(taskBean);
                                    break;
                                }
                            }
                        }

                        // Google Plus 类型归一化
                        if (target_feature.contains("googleplus")) {
                            // This check sees the feature after any facebook rename, so a task
                            // renamed to "facebook" cannot match here.
                            for (int i = 0; i < AppConfig.TaskConfigKeys.googleplusKeys.length; i++) {
                                if (AppConfig.TaskConfigKeys.googleplusKeys[i].equals(target_feature)
                                        && !target_feature.equals("googleplus")) {
                                    target_feature = "googleplus";
                                    taskContentBean.setTarget_feature("googleplus");
                                    TaskPool.saveTaskState(taskBean);
                                    break;
                                }
                            }
                        }

                        // YouTube 类型归一化
                        if (target_feature.contains("youtube")) {
                            for (int i = 0; i < AppConfig.TaskConfigKeys.youtubeKeys.length; i++) {
                                if (AppConfig.TaskConfigKeys.youtubeKeys[i].equals(target_feature)
                                        && !target_feature.equals("youtube")) {
                                    target_feature = "youtube";
                                    taskContentBean.setTarget_feature("youtube");
                                    TaskPool.saveTaskState(taskBean);
                                    break;
                                }
                            }
                        }

                        // 统计该类型已显示的任务数
                        int sum = 0;
                        // featureCounts counts only tasks actually added, so tasks turned away
                        // never use up a slot.
                        if (featureCounts.containsKey(target_feature)) {
                            sum = featureCounts.get(target_feature);
                        }

                        // 根据分级类型配置限制显示数量
                        if (typeLimits != null && typeLimits.size() > 0) {
                            // 检查该类型是否在分级配置中
                            if (typeLimits.containsKey(target_feature)) {
                                // 分级类型，检查是否超过限制
                                if (sum < typeLimits.get(target_feature)) {
                                    // The cap is chosen in this order: the feature's own limit,
                                    // else the "default" limit, else 3. An empty or null
                                    // typeLimits also means 3. For example, with {"facebook":2}
                                    // and three facebook follow tasks, sum goes 0→1→2 and the
                                    // third fails 2<2. A limit of 0 shows none of that feature.
                                    result.add(taskBean);
                                    sum++;
                                    featureCounts.put(target_feature, sum);
                                }
                            } else {
                                // 检查是否有默认配置
                                if (typeLimits.containsKey("default")) {
                                    // The default limit is counted per feature, not shared: each
                                    // unlisted feature gets its own full default quota.
                                    if (sum < typeLimits.get("default")) {
                                        result.add(taskBean);
                                        sum++;
                                        featureCounts.put(target_feature, sum);
                                    }
                                } else {
                                    // 没有配置且没有默认配置，默认显示 3 个
                                    if (sum < 3) {
                                        result.add(taskBean);
                                        sum++;
                                        featureCounts.put(target_feature, sum);
                                    }
                                }
                            }
                        } else {
                            // 没有分级配置，使用默认数量限制
                            if (sum < 3) {
                                // Applies the same cap of 3 when no level configuration exists.
                                result.add(taskBean);
                                sum++;
                                featureCounts.put(target_feature, sum);
                            }
                        }
                    }
                    // 其他类型任务，全部显示
                    else {
                        // Non-follow types are never counted or capped.
                        result.add(taskBean);
                    }
                }
                // 置顶任务或未开启过滤时不受限制
                else {
                    result.add(taskBean);
                }
            }

        } catch (Exception e) {
            // On an exception, the tasks added so far are returned.
            e.printStackTrace();
        }

        return result;
    }


    //=================================================================================== 其他任务相关方法 start

    /**
     * 限制任务列表个数
     *
     * 功能说明：
     *  1. 如果任务数量 <= 最大显示个数，直接返回
     *  2. 如果任务数量 <= 显示个数的2倍，移除权重最小的多余任务
     *  3. 如果任务数量 > 显示个数的2倍，返回权重最大的前N个
     *
     * @param taskBeans 任务列表
     * @return 限制个数后的任务列表
     */
    public List<TaskBean> limitTaskCount(List<TaskBean> taskBeans) {
        List<TaskBean> result = new ArrayList<>();

        if (taskBeans == null || taskBeans.size() <= 0) {
            return result;
        }

        try {
            AdLogger.info(logTag + " filterCommonTaskType showTaskMaxNumber:"
                    + AppConfig.showTaskMaxNumber);

            // 任务数少于最大显示个数，全部显示
            if (taskBeans.size() <= AppConfig.showTaskMaxNumber) {
                // Returns the caller's own list object, not a copy.
                return taskBeans;
            }

            int showTaskNum = AppConfig.showTaskMaxNumber;            //可以显示的个数
            // With a maximum of 5: 8 tasks give excess 3, which is 5 or less, so the 3 lightest
            // are removed from the caller's list and it is returned in ascending order. 12 tasks
            // give excess 7, which is more than 5, so the 5 heaviest are copied in descending
            // order. A maximum of 0 or less leads to the second case and returns an empty list.
            // The two cases exclude each other, and both sort the caller's list in place.
            int excessTaskNum = (taskBeans.size() - showTaskNum);    //超过可显示个数的数量

            // 任务数在最大显示个数和2倍之间，移除权重最小的多余任务
            if (excessTaskNum <= showTaskNum) {
                // 按权重升序排序
                Collections.sort(taskBeans, new TaskWeightAscComparator());

                // 从头部移除权重最小的多余任务
                int count = taskBeans.size();
                // position counts removals, so exactly excessTaskNum items are taken off the head.
                int position = 0;
                for (int i = 0; i < count; i++) {
                    position = position + 1;
                    if (position > excessTaskNum) {
                        break;
                    }
                    // The list shifts left after each removal, so the next lightest task is always
                    // at index 0.
                    taskBeans.remove(0);
                }

                result = taskBeans;
            }

            // 任务数超过最大显示个数的两倍，返回权重最大的前N个
            if (excessTaskNum > showTaskNum) {
                // 按权重降序排序
                Collections.sort(taskBeans, new TaskWeightDescComparator());

                // 取权重最大的前 showTaskNum 个
                for (int j = 0; j < taskBeans.size(); j++) {
                    // The loop visits every index but copies only the first showTaskNum, which are
                    // the heaviest after the descending sort.
                    if (j < showTaskNum) {
                        result.add(taskBeans.get(j));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    //=================================================================================== 其他任务相关方法 end

    //=================================================================================== Delay时间相关 start
    /**
     * 检查延迟时间是否到达
     *
     * 功能说明：
     *  1. 与配置的时间间隔(AppConfig.delayTime)比较
     *  2. 时间间隔小于0时重置起始时间
     *  3. 返回true表示可以显示，false表示不显示
     *
     * @return 是否到达延迟时间
     */
    public boolean isDelayArrived() {
        boolean isArrival = false;

        try {
            long currentTime = System.currentTimeMillis();
            // A static millisecond baseline shared by all callers. A first call at 0 or below
            // records the current time and returns false.
            long lastDelayTime = AppConfig.lastDelayTime;

            // 第一次进入，lastDelayTime == 0，记录当前时间
            if (lastDelayTime <= 0) {
                AppConfig.lastDelayTime = currentTime;
            }
            // 如果时间间隔大于等于配置的时间
            else {
                // Milliseconds become whole seconds. A baseline 90,500 ms old gives 90, which
                // arrives if delayTime is 90 or less.
                long intervalTime = (currentTime - lastDelayTime) / 1000;

                if (intervalTime >= AppConfig.delayTime) {
                    // The baseline is not moved on arrival, so later calls keep returning true
                    // here.
                    isArrival = true;
                }
                // 如果间隔时间小于0，说明用户修改了时间
                else if (intervalTime < 0) {
                    // A negative interval (clock set back) restarts the wait from now.
                    AppConfig.lastDelayTime = currentTime;
                    AdLogger.info(logTag + " reset time");
                } else {
                    // Between 0 and delayTime minus one second, the call returns false and leaves
                    // the baseline as it is.
                    AdLogger.info(logTag + " Not arrival delay time, so not to show task! intervalTime:"
                            + intervalTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isArrival;
    }
    //=================================================================================== Delay时间相关 end
}
