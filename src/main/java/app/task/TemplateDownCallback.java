/*
 * Forwards the HTTP load result of a template download to TaskDownManager: success goes to
 * onDownloadSuccess, failure to onDownloadFailure, with the task bean and branch passed through
 * unchanged.
 */
package app.task;

import java.io.IOException;

class TemplateDownCallback implements TaskLoadListener {

	final TaskDownManager owner;

	TemplateDownCallback(TaskDownManager owner) {
		this.owner = owner;
	}

	@Override
	public void onLoadSuccess(HttpResponse response, TaskBean bean,
			TaskBranch taskBranch) {
		owner.onDownloadSuccess(response, bean, taskBranch);
	}

	@Override
	public void onLoadFailed(HttpRequest request, IOException e, TaskBean bean,
			TaskBranch taskBranch) {
		owner.onDownloadFailure(request, e, bean, taskBranch);
	}
}
