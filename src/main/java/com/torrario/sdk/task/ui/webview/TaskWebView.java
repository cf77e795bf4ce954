package com.torrario.sdk.task.ui.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The task pages' WebView: JavaScript and file access on, links stay inside it.
 */
public class TaskWebView extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public TaskWebView(Context context) {
		super(context);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		setWebViewClient(new WebViewClient());
	}
}
