package app.task;

/**
 * The user's persona as the SDK knows it: comma lists of the tags of the tasks skipped, finished
 * and completed, which TaskPersonaFilter counts.
 */
public class SdkConfig {
    public static String SKIP_TASK_LIST = "";
    public static String FINISH_TASK_LIST = "";
    public static String COMPLETED_TASK_LIST = "";
    public static String PERSONA_LABEL = "";
}
