/*
 * Sends one statistics event per onStat call as an HTTP form POST to the URL held in
 * UmengParamUtils.sOpFile.op_stat, and does nothing when that URL is empty. Uploads run on a
 * shared pool so the caller does not wait on the network. The result of each upload is only logged
 * and never reported back.
 */
package com.vellano.ad.stat;

import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.vellano.ad.util.LogUtil;
import com.vellano.ad.util.UmengParamUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OpStatistic implements Statistic {
	private static final String TAG = "OpStatistic";
	/**
	 * Shared by all instances. At most three uploads run at once, and further submissions wait in
	 * the pool's queue.
	 */
	private static ExecutorService sExecutorService = Executors.newFixedThreadPool(3);

	@Override
	public void onStat(int marketId, String action, String id, String fromId) {
		if (!TextUtils.isEmpty(UmengParamUtils.sOpFile.op_stat)) {
			final Map<String, String> data = new HashMap<String, String>();
			data.put("marketId", String.valueOf(marketId));
			data.put("action", action);
			data.put("id", id);
			data.put("fromId", fromId);
			sExecutorService.submit(new Runnable() {
				@Override
				public void run() {
					try {
						// The URL is read again here, on the worker thread, rather than captured
						// when the event was queued. ok() is true only for an HTTP 200 response.
						if (!HttpRequest.post(UmengParamUtils.sOpFile.op_stat).form(data)
								.ok())
							LogUtil.i(TAG, "upload stat data failed!");
						else
							LogUtil.i(TAG, "upload stat data successful!");
					} catch (HttpRequest.HttpRequestException e) {
						LogUtil.e(TAG, e.getMessage());
					}
				}
			});
		}
	}

}
