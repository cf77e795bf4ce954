/*
 * Names of the entry points from which the task UI is opened, passed as enterType;
 * TaskAgent.showTaskList converts them to codes through TaskStatistics.
 */
package com.torrario.sdk.task;

public class TaskEnterType {

    //进入任务入口
    public final static String UN_KNOW = "un_know";
    public final static String GAME_START = "gamestart";
    public final static String GAME_OVER = "gameover";
    public final static String SHOP = "shop";
    public final static String OFFER = "offer";
    public final static String ICON = "icon";
    public final static String MORE = "more";
    public final static String ONE_TASK = "oneTask";
}
