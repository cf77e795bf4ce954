/*
 * Stores small values as one-line text files under ResourceUtil.sCacheDir, one file per name. Each
 * call builds an SDCardPreferences that maps the name to a path, then either reads the file's
 * first line or overwrites the whole file. getInt and putInt convert through decimal strings, and
 * the Context parameters go unused.
 */
package com.torrario.ad.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public abstract class PreferencesUtil {
	private static final String TAG = "====SDCardPreferencesUtil====";
	
	/**
	 * Returns defValue when the file is missing, empty or not an integer; e.g. a file holding "12"
	 * gives 12, while one holding "abc" logs the error and gives defValue.
	 */
	public static int getInt(String name, int defValue) {
		SDCardPreferences sdCardPreferences = new SDCardPreferences(name);
		String intString = sdCardPreferences.getString();
		int result = defValue;
		
		if(!TextUtils.isEmpty(intString)) {
			try {
				result = Integer.parseInt(intString);
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
		
		return result;
	}
	
	public static String getString(Context context, String name) {
		SDCardPreferences sdCardPreferences = new SDCardPreferences(name);
		return sdCardPreferences.getString();
	}
	
	public static void putInt(String name, int value) {
		SDCardPreferences sdCardPreferences = new SDCardPreferences(name);
		sdCardPreferences.putString(String.valueOf(value));
	}
	
	public static void putString(Context context, String name, String value) {
		SDCardPreferences sdCardPreferences = new SDCardPreferences(name);
		sdCardPreferences.putString(value);
	}
	
	public static class SDCardPreferences {
		String preferencesName;
		
		public SDCardPreferences(String name) {
			// Plain concatenation, so sCacheDir must end with a separator for the file to land
			// inside that directory.
			this.preferencesName = ResourceUtil.sCacheDir + name;
		}
		
		public String getString() {
			String str = "";
			BufferedReader br = null;
			// A missing file yields the empty string rather than null.
			if (!new File(preferencesName).exists()) {
				return str;
			}
			
			try {
				br = new BufferedReader(new FileReader(preferencesName));
				// Only the first line is read; an empty file makes readLine return null, and that
				// null is returned.
				str = br.readLine();
			} catch (FileNotFoundException e) {
				LogUtil.e(TAG, e.getMessage());
			} catch (IOException e) {
				LogUtil.e(TAG, e.getMessage());
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						LogUtil.e(TAG, e.getMessage());
					}
				}
			}
			
			return str;
		}
		
		public void putString(String value) {
			BufferedWriter bw = null;
			try {
				// FileWriter without append truncates the file, so each put replaces the previous
				// value, and no newline is written.
				bw = new BufferedWriter(new FileWriter(preferencesName));
				bw.write(value);
			} catch (IOException e) {
				LogUtil.e(TAG, e.getMessage());
			} finally {
				if (bw != null) {
					try {
						bw.close();
					} catch (IOException e) {
						LogUtil.e(TAG, e.getMessage());
					}
				}
			}
		}
	}
}
