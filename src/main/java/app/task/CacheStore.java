package app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The SDK's persistent store: every value (text, number, task list, map) is kept as a serialized
 * object in one preferences file of the app. instance, cache, storage, prefs and store are one
 * store under the names its callers use, so a key written under one name is read under another.
 * BaseApplication gives it the app context; without one, reads give nothing and writes are
 * dropped.
 */
public class CacheStore {
    public static Context appContext;

    public static final CacheStore instance = new CacheStore();
    public static final CacheStore cache = instance;
    public static final CacheStore storage = instance;
    public static final CacheStore prefs = instance;
    public static final CacheStore store = instance;

    private static final String FILE = "torrario_task_store";

    private static SharedPreferences preferences() {
        return appContext == null ? null : appContext.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public synchronized Object get(String key) {
        SharedPreferences sp = preferences();
        String text = sp == null ? null : sp.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.error("CacheStore read " + key + " failed: " + e.getMessage());
            return null;
        }
    }

    public synchronized void put(String key, Object value) {
        SharedPreferences sp = preferences();
        if (sp == null) {
            return;
        }
        if (value == null) {
            sp.edit().remove(key).commit();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            sp.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
        } catch (Exception e) {
            Logger.error("CacheStore write " + key + " failed: " + e.getMessage());
        }
    }

    public Object getObject(String key) {
        return get(key);
    }

    public void putObject(String key, Object value) {
        put(key, value);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public long getLong(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public void putLong(String key, long value) {
        put(key, value);
    }
}
