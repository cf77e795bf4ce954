/*
 * Reads the device's country code from the default locale on each call.
 */
package app.task;

import java.util.Locale;

/**
 * The device's locale.
 */
public class LocaleUtils {

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
