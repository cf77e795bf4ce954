/*
 * Orders tasks by weight, smallest first. limitTaskCount uses it to put the lightest tasks at the
 * head for removal.
 */
package app.task;

import java.util.Comparator;

//权重排序（从小到大）
class TaskWeightAscComparator implements Comparator {
    @Override
    public int compare(Object object, Object object1) {
        return compareWeightAsc((TaskBean)object, (TaskBean)object1);
    }

    public int compareWeightAsc(TaskBean o1, TaskBean o2) {
        return o1.getWeight().compareTo(o2.getWeight());
    }
}
