package com.torrario.ad.push;

/**
 * the re-engagement notification: the activity it opens, its icon and texts
 */
public class PushItem {
    public String cls;
    public int iconId;
    public String title;
    public String text;
}
