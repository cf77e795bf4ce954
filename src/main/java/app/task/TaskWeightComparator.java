/*
 * Orders task beans by descending weight by comparing the second bean's weight with the first's,
 * so for weights 3 and 7, 7 sorts first.
 */
package app.task;

import java.util.Comparator;

/**
 * 任务Bean权重比较器，比较任务的权重
 */

final class TaskWeightComparator implements Comparator {
    @Override
    public int compare(Object object1, Object object2) {
        return this.compareWeight((TaskBean) object1, (TaskBean) object2);
    }

    public int compareWeight(TaskBean bean1, TaskBean bean2) {
        return bean2.getWeight().compareTo(bean1.getWeight());
    }
}
