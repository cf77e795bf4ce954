/*
 * Reports how a task branch load ended: success with the response, or failure with the request and
 * its IOException.
 */
package app.task;

import java.io.IOException;

public interface TaskLoadListener {

    void onLoadSuccess(HttpResponse response, TaskBean taskBean, TaskBranch taskBranch);

    void onLoadFailed(HttpRequest request, IOException e, TaskBean taskBean, TaskBranch taskBranch);

}
