/*
 * Orders tasks by weight, largest first, by swapping the compareTo operands. limitTaskCount uses
 * it to keep the heaviest tasks.
 */
package app.task;

import java.util.Comparator;

//权重排序（从大到小）
class TaskWeightDescComparator implements Comparator {
    @Override
    public int compare(Object object, Object object1) {
        return compareWeightDesc((TaskBean)object, (TaskBean)object1);
    }

    public int compareWeightDesc(TaskBean o1, TaskBean o2) {
        return o2.getWeight().compareTo(o1.getWeight());
    }
}
