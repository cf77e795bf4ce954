package app.task;

/**
 * A/B switches. abBranch names the test branch the user is in (none by default); the task list
 * head image of a branch carries its name.
 */
public class AdSwitch {
    public static String abBranch;
}
