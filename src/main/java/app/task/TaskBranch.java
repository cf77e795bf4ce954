/*
 * Holds the settings of one task stage as plain serializable fields, and these settings are never
 * computed. The snake_case field names are kept as written, so they can match the keys of the task
 * data. Only the index, template, experience time, download flag and reward fields can be changed
 * after the branch is built. The start time, the copy, the image and the show and verification
 * flags can only be read.
 */
package app.task;

import java.io.Serializable;

/**
 * One branch (stage) of a task: its detail page, experience time, start delay and rewards.
 */
public class TaskBranch implements Serializable {
    /**
     * The version is fixed so that Java serialization does not derive one from the class shape.
     * Without it, adding a field would make earlier serialized branches unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * There are exactly three positions a branch can hold within its task.
     */
    public enum BranchIndex {
        INDEX1, INDEX2, INDEX3
    }

    /**
     * A branch built without an index counts as the first one.
     */
    private BranchIndex index = BranchIndex.INDEX1;
    private String detail_copy;
    private String detail_describe_img;
    private String detail_templet;
    /** Seconds the user must spend in the task before it counts as done. */
    private long exprienceTime;
    /** Seconds after the previous branch closed before this branch starts. */
    private long startTime;
    private boolean downTemplate;
    private boolean showDetail;
    private boolean showRule;
    private boolean verificationByApp;
    private String rewards_icon;
    /**
     * This field starts at 1, while the other numbers here start at 0, so a branch that never sets
     * a rate keeps a rate of one.
     */
    private float rewards_rate = 1;
    private int rewards_count;
    private String rewards_name;

    public BranchIndex getIndex() {
        return index;
    }

    public void setIndex(BranchIndex index) {
        this.index = index;
    }

    public String getDetail_copy() {
        return detail_copy;
    }

    public String getDetail_describe_img() {
        return detail_describe_img;
    }

    public String getDetail_templet() {
        return detail_templet;
    }

    public void setDetail_templet(String detail_templet) {
        this.detail_templet = detail_templet;
    }

    public long getExprienceTime() {
        return exprienceTime;
    }

    public void setExprienceTime(long exprienceTime) {
        this.exprienceTime = exprienceTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isDownTemplate() {
        return downTemplate;
    }

    public void setDownTemplate(boolean downTemplate) {
        this.downTemplate = downTemplate;
    }

    public boolean isShowDetail() {
        return showDetail;
    }

    public boolean isShowRule() {
        return showRule;
    }

    public boolean isVerificationByApp() {
        return verificationByApp;
    }

    public String getRewards_icon() {
        return rewards_icon;
    }

    public void setRewards_icon(String rewards_icon) {
        this.rewards_icon = rewards_icon;
    }

    public float getRewards_rate() {
        return rewards_rate;
    }

    public void setRewards_rate(float rewards_rate) {
        this.rewards_rate = rewards_rate;
    }

    public int getRewards_count() {
        return rewards_count;
    }

    public void setRewards_count(int rewards_count) {
        this.rewards_count = rewards_count;
    }

    public String getRewards_name() {
        return rewards_name;
    }

    public void setRewards_name(String rewards_name) {
        this.rewards_name = rewards_name;
    }
}
