/*
 * Holds a label and four string-keyed count maps for category, age, tag and keyword. The setters
 * store the given maps by reference and the getters return them as they are, so callers share and
 * can mutate the same maps. Each field stays null until set.
 */
package app.task;

import java.util.Map;

public class TaskCounters {
    private String label;
    private Map<String, Integer> categoryCounts;
    private Map<String, Integer> ageCounts;
    private Map<String, Integer> tagCounts;
    private Map<String, Integer> keyWordCounts;

    public void setLabel(String label){
        this.label = label;
    }

    public Map<String, Integer> getCategoryCounts() {
        return categoryCounts;
    }

    public void setCategoryCounts(Map<String, Integer> categoryCounts) {
        this.categoryCounts = categoryCounts;
    }

    public Map<String, Integer> getAgeCounts() {
        return ageCounts;
    }

    public void setAgeCounts(Map<String, Integer> ageCounts) {
        this.ageCounts = ageCounts;
    }

    public Map<String, Integer> getTagCounts() {
        return tagCounts;
    }

    public void setTagCounts(Map<String, Integer> tagCounts) {
        this.tagCounts = tagCounts;
    }

    public Map<String, Integer> getKeyWordCounts() {
        return keyWordCounts;
    }

    public void setKeyWordCounts(Map<String, Integer> keyWordCounts) {
        this.keyWordCounts = keyWordCounts;
    }

}
