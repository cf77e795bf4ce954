/*
 * Holds one offer task: fields the server sends, plus local state the engine changes as the task
 * runs. The two @SerializedName fields take the JSON keys "content" and "tactics". The state
 * setter stamps the close and save times. The current branch type picks one TaskBranch from the
 * content's branch list by position. getTaskJson merges the kept server JSON text with these
 * fields and the host's reward settings. The whole object, JSON text included, is Java-serialized
 * into CacheStore.
 */
package app.task;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * One offer task as the offer server sends it, with its local state. Stored as an object in the
 * task store, so it stays Serializable; the server's JSON is kept as text for the task pages.
 */
public class TaskBean implements Serializable {
    /**
     * Serialization checks this value when a stored task is read back; if it no longer matches,
     * CacheStore.get logs the failure and returns null, so the saved tasks are lost.
     */
    private static final long serialVersionUID = 1L;

    public enum TaskState {
        ACTIVITY, INACTIVITY, RUNNING, COMPLETED, CLOSE
    }

    /**
     * Order matters: branches are matched to TaskBranch.BranchIndex by ordinal, so BRANCH2 selects
     * the branch whose index sits second in BranchIndex.
     */
    public enum BranchType {
        BRANCH1, BRANCH2, BRANCH3
    }

    private String id;
    private String name;
    private Integer weight = 0;
    private int version;
    private String expireTime;
    private boolean topTask;
    private TaskState taskState = TaskState.INACTIVITY;
    private BranchType nowTaskBranch = BranchType.BRANCH1;
    @SerializedName("content")
    private TaskContent taskContentBean;
    @SerializedName("tactics")
    private TaskTacticsBean taskTacticsBean;
    private int reliveTimes;
    private int reLiveCount;
    /** Seconds after close before a task on its last branch may be revived. */
    private int reliveInterval;
    /** Milliseconds, stamped when the task closes. */
    private long taskCloseTime;
    /** Milliseconds: the server's edit time, then the time of the last local state change. */
    private long taskSaveTime;
    /** Seconds, set when the task's check starts. */
    private long taskStartTime;
    private String enterType;
    private boolean singleShow;
    private String realBrowser;
    private boolean defaultTask;
    private String taskJson;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public Integer getWeight() {
        return weight;
    }

    public int getVersion() {
        return version;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public boolean isTopTask() {
        return topTask;
    }

    public TaskState getTaskState() {
        return taskState;
    }

    public void setTaskState(TaskState taskState) {
        // The close time is stamped only on a move into CLOSE. Setting CLOSE again keeps the first
        // stamp, so the relive interval counts from the original close.
        if (TaskState.CLOSE.equals(taskState) && !TaskState.CLOSE.equals(this.taskState)) {
            taskCloseTime = System.currentTimeMillis();
        }
        this.taskState = taskState;
        // The save time is stamped on every call, even when the state is unchanged. This replaces
        // the server's edit time.
        taskSaveTime = System.currentTimeMillis();
    }

    public BranchType getNowTaskBranch() {
        return nowTaskBranch;
    }

    public void setNowTaskBranch(BranchType nowTaskBranch) {
        this.nowTaskBranch = nowTaskBranch;
    }

    /**
     * The type of the highest branch the task has.
     */
    public BranchType getLastBranch() {
        // Starts at BRANCH1, so a task with no content, no branches or only null indexes reports
        // BRANCH1. A branch at BranchIndex position 2 raises it to BRANCH3.
        BranchType last = BranchType.BRANCH1;
        List<TaskBranch> branches = taskContentBean != null ? taskContentBean.getTaskBranchBeans() : null;
        if (branches != null) {
            for (TaskBranch branch : branches) {
                if (branch != null && branch.getIndex() != null && branch.getIndex().ordinal() > last.ordinal()) {
                    last = BranchType.values()[branch.getIndex().ordinal()];
                }
            }
        }
        return last;
    }

    public TaskBranch getCurTaskBranch() {
        // Converts by ordinal. For example, BRANCH2 looks up BranchIndex.values()[1]. The result
        // is null when no branch carries that index.
        return nowTaskBranch == null ? null : getTaskBranch(TaskBranch.BranchIndex.values()[nowTaskBranch.ordinal()]);
    }

    public TaskBranch getTaskBranch(TaskBranch.BranchIndex index) {
        List<TaskBranch> branches = taskContentBean != null ? taskContentBean.getTaskBranchBeans() : null;
        if (branches != null) {
            for (TaskBranch branch : branches) {
                // Returns the first branch with a matching index. Null entries and branches
                // without an index are skipped.
                if (branch != null && index.equals(branch.getIndex())) {
                    return branch;
                }
            }
        }
        return null;
    }

    public TaskContent getTaskContentBean() {
        return taskContentBean;
    }

    public void setTaskContentBean(TaskContent taskContentBean) {
        this.taskContentBean = taskContentBean;
    }

    public TaskTacticsBean getTaskTacticsBean() {
        return taskTacticsBean;
    }

    public int getReliveTimes() {
        return reliveTimes;
    }

    public int getReLiveCount() {
        return reLiveCount;
    }

    public void setReLiveCount(int reLiveCount) {
        this.reLiveCount = reLiveCount;
    }

    public int getReliveInterval() {
        return reliveInterval;
    }

    public long getTaskCloseTime() {
        return taskCloseTime;
    }

    public void setTaskCloseTime(long taskCloseTime) {
        this.taskCloseTime = taskCloseTime;
    }

    public long getTaskSaveTime() {
        return taskSaveTime;
    }

    public long getTaskStartTime() {
        return taskStartTime;
    }

    public void setTaskStartTime(long taskStartTime) {
        this.taskStartTime = taskStartTime;
    }

    public String getEnterType() {
        return enterType;
    }

    public void setEnterType(String enterType) {
        this.enterType = enterType;
    }

    public boolean isSingleShow() {
        return singleShow;
    }

    public void setSingleShow(boolean singleShow) {
        this.singleShow = singleShow;
    }

    public String getRealBrowser() {
        return realBrowser;
    }

    public void setRealBrowser(String realBrowser) {
        this.realBrowser = realBrowser;
    }

    public boolean isDefaultTask() {
        return defaultTask;
    }

    public void setDefaultTask(boolean defaultTask) {
        this.defaultTask = defaultTask;
    }

    void setTaskJson(String taskJson) {
        this.taskJson = taskJson;
    }

    /**
     * The local path a share image of this task is cached under, or "" without an image.
     */
    public String getShareImgUrl(String imgUrl) {
        return AppUtils.getLocalPath(imgUrl);
    }

    /**
     * The task for the task pages: the server's JSON with the content's texts, the local state
     * and the current branch's rewards (in coins, unless the host hides them).
     */
    public JSONObject getTaskJson() {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(taskJson)) {
                // The server's fields are parsed first, so the local values put after this
                // overwrite any same-named server keys. If the text can't be parsed, the catch
                // returns an empty object with none of the local fields.
                json = new JSONObject(taskJson);
            }
            json.put("id", id);
            json.put("name", name);
            json.put("state", String.valueOf(taskState));
            json.put("branch", String.valueOf(nowTaskBranch));
            if (taskContentBean != null) {
                json.put("title", taskContentBean.getTitle());
                json.put("sdesc", taskContentBean.getSdesc());
                json.put("icon", taskContentBean.getIcon());
                json.put("tasktype", taskContentBean.getTasktype());
            }
            TaskBranch branch = getCurTaskBranch();
            if (branch != null) {
                // A positive branch count wins; otherwise the host's count is used. For example, a
                // branch count of 0 with a host rewardsCount of 5 gives 5. The icon falls back to
                // the host's icon the same way when the branch's is empty.
                int count = branch.getRewards_count() > 0 ? branch.getRewards_count() : AppConfig.rewardsCount;
                json.put("rewards_name", branch.getRewards_name());
                json.put("rewards_icon", TextUtils.isEmpty(branch.getRewards_icon()) ? AppConfig.rewardsIcon : branch.getRewards_icon());
                json.put("rewards_count", count);
                json.put("detail_copy", branch.getDetail_copy());
                if (AppConfig.offerShowCoins) {
                    // With count 5 and coinCurrency 1.5, coins is 7.5. Both coin keys are left out
                    // when the host hides coins.
                    json.put("coins", count * AppConfig.coinCurrency);
                    json.put("coinUnit", AppConfig.coinUnit);
                }
            }
        } catch (Exception e) {
            // Keys put before the failure stay in the returned object.
            e.printStackTrace();
        }
        return json;
    }
}
