/*
 * Collects device facts into public static fields when load is called. These are the installed
 * package names, a SystemInfo snapshot, whether the screen is tablet-sized, the screen density,
 * whether the default locale is PRC, and whether the Play store package is present. Until load
 * runs, the fields keep their initial values: no apps, not a pad, density 160 and a null
 * sSystemInfo. isInstalled reads the package set, and updateNewApp adds to it so later installs
 * are seen without reloading. SystemInfo is filled from Build constants, the telephony service,
 * /proc files and the runtime.
 */
package com.vellano.ad.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 类PhoneUtil的实现描述：手机相关的工具方法 */
public abstract class PhoneUtil {
  private static final String TAG = "====PhoneUtil====";

  /**
   * Used as a set: key and value are both the package name.
   */
  private static Map<String, String> sInstalledAppMap = new HashMap<String, String>();
  public static boolean sIsPad = false;
  /**
   * 160 is DisplayMetrics.DENSITY_DEFAULT. It is kept until load replaces it with the display's
   * densityDpi.
   */
  public static int sPhoneDensity = 160;
  public static boolean sInChinaPRC = false;
  public static boolean sGooglePlayInstalled = false;

  /**
   * 获取CPU Info
   */
  private static String getFormattedCpuInfo() {
    try {
      BufferedReader cpuReader;
      cpuReader = new BufferedReader(new FileReader("/proc/cpuinfo"), 256);

      String cpuinfo;
      try {
        cpuinfo = cpuReader.readLine();
      } finally {
        cpuReader.close();
      }

      // Only the first line of /proc/cpuinfo is read. split(":")[1] keeps the text between the
      // first and second colon, trimmed, so "name : value" gives "value".
      return cpuinfo.split(":")[1].trim();
    } catch (IOException e) {
      Log.e(TAG, "IO Exception when getting kernel version for Device Info screen",
          e);

      return "Unavailable";
    }
  }

  /**
   * Returns the kernel version of the currently running host O/S.
   * 
   * @return is a String representation of the current kernel version or "Unavailable" if there was
   *         an IO Exception while attempting to retrieve the kernel version.
   */
  private static String getFormattedKernelVersion() {
    try {
      BufferedReader procVersionReader;
      procVersionReader = new BufferedReader(new FileReader("/proc/version"), 256);
      String procVersionStr;

      try {
        procVersionStr = procVersionReader.readLine();
      } finally {
        procVersionReader.close();
      }

      // Group 1 is the release token after the first two words. For example, "Linux version 3.4.0
      // (user@host) (gcc version 4.6 (GCC) ) #1 PREEMPT build" yields "3.4.0", and only group 1 is
      // returned.
      final String PROC_VERSION_REGEX = "\\w+\\s+" + /* ignore: Linux */
          "\\w+\\s+" + /* ignore: version */
          "([^\\s]+)\\s+" + /* group 1: 2.6.22-omap1 */
          "\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" + /* group 2: (xxxxxx@xxxxx.constant) */
          "\\(.*?(?:\\(.*?\\)).*?\\)\\s+" + /* ignore: (gcc ..) */
          "([^\\s]+)\\s+" + /* group 3: #26 */
          "(?:PREEMPT\\s+)?" + /* ignore: PREEMPT (optional) */
          "(.+)"; /* group 4: date */

      Pattern p = Pattern.compile(PROC_VERSION_REGEX);
      Matcher m = p.matcher(procVersionStr);

      // matches() requires the whole line to fit the pattern. Any other layout, such as a gcc
      // section without nested parentheses, returns "Unavailable".
      if (!m.matches()) {
        Log.e(TAG, "Regex did not match on /proc/version: " + procVersionStr);
        return "Unavailable";
      } else if (m.groupCount() < 4) {
        Log.e(TAG, "Regex match on /proc/version only returned " + m.groupCount()
            + " groups");
        return "Unavailable";
      } else {
        return m.group(1);
      }
    } catch (IOException e) {
      Log.e(TAG, "IO Exception when getting kernel version for Device Info screen",
          e);

      return "Unavailable";
    }
  }

  /**
   * 是否安装当前的APP
   * 
   * @param appName 包名
   */
  public static boolean isInstalled(String appName) {
    return sInstalledAppMap.containsKey(appName);
  }

  /**
   * 是否是平板
   * 
   * @param context
   */
  private static boolean isPad(Context context) {
    // The shorter screen side in pixels is divided by density to get dp, and 600 dp or more counts
    // as a pad. For example, 1200 px at density 2.0 gives 600 dp and returns true, while 1080 px
    // at 3.0 gives 360 dp and returns false.
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);
    int shorterSide = display.getHeight() < display.getWidth() ? display.getHeight() : display
        .getWidth();
    double shorterSideDp = shorterSide / outMetrics.density;
    return (int) shorterSideDp >= 600;
  }

  /**
   * 加载手机相关的信息
   * 
   * @param context
   */
  public static void load(Context context) {
    // Flag 0 asks only for basic PackageInfo. Names are added and never removed, so repeated calls
    // only grow the set.
    List<PackageInfo> installedPackages = context.getPackageManager()
        .getInstalledPackages(0);
    for (PackageInfo installedPackage : installedPackages) {
      sInstalledAppMap.put(installedPackage.packageName, installedPackage.packageName);
    }
    sSystemInfo = querySystemInfo(context);
    sIsPad = isPad(context);
    sPhoneDensity = queryPhoneDensity(context);
    // Locale.PRC equals zh_CN, so only that exact language and country counts. zh_TW or plain zh
    // does not.
    sInChinaPRC = Locale.PRC.equals(Locale.getDefault());
    try {
      // Presence is decided by whether getPackageInfo finds the Play store package.
      // NameNotFoundException leaves the flag unchanged.
      context.getPackageManager().getPackageInfo("com.android.vending", 0);
      sGooglePlayInstalled = true;
    } catch (PackageManager.NameNotFoundException e) {
      LogUtil.i(TAG, "google play not installed");
    }
  }

  /**
   * 查询当前手机的密度
   * 
   * @param context
   */
  private static int queryPhoneDensity(Context context) {
    WindowManager windowManager = (WindowManager) context
        .getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);
    // densityDpi is the dots-per-inch value, such as 320, not the scale factor that isPad divides
    // by.
    return outMetrics.densityDpi;
  }

  /**
   * 查询手机信息
   * 
   * @param context
   */
  public static SystemInfo querySystemInfo(Context context) {
    PackageManager packageManager = context.getPackageManager();
    SystemInfo systemInfo = new SystemInfo();

    systemInfo.manufacturer = android.os.Build.MANUFACTURER;
    systemInfo.brand = android.os.Build.BRAND;
    systemInfo.model = android.os.Build.MODEL;

    // Telephony fields stay null on devices without the telephony feature. The device-id and SIM
    // getters below require the READ_PHONE_STATE permission and throw SecurityException without
    // it.
    if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
      TelephonyManager telephonyManager = (TelephonyManager) context
          .getSystemService(Context.TELEPHONY_SERVICE);
      // Any phone type other than CDMA, including none or SIP, is recorded as "GSM". Both branches
      // read the same getDeviceId.
      if (TelephonyManager.PHONE_TYPE_CDMA == telephonyManager.getPhoneType()) {
        systemInfo.phoneType = "CDMA";
        systemInfo.meidEsn = telephonyManager.getDeviceId();
      } else {
        systemInfo.phoneType = "GSM";
        systemInfo.meidEsn = telephonyManager.getDeviceId();
      }

      // 只有在有SIM卡时，才能获取SIM卡序列号和运营商
      if (TelephonyManager.SIM_STATE_ABSENT != telephonyManager.getSimState()) {
        systemInfo.simSerial = telephonyManager.getSimSerialNumber();
        systemInfo.operator = telephonyManager.getNetworkOperator();
      }
    }

    // 固件版本
    systemInfo.firmware = android.os.Build.VERSION.RELEASE;

    // 内核版本
    systemInfo.kernel = getFormattedKernelVersion();

    // 分辨率
    systemInfo.display = context.getResources().getDisplayMetrics().widthPixels + "x"
        + context.getResources().getDisplayMetrics().heightPixels;

    systemInfo.cpuModel = getFormattedCpuInfo();

    // 运行时内存大小
    Runtime rt = Runtime.getRuntime();
    // totalMemory is the heap currently reserved by this process's runtime, in bytes, not the
    // device's RAM.
    systemInfo.memory = rt.totalMemory();

    return systemInfo;
  }

  /**
   * APP安装时，需要将APP的包名传入
   * 
   * @param appName
   */
  public static void updateNewApp(String appName) {
    // Putting the same name twice leaves a single entry, so repeated registration has no further
    // effect.
    sInstalledAppMap.put(appName, appName);
  }

  /** 类SystemInfo的实现描述：手机系统信息 */
  static class SystemInfo {
    /** 生产厂商 */
    public String manufacturer;

    /** 品牌 */
    public String brand;

    /** 型号 */
    public String model;

    /** 固件版本 */
    public String firmware;

    /** 内核版本 */
    public Object kernel;

    /** 分辨率 */
    public String display;

    /** CPU model */
    public String cpuModel;

    /** 运行时内存大小，单位byte */
    public long memory;

    /** 电话类型 */
    public String phoneType;

    /** MEID/ESN */
    public String meidEsn;

    /** SIM卡序列号 */
    public String simSerial;

    /** 移动运营商 */
    public String operator;

    @Override
    public String toString() {
      StringBuffer result = new StringBuffer();
      // Each value is followed directly by the next field's name, with no separator, as in
      // "brand=Xmodel=Y". Null fields print as "null".
      result.append("manufacturer=").append(manufacturer).append("brand=")
          .append(brand).append("model=").append(model).append("phoneType=")
          .append(phoneType).append("meidEsn=").append(meidEsn).append("simSerial=")
          .append(simSerial).append("operator=").append(operator).append("firmware=")
          .append(firmware).append("kernel=").append(kernel).append("display=")
          .append(display).append("cpuModel=")
          .append(cpuModel).append("memory=").append(memory);

      return result.toString();
    }
  }

  /**
   * Set by load. querySystemInfo can also be called directly without updating it.
   */
  public static SystemInfo sSystemInfo;
}
