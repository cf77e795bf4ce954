package com.torrario.ad.stat;

/**
 * reports an op event (show, click, install) of app id, seen in app fromId
 */
public interface Statistic {
    void onStat(int marketId, String action, String id, String fromId);
}
