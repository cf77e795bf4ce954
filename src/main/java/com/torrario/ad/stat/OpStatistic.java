/*
 * Sends one statistics event per onStat call as a form POST to the op_stat URL held in
 * UmengParamUtils.sOpFile, and does nothing when that URL is empty. The four event fields are put
 * into a map on the caller's thread. The network request runs on a shared pool, so the caller
 * never waits for it, and its outcome is only logged.
 */
package com.torrario.ad.stat;

import android.text.TextUtils;

import com.torrario.ad.util.LogUtil;
import com.torrario.ad.util.UmengParamUtils;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OpStatistic implements Statistic {
	private static final String TAG = "OpStatistic";
	/**
	 * Static, so every instance shares it; at most three uploads run at once and further ones
	 * queue.
	 */
	private static ExecutorService sExecutorService = Executors.newFixedThreadPool(3);

	public OpStatistic() {
	}

	@Override
	public void onStat(int marketId, String action, String id, String fromId) {
		if (TextUtils.isEmpty(UmengParamUtils.sOpFile.op_stat)) {
			return;
		}

		final Map<String, String> data = new HashMap<String, String>();
		data.put("marketId", String.valueOf(marketId));
		data.put("action", action);
		data.put("id", id);
		data.put("fromId", fromId);
        sExecutorService.submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					// ok() is true only for an HTTP 200 response; any other status is logged as a
					// failure.
					boolean successful = HttpRequest.post(UmengParamUtils.sOpFile.op_stat).form(data).ok();
					if (!successful) {
						LogUtil.i(TAG, "upload stat data failed!");
					} else {
						LogUtil.i(TAG, "upload stat data successful!");
					}
				} catch (HttpRequest.HttpRequestException e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
		});
	}
}
