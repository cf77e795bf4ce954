package com.cosplay;

import android.app.Activity;
import android.content.Intent;

import com.torrario.billing.BillingCallback;
import com.torrario.billing.BillingPlugin;
import com.torrario.billing.util.IabHelper;
import com.torrario.billing.util.IabResult;
import com.torrario.billing.util.Inventory;
import com.torrario.billing.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The game's billing on BillingPlugin. Reports "init" with the number of products that have
 * details, and "buy" with the game's product id; resultCode 0 is success.
 */
public class Iap {
	public static Iap inst = new Iap();

	public interface Callback {
		void onCall(String type, int resultCode, String message);
	}

	BillingPlugin plugin;
	Callback callback;
	ArrayList<String> pids = new ArrayList<String>();
	HashMap<String, String> prices = new HashMap<String, String>();

	public void setPids(ArrayList<String> pids) {
		this.pids = pids;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void InitBillData(Activity act, String key) {
		plugin = new BillingPlugin(act, key, new BillingCallback() {
			@Override
			public void onBilling(boolean success, String message) {
				if (!success) {
					callback.onCall("init", 1, "0");
					return;
				}
				plugin.querySkuDetailsAsync(pids, new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult result, Inventory inv) {
						if (result.isFailure()) {
							callback.onCall("init", 1, "0");
							return;
						}
						prices.clear();
						for (String pid : pids) {
							SkuDetails details = inv.getSkuDetails(pid);
							if (details != null) {
								prices.put(pid, details.getPrice());
							}
						}
						callback.onCall("init", 0, "" + prices.size());
					}
				});
			}
		});
	}

	/** pid is the game's product id, echoed back as the message. */
	public void DoBilling(String key, final String pid) {
		plugin.launchPurchaseFlow(key, new BillingCallback() {
			@Override
			public void onBilling(boolean success, String message) {
				callback.onCall("buy", success ? 0 : 1, pid);
			}
		});
	}

	/** The local price read at init, or "" when the product is unknown. */
	public String GetIAPLocalInfo(String key) {
		String price = prices.get(key);
		return price != null ? price : "";
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		plugin.onActivityResult(requestCode, resultCode, data);
	}
}
