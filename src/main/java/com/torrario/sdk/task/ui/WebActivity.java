package com.torrario.sdk.task.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torrario.sdk.base.utils.jsbridge.JsBridge;
import com.torrario.sdk.task.jsmodule.OfferModule;
import com.torrario.sdk.task.ui.webview.TaskWebView;

import app.task.AppUtils;
import app.task.Logger;

/**
 * The task screen. Without "adUrl" it shows the task list page of the unzipped default template
 * for the type in "adTypeKey" (and opens the task "id" on it, if given); with it, that one task's
 * web page ("id", "singleTaskType"). The page reaches OfferModule through the JS bridge.
 */
public class WebActivity extends Activity {

	private static final String TAG = "Task_WebActivity";
	/** Task whose page is open (extra "id"); cleared once a single-show task has started. */
	public static String taskId;
	/** Enter type code of the screen (extra "enterType"), handed on to pages opened from it. */
	public static String enterType;
	public String adType;
	/** Set by the page once it shows a rule detail (OfferModule.showRuleDetailCallBack). */
	public boolean isShowRuleDialog;
	public boolean isSingleTask;
	private String adUrl;
	private TaskWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		adType = intent.getStringExtra("adTypeKey");
		enterType = intent.getStringExtra("enterType");
		adUrl = intent.getStringExtra("adUrl");
		taskId = intent.getStringExtra("id");
		isSingleTask = !TextUtils.isEmpty(intent.getStringExtra("singleTaskType"));
		webView = new TaskWebView(this);
		JsBridge bridge = new JsBridge(this);
		bridge.register(new OfferModule());
		webView.addJavascriptInterface(bridge, JsBridge.NAME);
		setContentView(webView);
		String url = isShowDetailTask() ? adUrl : AppUtils.buildPageUrl(null, false);
		Logger.debug(TAG + " adType:" + adType + " enterType:" + enterType + " load:" + url);
		webView.loadUrl(url);
		if (!isShowDetailTask() && !TextUtils.isEmpty(taskId)) {
			// Opened on one task of the list (the task notification): open it as the page would.
			OfferModule.gotoTaskDetial(this, taskId);
		}
	}

	public TaskWebView getWebView() {
		return webView;
	}

	/** True when the screen shows one task's page rather than the list. */
	public boolean isShowDetailTask() {
		return !TextUtils.isEmpty(adUrl);
	}

	public String getEnterType() {
		return enterType;
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
