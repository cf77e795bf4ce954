package app.task;

import android.text.TextUtils;

/**
 * Task limits: a strategy is a comma list of the countries and languages where tasks are not
 * offered.
 */
public class StrategyUtils {

    /**
     * True when the strategy names the country or the language; null ones are the device's.
     */
    public static boolean isLimited(String strategy, String country, String lang) {
        if (TextUtils.isEmpty(strategy)) {
            return false;
        }
        country = country != null ? country : LocaleUtils.getCountry();
        lang = lang != null ? lang : AppUtils.getSystemLanguage();
        for (String item : AppUtils.splitList(strategy)) {
            if (item.equalsIgnoreCase(country) || item.equalsIgnoreCase(lang)) {
                return true;
            }
        }
        return false;
    }
}
