package app.task;

/**
 * The host's reward callback (held by TaskAgent.rewardsListener). It hears each completed task's
 * reward once, with the same values the host gives TaskAgent.setRewards.
 */
public interface RewardsListener {

    void onRewards(String taskId, String rewardsName, String rewardsIcon, int rewardsCount, float rewardsRate);
}
