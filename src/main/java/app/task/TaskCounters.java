package app.task;

import java.util.Map;

/**
 * Plain holder for four count maps and a label. The maps stay null until set, and each getter
 * returns the same instance that was set, so changes through either side are shared. The label is
 * write-only in this class.
 */
public class TaskCounters {
    private String label;
    private Map<String, Integer> firstCounts;
    private Map<String, Integer> secondCounts;
    private Map<String, Integer> thirdCounts;
    private Map<String, Integer> fourthCounts;

    public void setLabel(String label){
        this.label = label;
    }

    public Map<String, Integer> getFirstCounts() {
        return firstCounts;
    }

    public void setFirstCounts(Map<String, Integer> firstCounts) {
        this.firstCounts = firstCounts;
    }

    public Map<String, Integer> getSecondCounts() {
        return secondCounts;
    }

    public void setSecondCounts(Map<String, Integer> secondCounts) {
        this.secondCounts = secondCounts;
    }

    public Map<String, Integer> getThirdCounts() {
        return thirdCounts;
    }

    public void setThirdCounts(Map<String, Integer> thirdCounts) {
        this.thirdCounts = thirdCounts;
    }

    public Map<String, Integer> getFourthCounts() {
        return fourthCounts;
    }

    public void setFourthCounts(Map<String, Integer> fourthCounts) {
        this.fourthCounts = fourthCounts;
    }

}
