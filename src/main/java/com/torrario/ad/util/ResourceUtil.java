package com.torrario.ad.util;

import android.content.Context;
import android.text.TextUtils;

import com.torrario.ad.json.OpInfo;
import com.torrario.ad.json.op.App;
import com.torrario.ad.json.op.Interstitial;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The cache of op material (creatives, icons): a file per URL in sCacheDir, downloaded in the
 * background.
 */
public abstract class ResourceUtil {
	private static final String TAG = "ResourceUtil";
	public static String sCacheDir;
	private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

	public static void initCacheDir(Context context) {
		sCacheDir = context.getCacheDir().getAbsolutePath();
	}

	/**
	 * The file is named after the last part of the URL, so a creative is found whatever host
	 * served it.
	 */
	public static String getLocalPath(String url) {
		return sCacheDir + "/" + url.substring(url.lastIndexOf('/') + 1);
	}

	public static void initOpMaterial(Context context, OpInfo info) {
		if (info.interstitial != null && info.interstitial.apps != null) {
			for (Interstitial.Content content : info.interstitial.apps) {
				cacheResourceInThread(content.getCreative().portrait);
				cacheResourceInThread(content.getCreative().landscape);
			}
		}
		if (info.more != null) {
			for (App app : info.more) {
				cacheResourceInThread(app.getIcon());
			}
		}
	}

	public static void cacheResourceInThread(String url) {
		cacheResourceInThread(url, false);
	}

	/**
	 * Downloads url into its local file unless that file exists; force downloads it again.
	 */
	public static void cacheResourceInThread(final String url, final boolean force) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		sExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				File file = new File(getLocalPath(url));
				if (file.exists() && !force) {
					return;
				}
				try {
					HttpRequest request = HttpRequest.get(url);
					if (request.ok()) {
						File tmp = new File(file.getPath() + ".tmp");
						request.receive(tmp);
						tmp.renameTo(file);
						LogUtil.i(TAG, "cached " + url);
					} else {
						LogUtil.i(TAG, "cache " + url + " failed: " + request.code());
					}
				} catch (HttpRequest.HttpRequestException e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
		});
	}

	/**
	 * Hides a pref key: a one-way hash (MD5, in hex).
	 */
	public static String enodeText(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			return text;
		}
	}
}
