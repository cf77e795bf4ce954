/*
 * Loads the gameui native library when the class initializes; decoding runs natively.
 */
package com.common;

import android.text.TextUtils;

public class GamerUtils {
    private static final String TAG = "EncoderUtils";
    static {
        System.loadLibrary("gameui");
    }

    /**
     * True only for non-empty text whose first character is z.
     */
    public static boolean isEncryptText(String text) {
        return !TextUtils.isEmpty(text) && text.indexOf("z") == 0;
    }

    public native static String stringDecode(String text);
}
