package app.task;

import com.torrario.sdk.task.service.TaskCheckService;

/**
 * Body of TaskCheckService's check thread: runs the service's check loop.
 */
public class CheckLoopRunnable implements Runnable {

    final TaskCheckService service;

    public CheckLoopRunnable(TaskCheckService service) {
        this.service = service;
    }

    @Override
    public void run() {
        TaskCheckService.runCheckTasksLoop(service);
    }
}
