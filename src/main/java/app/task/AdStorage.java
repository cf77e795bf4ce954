package app.task;

/**
 * The SDK's store (CacheStore) under the names the ad side uses.
 */
public class AdStorage extends CacheStore {
    public static final AdStorage storage = new AdStorage();

    public void save(String key, long value) {
        putLong(key, value);
    }
}
