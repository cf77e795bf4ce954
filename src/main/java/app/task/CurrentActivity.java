package app.task;

import android.app.Activity;

/**
 * The activity in front, kept current by BaseApplication (both names hold the same activity).
 */
public class CurrentActivity {
    public static Activity activity;
    public static Activity current;
}
