/*
 * Downloads remote detail templates for task branches and keeps a shared list of template names in
 * flight, so the same template is not fetched twice at once. downloadTemplate resolves the URL,
 * registers the branch's detail_templet name and starts an HttpClient request. Its result returns
 * through TemplateDownCallback to onDownloadSuccess or onDownloadFailure, and both unregister the
 * name. On success the zip is saved; for a default task the previous default template is deleted,
 * the template info rotated and the tasks reloaded. The zip is then unzipped, and deleted once
 * unzipping succeeds.
 */
package app.task;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskDownManager {

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static TaskDownManager instance = new TaskDownManager();
	private String tag = "TaskDownManager";
	/**
	 * Names currently downloading; created on the first addDownloading call and shared by all
	 * instances.
	 */
	private static CopyOnWriteArrayList<String> downloadingTemplates;

	public static TaskDownManager getInstance() {
		return instance;
	}

	/**
	 * 下载远程模版
	 * 
	 * @param bean
	 * @param taskBranch
	 */
	public void downloadTemplate(TaskBean bean, TaskBranch taskBranch) {
		try {
			String templateUrl = TaskTemplateManager.getInstance()
					.getTemplateUrl(taskBranch);
			if (TextUtils.isEmpty(templateUrl)) {
				Logger.debug(tag + " templateUrl is null");
				return;
			}
			// The key is the branch's detail_templet, not the URL, and both callbacks remove that
			// same key.
			if (addDownloading(taskBranch.getDetail_templet())) {
				Logger.debug(tag + " " + templateUrl
						+ " is downing , so don't down again");
				return;
			}
			HttpRequest request = new HttpRequest(templateUrl);
			TaskCallback callback = new TaskCallback(bean, taskBranch,
					new TemplateDownCallback(this));
			HttpClient.execute(request, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(tag + " downTemplate is error:" + e.getMessage());
		}
	}

	final void onDownloadSuccess(HttpResponse response, TaskBean bean,
			TaskBranch taskBranch) {
		try {
			boolean isDefaultTask = bean.isDefaultTask();
			String templateName = TaskTemplateManager.getInstance()
					.getTemplateName(taskBranch);
			Logger.debug(tag + " down template:" + templateName + " success");
			File zipTemplateFile = TaskTemplateManager.getInstance()
					.saveZipTemplate(response, taskBranch);
			// Only a default task with a saved zip replaces the old default template named in
			// prefs and reloads the task pool.
			if (isDefaultTask && zipTemplateFile != null) {
				String oldTemplateName = CacheStore.prefs
						.getString("oldTemplateName");
				TaskTemplateManager.getInstance().deleteDefaultTemplate(
						oldTemplateName);
				TaskTemplateManager.getInstance().rotateTemplateInfo();
				TaskPool.loadNewTasks();
			}
			// Done: a later update of the same template may download it again.
			removeDownloading(taskBranch.getDetail_templet());
			boolean unzipTemplate = TaskTemplateManager.getInstance()
					.unZipTemplate(zipTemplateFile);
			if (unzipTemplate) {
				TaskTemplateManager.getInstance().deleteZipTemplate(taskBranch);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void onDownloadFailure(HttpRequest request, IOException e,
			TaskBean bean, TaskBranch taskBranch) {
		try {
			removeDownloading(taskBranch.getDetail_templet());
			Logger.error(tag + " down template:" + taskBranch.getDetail_templet()
					+ " failure, url:" + request.url + " msg:" + e.getMessage());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void removeDownloading(String templateName) {
		try {
			// Nothing to remove before the first addDownloading call has created the list.
			if (downloadingTemplates != null) {
				if (templateName.contains(templateName)) {
					downloadingTemplates.remove(templateName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True if templateName is already listed; otherwise adds it and returns false. Returns false
	 * if an exception occurs.
	 */
	private boolean addDownloading(String templateName) {
		boolean isInDownloading = false;
		try {
			if (downloadingTemplates == null) {
				downloadingTemplates = new CopyOnWriteArrayList<String>();
			}
			if (downloadingTemplates.contains(templateName)) {
				isInDownloading = true;
			} else {
				downloadingTemplates.add(templateName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInDownloading;
	}
}
