package app.task;

import android.content.Context;

import java.util.List;

/**
 * A task's condition: clauses "key=v1|v2" or "key!=v1|v2" joined by ";", all of which must hold.
 * Keys: lang and country (the given ones, else the device's) and installed (a package installed).
 * An unknown key fails.
 */
public class ConditionChecker {

    public static boolean check(String condition, String lang, String country, Context context) {
        lang = lang != null ? lang : AppUtils.getSystemLanguage();
        country = country != null ? country : LocaleUtils.getCountry();
        context = context != null ? context : CacheStore.appContext;
        for (String clause : condition.split(";")) {
            clause = clause.trim();
            if (clause.isEmpty()) {
                continue;
            }
            boolean not = clause.contains("!=");
            String[] kv = clause.split("!?=", 2);
            if (kv.length < 2) {
                return false;
            }
            String key = kv[0].trim();
            boolean match = false;
            for (String value : kv[1].split("\\|")) {
                value = value.trim();
                if ("lang".equals(key)) {
                    match |= value.equalsIgnoreCase(lang);
                } else if ("country".equals(key)) {
                    match |= value.equalsIgnoreCase(country);
                } else if ("installed".equals(key)) {
                    match |= AppUtils.isPackageInstalled(context, value);
                } else {
                    return false;
                }
            }
            if (match == not) {
                return false;
            }
        }
        return true;
    }
}
