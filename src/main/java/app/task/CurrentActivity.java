package app.task;

import android.app.Activity;

/**
 * The activity in front, kept current by BaseApplication.
 */
public class CurrentActivity {
    public static Activity current;
}
