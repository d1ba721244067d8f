/*
 * Wraps a task type constant so that a submitted task prints as the constant's name. toString
 * throws NullPointerException if the wrapper was built with null.
 */
package kd.hr.hrptmc.common.model.thread;

/**
 * @Description 提交到线程池的报表任务的类型
 */
public class RptThreadTaskType {

    private final RptThreadTaskTypeEnum taskType;

    public RptThreadTaskType(RptThreadTaskTypeEnum taskType) {
        this.taskType = taskType;
    }

    @Override
    public String toString() {
        return taskType.name();
    }
}
