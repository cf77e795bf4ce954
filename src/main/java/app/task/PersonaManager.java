/*
 * Keeps per-category tag counts and tests comma-separated tag strings against them.
 * buildPersonaMap creates an outer map holding one empty count map per category key. addPersona
 * lowercases each listed item and raises its count in one category map. containsAny, containsAll
 * and containsNone lowercase a tag string through splitTags and check it against the keys of one
 * such map. The match methods look only at whether a key exists, never at its count. One shared
 * instance is created lazily by getInstance.
 */
package app.task;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonaManager {

    /**
     * Shared instance; null until the first getInstance call creates it.
     */
    private static PersonaManager instance;
    /**
     * Prefix for the error log written when addPersona fails.
     */
    private static String tag = "PersonaManager";

    private PersonaManager() {
    }

    public static PersonaManager getInstance() {
        if (instance == null) {
            instance = new PersonaManager();
        }
        return instance;
    }

    /**
     * True if any tag in tags is a key in persona. Example: persona {a:1} and tags "B,A" gives true.
     * A null or empty persona, empty tags, or tags of only commas also give true. Tags are
     * lowercased, so persona keys must be lowercase to match.
     */
    public boolean containsAny(Map<String, Integer> persona, String tags) {
        boolean result = true;
        if (persona != null && persona.size() > 0) {
            if (TextUtils.isEmpty(tags)) {
                return true;
            }
            List<String> strList = splitTags(tags);
            if (strList != null && strList.size() > 0) {
                // With at least one tag to test, the default flips to false, so only a matching
                // key can make the result true.
                result = false;
                for (int i = 0; i < strList.size(); i++) {
                    String item = strList.get(i);
                    if (!TextUtils.isEmpty(item)) {
                        if (persona.containsKey(item)) {
                            result = true;
                            break;
                        }
                    }
                }
                return result;
            }
        }
        return result;
    }

    /**
     * True only if every tag is present. Empty tags, or a null or empty persona, give true, so
     * an empty persona passes any requirement.
     */
    public boolean containsAll(Map<String, Integer> persona, String tags) {
        boolean result = true;
        if (TextUtils.isEmpty(tags)) {
            return true;
        }
        if (persona != null && persona.size() > 0) {
            List<String> strList = splitTags(tags);
            if (strList != null && strList.size() > 0) {
                for (int i = 0; i < strList.size(); i++) {
                    String item = strList.get(i);
                    if (!TextUtils.isEmpty(item)) {
                        // One absent tag fails the whole check: persona {a:1} with tags "a,B"
                        // lowercases B to b, finds no key b and returns false.
                        if (!persona.containsKey(item)) {
                            result = false;
                            break;
                        }
                    }
                }
                return result;
            }
        }
        return result;
    }

    /**
     * True if no tag is present. Empty tags or a null or empty persona also give true.
     */
    public boolean containsNone(Map<String, Integer> persona, String tags) {
        boolean result = true;
        if (TextUtils.isEmpty(tags)) {
            return true;
        }
        if (persona != null && persona.size() > 0) {
            List<String> strList = splitTags(tags);
            if (strList != null && strList.size() > 0) {
                for (int i = 0; i < strList.size(); i++) {
                    String item = strList.get(i);
                    if (!TextUtils.isEmpty(item)) {
                        // One present tag fails the check: persona {a:1} with tags "x,A" returns
                        // false once A is lowercased to a.
                        if (persona.containsKey(item)) {
                            result = false;
                            break;
                        }
                    }
                }
                return result;
            }
        }
        return result;
    }

    /**
     * Splits on commas, drops empty pieces and lowercases the rest without trimming, so "A,, b"
     * gives [a, " b"]. Returns null for an empty string. It also returns null for a string of only
     * commas, because String.split discards trailing empty strings and leaves an empty array.
     */
    private List<String> splitTags(String tagStr) {
        if (TextUtils.isEmpty(tagStr)) {
            return null;
        }
        String[] strArray = tagStr.split(",");
        if (strArray != null && strArray.length > 0) {
            List<String> strList = new ArrayList<String>();
            for (String str : strArray) {
                if (!TextUtils.isEmpty(str)) {
                    strList.add(str.toLowerCase());
                }
            }
            return strList;
        }
        return null;
    }

    /**
     * Returns a fresh outer map with an empty count map under each of the four
     * TaskConfig.AppConfig category keys; addPersona needs a map of this shape.
     */
    public Map<String, Map<String, Integer>> buildPersonaMap() {
        Map<String, Map<String, Integer>> result = new HashMap<String, Map<String, Integer>>();
        Map<String, Integer> pTask = new HashMap<String, Integer>();
        Map<String, Integer> pDetail = new HashMap<String, Integer>();
        Map<String, Integer> pPush = new HashMap<String, Integer>();
        Map<String, Integer> pBlack = new HashMap<String, Integer>();
        result.put(TaskConfig.AppConfig.TAG_TASK, pTask);
        result.put(TaskConfig.AppConfig.TAG_PUSH, pPush);
        result.put(TaskConfig.AppConfig.TAG_DETAIL, pDetail);
        result.put(TaskConfig.AppConfig.TAG_BLACK, pBlack);
        return result;
    }

    /**
     * Counts items into the category map under tag and returns the same persona object, changed in
     * place, not a copy.
     */
    public Map<String, Map<String, Integer>> addPersona(Map<String, Map<String, Integer>> persona, String list, String tag) {
        Map<String, Map<String, Integer>> result = persona;
        try {
            List<String> items = AppUtils.splitList(list);
            if (items != null && items.size() > 0) {
                // tag must already be a key of persona. Otherwise tagPersona is null, the first
                // non-empty item throws, and the catch logs it and returns persona with no counts
                // changed.
                Map<String, Integer> tagPersona = persona.get(tag);
                for (String str : items) {
                    if (!TextUtils.isEmpty(str)) {
                        str = str.toLowerCase();
                        // Items are counted after lowercasing, so "A" and "a" in one list take the
                        // count of a from absent to 2.
                        if (tagPersona.containsKey(str)) {
                            tagPersona.put(str, tagPersona.get(str) + 1);
                        } else {
                            tagPersona.put(str, 1);
                        }
                    }
                }
                // Stores the same inner map again; its counts were already changed in place above.
                result.put(tag, tagPersona);
            }
        } catch (Exception e) {
            Logger.error(PersonaManager.tag + "parsePersona is error:" + e.getMessage());
        }
        return result;
    }
}
