package app.task;

import java.io.Serializable;

/**
 * A task's targeting (its "tactics" in the offer data), checked by TaskPersonaFilter: a condition,
 * then comma lists matched against the persona counts.
 */
public class TaskTacticsBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String condition;
    private String category;
    private String age;
    private String tags;
    private String exist_tags;
    private String ban_tags;
    private String key_words;

    public String getCondition() {
        return condition;
    }

    public String getCategory() {
        return category;
    }

    public String getAge() {
        return age;
    }

    public String getTags() {
        return tags;
    }

    public String getExist_tags() {
        return exist_tags;
    }

    public String getBan_tags() {
        return ban_tags;
    }

    public String getKey_words() {
        return key_words;
    }
}
