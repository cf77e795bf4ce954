/*
 * Gathers device facts into static fields when load runs. load fills the installed-package set, a
 * SystemInfo snapshot, the tablet and density values, whether the default locale is Locale.PRC,
 * and whether Google Play is installed. Until load runs, isInstalled finds nothing and the flags
 * hold their initial values. The snapshot combines Build constants, telephony identifiers when the
 * device has telephony, the first lines of /proc/version and /proc/cpuinfo, the screen size and
 * runtime memory. updateNewApp adds one package after load without rescanning.
 */
package com.torrario.ad.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.torrario.ad.Constants;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PhoneUtil {
	private static final String TAG = "====PhoneUtil====";
	/**
	 * Used as a set: each key and its value are the same package name.
	 */
	private static Map<String, String> sInstalledAppMap = new HashMap<String, String>();
	public static SystemInfo sSystemInfo;
	public static boolean sIsPad = false;
	/**
	 * 160 is the baseline Android density, kept until load replaces it with the real densityDpi.
	 */
	public static int sPhoneDensity = 160;
	public static boolean sInChinaPRC = false;
	public static boolean sGooglePlayInstalled = false;

	private static String getFormattedCpuInfo() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					"/proc/cpuinfo"), 256);
			try {
				// Only the first line is used, taking the text after its first colon; e.g.
				// "Processor : ARMv7 Processor rev 1 (v7l)" gives "ARMv7 Processor rev 1 (v7l)".
				return reader.readLine().split(":")[1].trim();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "IO Exception when getting kernel version for Device Info screen", e);
		}
		return "Unavailable";
	}

	private static String getFormattedKernelVersion() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					"/proc/version"), 256);
			String rawKernelVersion;
			try {
				rawKernelVersion = reader.readLine();
			} finally {
				reader.close();
			}
			Pattern PROC_VERSION_REGEX = Pattern
					.compile("\\w+\\s+\\w+\\s+([^\\s]+)\\s+\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+\\(.*?(?:\\(.*?\\)).*?\\)\\s+([^\\s]+)\\s+(?:PREEMPT\\s+)?(.+)");
			// Group 1 is the third whitespace-separated token; e.g. "Linux version 3.4.0-perf
			// (builder@host) (gcc version 4.7 (GCC) ) #1 SMP PREEMPT" yields "3.4.0-perf".
			Matcher m = PROC_VERSION_REGEX.matcher(rawKernelVersion);
			if (!m.matches()) {
				Log.e(TAG,
						"Regex did not match on /proc/version: "
								+ rawKernelVersion);
				return "Unavailable";
			} else if (m.groupCount() < 4) {
				Log.e(TAG, "Regex match on /proc/version only returned "
						+ m.groupCount() + " groups");
			} else {
				return m.group(1);
			}
		} catch (IOException e) {
			Log.e(TAG, "IO Exception when getting kernel version for Device Info screen", e);
		}
		return "Unavailable";
	}

	public static boolean isInstalled(String packageName) {
		return sInstalledAppMap.containsKey(packageName);
	}

	private static boolean isPad(Context context) {
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// smallest screen side in dp
		int shortSide = display.getHeight() < display.getWidth() ? display.getHeight() : display.getWidth();
		// The short side is in pixels and dividing by density turns it into dp; e.g. a 1200-pixel
		// side at density 2.0 is 600 dp, which counts as a pad.
		return (int) (shortSide / dm.density) >= 600;
	}

	public static void load(Context context) {
		// Flag 0 asks for no extra package details; only the names are kept.
		for (PackageInfo pi : context.getPackageManager().getInstalledPackages(0)) {
			sInstalledAppMap.put(pi.packageName, pi.packageName);
		}
		sSystemInfo = querySystemInfo(context);
		sIsPad = isPad(context);
		sPhoneDensity = queryPhoneDensity(context);
		// True only when the default locale equals zh_CN exactly; other Chinese locales give
		// false.
		sInChinaPRC = Locale.PRC.equals(Locale.getDefault());
		try {
			// The lookup throws NameNotFoundException when the package is absent, which leaves
			// sGooglePlayInstalled as it was; this code never sets it back to false.
			context.getPackageManager().getPackageInfo(Constants.GOOGLE_MARKET_PKG, 0);
			sGooglePlayInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.i(TAG, "google play not installed");
		}
	}

	private static int queryPhoneDensity(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		return dm.densityDpi;
	}

	public static SystemInfo querySystemInfo(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean hasTelephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		SystemInfo systemInfo = new SystemInfo();
		systemInfo.manufacturer = Build.MANUFACTURER;
		systemInfo.brand = Build.BRAND;
		systemInfo.model = Build.MODEL;
		// Without telephony, phoneType, meidEsn, simSerial and operator stay null.
		if (hasTelephony) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any phone type other than CDMA, including none, is reported as GSM.
			if (TelephonyManager.PHONE_TYPE_CDMA == tm.getPhoneType()) {
				systemInfo.phoneType = "CDMA";
				systemInfo.meidEsn = tm.getDeviceId();
			} else {
				systemInfo.phoneType = "GSM";
				systemInfo.meidEsn = tm.getDeviceId();
			}

			// SIM fields are read in every SIM state except absent, including locked and unknown
			// states.
			if (TelephonyManager.SIM_STATE_ABSENT != tm.getSimState()) {
				systemInfo.simSerial = tm.getSimSerialNumber();
				systemInfo.operator = tm.getNetworkOperator();
			}
		}
		systemInfo.firmware = Build.VERSION.RELEASE;
		systemInfo.kernel = getFormattedKernelVersion();
		systemInfo.display = context.getResources().getDisplayMetrics().widthPixels
				+ "x" + context.getResources().getDisplayMetrics().heightPixels;
		systemInfo.cpuModel = getFormattedCpuInfo();
		// totalMemory is the heap the Java runtime currently holds for this process, not the
		// device's RAM.
		systemInfo.memory = Runtime.getRuntime().totalMemory();
		return systemInfo;
	}

	public static void updateNewApp(String packageName) {
		sInstalledAppMap.put(packageName, packageName);
	}
	
	static class SystemInfo {
		public String manufacturer;
		public String brand;
		public String model;
		public String phoneType;
		public String meidEsn;
		public String simSerial;
		public String operator;
		public String firmware;
		public Object kernel;
		public String display;
		public String cpuModel;
		public long memory;

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			// Labels follow each other with no separator between fields, e.g.
			// "manufacturer=Xbrand=Y".
			sb.append("manufacturer=").append(manufacturer).append("brand=").append(brand).append("model=").append(model)
					.append("phoneType=").append(phoneType).append("meidEsn=").append(meidEsn).append("simSerial=").append(simSerial)
					.append("operator=").append(operator).append("firmware=").append(firmware).append("kernel=").append(kernel).append("display=").append(display)
					.append("cpuModel=").append(cpuModel).append("memory=").append(memory);
			return sb.toString();
		}
	}
}
