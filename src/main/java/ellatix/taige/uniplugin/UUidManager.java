package ellatix.taige.uniplugin;

import android.text.TextUtils;

import java.util.UUID;

/**
 * Holds two random IDs per process, made when the singleton is first created. DeviceInfo saves
 * them to MMKV, so they stay the same after restarts.
 */
public class UUidManager {
    private static UUidManager instance;
    private String uuid;
    private String uuid2;

    public static UUidManager getInstance() {
        // Lazy singleton with double-checked locking, so only one instance, and only one pair of
        // IDs, exists.
        if (instance == null) {
            synchronized (UUidManager.class) {
                if (instance == null) {
                    instance = new UUidManager();
                }
            }
        }
        return instance;
    }

    /**
     * Both fields start out null, so each check passes and each ID becomes a random UUID with its
     * dashes removed (32 hex characters).
     */
    private UUidManager() {
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            uuid = uuid.replace("-", "");
        }
        if (TextUtils.isEmpty(uuid2)) {
            uuid2 = UUID.randomUUID().toString();
            uuid2 = uuid2.replace("-", "");
        }
    }

    public String getUUid() {
        return uuid;
    }

    public String getUuid2() {
        return uuid2;
    }
}
