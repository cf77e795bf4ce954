/*
 * Stores small string and int values as one file per key under ResourceUtil.sCacheDir, so separate
 * processes see each other's writes through the file system. Each call builds a fresh
 * SDCardPreferences, which either reads the file's first line or overwrites the whole file. I/O
 * errors are logged rather than thrown.
 */
package com.vellano.ad.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/** 类PreferencesUtil的实现描述：基于文件的偏好设置工具方法，支持多进程 */
public abstract class PreferencesUtil {
  private static final String TAG = "====SDCardPreferencesUtil====";

  /**
   * 读取缓存目录下以key命名的文件的内容
   * 
   * @param key 保存的key
   */
  public static String getString(Context context, String key) {
    SDCardPreferences sdCardPreferences = new SDCardPreferences(key);
    return sdCardPreferences.getString();
  }

  public static void putString(Context context, String key, String value) {
    SDCardPreferences sdCardPreferences = new SDCardPreferences(key);
    sdCardPreferences.putString(value);
  }

  /**
   * A missing file, empty content or non-numeric text all fall back to defaultValue. For example,
   * a file holding "42" gives 42, while "abc" gives defaultValue and logs the parse error's
   * message.
   */
  public static int getInt(String key, int defaultValue) {
    SDCardPreferences sdCardPreferences = new SDCardPreferences(key);
    String value = sdCardPreferences.getString();
    int result = defaultValue;
    if (!TextUtils.isEmpty(value)) {
      try {
        result = Integer.parseInt(value);
      } catch (Exception e) {
        LogUtil.e(TAG, e.getMessage());
      }
    }
    return result;
  }

  public static void putInt(String key, int value) {
    SDCardPreferences sdCardPreferences = new SDCardPreferences(key);
    sdCardPreferences.putString(String.valueOf(value));
  }

  /**
   * 文件应用在共享存储，文件内容最后刷新到硬盘，可以跨进程使用的
   */
  public static class SDCardPreferences {

    @SuppressLint("SdCardPath")
    String filePath;

    public SDCardPreferences(String preferencesName) {
      // The path is exactly sCacheDir followed by the key text, with no separator inserted.
      filePath = ResourceUtil.sCacheDir + preferencesName;
    }

    /**
     * 读取文件的内容，直到回车结束
     */
    public String getString() {
      // A missing or empty file yields "".
      String result = "";
      if ((new File(filePath)).exists()) {
        BufferedReader reader = null;
        try {
          reader = new BufferedReader(new FileReader(filePath));
          // Only the first line is kept, so any text after a line break written by putString is
          // never read back.
          result = reader.readLine();
          if (result == null)
            result = "";
        } catch (FileNotFoundException e) {
          LogUtil.e(TAG, e.getMessage());
        } catch (IOException e) {
          LogUtil.e(TAG, e.getMessage());
        } finally {
          if (reader != null)
            try {
              reader.close();
            } catch (IOException e) {
              LogUtil.e(TAG, e.getMessage());
            }
        }
      }
      return result;
    }

    /**
     * 写入新的字符串，覆盖文件原有内容
     * 
     * @param data
     */
    public void putString(String data) {
      BufferedWriter bwrite = null;
      try {
        // FileWriter truncates the file first, and the buffer is flushed only by close in the
        // finally block. data must be non-null, because write(String) throws NullPointerException,
        // which this method does not catch.
        bwrite = new BufferedWriter(new FileWriter(filePath));
        bwrite.write(data);
      } catch (IOException e) {
        LogUtil.e(TAG, e.getMessage());
      } finally {
        if (bwrite != null)
          try {
            bwrite.close();
          } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
          }
      }
    }
  }

}
