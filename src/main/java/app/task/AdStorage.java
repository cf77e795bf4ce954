package app.task;

/**
 * The SDK's store (CacheStore) under the names the ad side uses.
 */
public class AdStorage extends CacheStore {
    public static final AdStorage store = new AdStorage();
    public static final AdStorage storage = store;

    public void save(String key, long value) {
        putLong(key, value);
    }
}
