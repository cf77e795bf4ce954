/*
 * Starts the target of a task: an app by its launch intent, a URI inside a given package, a URI
 * through a package's launcher activity, the in-app WebActivity, or a browser picked from a list
 * with the system default as fallback. openBrowser tries openAppWithUri for each listed browser
 * and otherwise goes to openSystemBrowser, which uses openAppByLauncher. Every opener except
 * openWebView calls resetTaskId, which clears the shared WebActivity.taskId for single-show tasks.
 */
package app.task;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.torrario.sdk.task.ui.WebActivity;

import java.util.List;

public class TaskActionManager {

	private String tag = "TaskActionManager";

	public void openApp(Activity activity, TaskBean bean, String pkgName) {
		Logger.debug(tag + " Open app pkgName:" + pkgName);
		PackageManager pm = activity.getPackageManager();
		Intent i = pm.getLaunchIntentForPackage(pkgName);
		// Not guarded, so a failed start reaches the caller and resetTaskId is skipped.
		activity.startActivity(i);
		resetTaskId(bean);
	}

	public void openAppWithUri(Activity activity, TaskBean bean, Uri uri,
			String pkgName) {
		Logger.debug(tag + " Open app pkgName:" + pkgName + " uri:" + uri);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// setPackage limits resolution to that package. If the package has no matching activity
		// the start throws, and openBrowser catches that to fall back to the system browser.
		intent.setPackage(pkgName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		resetTaskId(bean);
	}

	public void openAppByLauncher(Activity activity, TaskBean bean, Uri uri,
			String pkgName) {
		Logger.debug(tag + " Open app pkgName:" + pkgName + " uri:" + uri);
		try {
			PackageManager packageManager = activity.getPackageManager();
			PackageInfo pi = packageManager.getPackageInfo(pkgName, 0);
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pi.packageName);
			// Lists the package's launcher activities; the first non-null entry receives the URI
			// through an explicit component. If none are found nothing starts, yet resetTaskId
			// still runs.
			List<ResolveInfo> apps = packageManager.queryIntentActivities(
					resolveIntent, 0);
			if (apps != null && apps.size() > 0) {
				for (ResolveInfo ri : apps) {
					if (ri != null) {
						String packageName = ri.activityInfo.packageName;
						String className = ri.activityInfo.name;
						Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
						viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ComponentName cn = new ComponentName(packageName,
								className);
						viewIntent.setComponent(cn);
						activity.startActivity(viewIntent);
						break;
					}
				}
			}
			resetTaskId(bean);
		} catch (Throwable tr) {
			// rethrow itself throws; the outer throw only tells the compiler this path ends. A
			// package that is not installed makes getPackageInfo throw here, and openSystemBrowser
			// turns that into an empty name.
			throw rethrow(tr);
		}
	}

	/**
	 * Returns "" for an empty URL without starting anything, otherwise the host app's package
	 * name. The adTypeKey extra is added only when called from a WebActivity, carrying its adType
	 * on. This path does not reset the task id.
	 */
	public String openWebView(Activity activity, String adUrl, TaskBean bean) {
		String adType = "";
		String hostPkg = "";
		if (TextUtils.isEmpty(adUrl)) {
			return hostPkg;
		}
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("adUrl", adUrl);
		intent.putExtra("id", bean.getId());
		if (activity instanceof WebActivity) {
			adType = ((WebActivity) activity).adType;
			intent.putExtra("adTypeKey", adType);
		}
		Logger.debug(tag + " adType:" + adType + " Open webView link:" + adUrl);
		TaskContent content = bean.getTaskContentBean();
		intent.putExtra("enterType", WebActivity.enterType);
		intent.putExtra("singleTaskType",
				content.getTasktype());
		activity.startActivity(intent);
		hostPkg = activity.getPackageName();
		TaskStatistics.trackOpenWebUrl(bean);
		return hostPkg;
	}

	public String openBrowser(Activity activity, TaskBean bean, Uri uri,
			String browsers) {
		String browserName = "";
		try {
			List<String> browserList = AppUtils.getBrowsers(browsers);
			boolean hasBrowser = false;
			if (browserList != null && browserList.size() > 0) {
				// The first installed browser in list order wins: for list [x, y] with only y
				// installed, y is opened and returned.
				for (String pkgName : browserList) {
					if (AppUtils.isPackageInstalled(activity, pkgName)) {
						Logger.debug(tag + " Open browser " + pkgName);
						openAppWithUri(activity, bean, uri, pkgName);
						TaskStatistics.trackOpenBrowser(bean);
						hasBrowser = true;
						browserName = pkgName;
						resetTaskId(bean);
						break;
					}
				}
			}
			if (!hasBrowser) {
				browserName = openSystemBrowser(activity, bean, uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
			browserName = openSystemBrowser(activity, bean, uri);
		}
		return browserName;
	}

	private String openSystemBrowser(Activity activity, TaskBean bean, Uri uri) {
		String defaultBrowser;
		try {
			defaultBrowser = AppUtils.getDefaultBrowser(activity);
			Logger.debug(tag + " Open system browser " + defaultBrowser);
			// Any failure in the lookup or the launch returns "". Tracking runs in a separate try,
			// so its failure cannot undo a launch that already happened.
			openAppByLauncher(activity, bean, uri, defaultBrowser);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		try {
			TaskStatistics.trackOpenSystemBrowser(bean);
			resetTaskId(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultBrowser;
	}

	/**
	 * A null bean, or one that is not single-show, leaves WebActivity.taskId as it is.
	 */
	public void resetTaskId(TaskBean bean) {
		if (bean != null) {
			if (bean.isSingleShow()) {
				Logger.debug(tag + " reset taskId is null, taskId:"
						+ bean.getId() + " webActivity taskId:"
						+ WebActivity.taskId);
				WebActivity.taskId = null;
			}
		}
	}

	// Passes a checked exception on without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
