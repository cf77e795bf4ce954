package com.torrario.ad.adapter;

import com.torrario.ad.AdPlugin;

/**
 * Each network adapter implements this so callers can check, load and show any ad source the same
 * way.
 */
public interface AdInterface {

    /**
     * ad view ready or not
     */
    public boolean isReady();

    /**
     * load ad view
     *
     * @return is need call show
     */
    public boolean load();

    /**
     * show ad view
     */
    public boolean show(AdPlugin.adShowListener listener);
}
