/*
 * Adapts NetCallback to TaskLoadListener, forwarding each failure or response together with the
 * task and branch captured at construction so the listener knows which load finished.
 */
package app.task;

import java.io.IOException;

public class TaskCallback implements NetCallback {

    private TaskBean task;
    private TaskBranch branch;
    private TaskLoadListener handler;

    public TaskCallback(TaskBean task,TaskBranch branch, TaskLoadListener handler) {
        this.task = task;
        this.branch = branch;
        this.handler = handler;
    }

    @Override
    public void onFailure(HttpRequest request, IOException e) {
        handler.onLoadFailed(request, e,task,branch);
    }

    @Override
    public void onResponse(HttpResponse response) {
        handler.onLoadSuccess(response,task,branch);
    }

}
