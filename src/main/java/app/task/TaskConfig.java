package app.task;

/**
 * Task configuration constants.
 */
public class TaskConfig {

    /**
     * Names of the persona maps (PersonaManager.buildPersonaMap).
     */
    public static class AppConfig {
        public static final String TAG_TASK = "task";
        public static final String TAG_PUSH = "push";
        public static final String TAG_DETAIL = "detail";
        public static final String TAG_BLACK = "black";
    }
}
