/*
 * A process-wide singleton that holds several IdStore instances, created by initStores, and reads
 * or writes the device ID through them. getDeviceId tries its sources in this order: the ID held
 * in AppContextHolder, the external store, a provider ID digested with HashUtil, and finally a
 * freshly fetched report digested the same way. Apart from the disabled case, each result is a
 * decoded constant followed by the ID. setDeviceId copies a new ID into the shared holder and into
 * the external and primary stores, then notifies the server-ID callback. Until initStores runs,
 * every store field is null and each getter returns "".
 */
package com.ishumei.device.token;

import android.text.TextUtils;
import android.util.Base64;

import com.ishumei.config.DeviceIdProvider;
import com.ishumei.config.ReportBuilder;
import com.ishumei.core.store.id.IdStore;
import com.ishumei.storage.AppContextHolder;
import com.ishumei.smantifraud.SmAntiFraud;
import com.ishumei.util.HashUtil;
import com.ishumei.util.StringHelper;
import com.rentarel.strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class DeviceIdManager {
    private static String storedValue;
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static DeviceIdManager instance;

    /**
     * Holds the first non-empty ID found by queryId; once it is set, later queries return it
     * without reading any store.
     */
    private String cachedId;
    /**
     * All six store fields stay null until initStores runs. queryId reads the external, legacy and
     * fallback stores, and setDeviceId writes the external and primary stores.
     */
    private IdStore externalStore;
    private IdStore legacyStore;
    private IdStore fallbackStore;

    private IdStore primaryStore;
    private IdStore defaultStore;
    private IdStore encryptedStore;

    /**
     * The first null test skips the class lock once the instance exists; the second test, inside
     * the lock, stops two racing threads from each building a manager.
     */
    public static DeviceIdManager getInstance() {
        if (instance == null) {
            synchronized (DeviceIdManager.class) {
                if (instance == null) {
                    instance = new DeviceIdManager();
                }
            }
        }

        return instance;
    }

    public static String getDeviceId() {
        String id;

        // A non-empty ID in the shared holder short-circuits all store and provider work.
        if (!TextUtils.isEmpty(AppContextHolder.deviceId)) {
            return StringDecoder.decode("", "") + AppContextHolder.deviceId;
        }

        String innerId = getInstance().getExternalId();
        // The external store's ID is copied into the shared holder, so later calls take the first
        // branch.
        if (!TextUtils.isEmpty(innerId)) {
            AppContextHolder.deviceId = innerId;
            return StringDecoder.decode("", "") + innerId;
        }

        innerId = DeviceIdProvider.getInstance().getId();
        // A provider ID is never returned raw, only digested; if digesting throws, the error is
        // swallowed and the method goes on to fetch.
        if (!TextUtils.isEmpty(innerId)) {
            try {
                return StringDecoder.decode("", "") + HashUtil.digest(innerId.getBytes());
            } catch (Throwable throwable) {
            }
        }

        // The option flag chooses mode 1 (enabled) or 0 for fetchId below.
        boolean async = SmAntiFraud.option.isEnabled();
        // When the provider is disabled, only the decoded constant is returned, with no ID
        // appended.
        if (DeviceIdProvider.getInstance().isDisabled()) {
            return StringDecoder.decode("", "");
        }

        String report;
        try {
            report = DeviceIdProvider.getInstance().fetchId(async ? 1 : 0, true);
        } catch (Throwable throwable) {
            // A failed fetch is replaced by a report built from the thrown error, so the digest
            // below still has input.
            report = ReportBuilder.getInstance().buildReport(throwable);
        }

        // If digesting fails, a report of that error is digested instead; if that also fails, the
        // Base64 of the error's text is used, so a non-null report always yields an ID.
        // Base64.DEFAULT adds line breaks, including a trailing newline.
        if (report != null) {
            try {
                id = StringDecoder.decode("", "") + HashUtil.digest(report.getBytes());
            } catch (Throwable throwable) {
                try {
                    report = ReportBuilder.getInstance().buildReport(throwable);
                    id = StringDecoder.decode("", "") + HashUtil.digest(report.getBytes());
                } catch (Throwable retryError) {
                    id = StringDecoder.decode("", "") + Base64.encodeToString(retryError.toString().getBytes(), Base64.DEFAULT);
                }
            }

            return id;
        }

        // A null report is handled as an error: a report built from a new IllegalStateException is
        // digested, with the same Base64 fallback.
        try {
            report = ReportBuilder.getInstance().buildReport(new IllegalStateException());
            id = StringDecoder.decode("", "") + HashUtil.digest(report.getBytes());
        } catch (Throwable throwable) {
            id = StringDecoder.decode("", "") + Base64.encodeToString(throwable.toString().getBytes(), Base64.DEFAULT);
        }

        return id;
    }

    private String resolveId() {
        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        } else {
            String id;
            List<IdStore> stores = new ArrayList<IdStore>();
            if (externalStore != null) {
                //外部存储优先级最高
                stores.add(externalStore);
            }
            if (legacyStore != null) {
                stores.add(legacyStore);
            }

            if (fallbackStore != null) {
                stores.add(fallbackStore);
            }

            for (IdStore store : stores) {
                if (store != null) {
                    id = store.getId();
                    if (!TextUtils.isEmpty(id)) {
                        cachedId = id;
                        return cachedId;
                    }
                }
            }
            return "";
        }
    }

    /**
     * Checks the external, legacy and fallback stores in that order and caches the first non-empty
     * ID. The primary, default and encrypted stores are never consulted. An empty result is not
     * cached, so the next call reads the stores again.
     */
    public final String queryId() {
        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        } else {
            List<IdStore> stores = new ArrayList<IdStore>();
            if (externalStore != null) {
                stores.add(externalStore);
            }

            if (legacyStore != null) {
                stores.add(legacyStore);
            }

            if (fallbackStore != null) {
                stores.add(fallbackStore);
            }

            String id;
            for (IdStore store : stores) {
                if (store != null) {
                    id = store.getId();
                    if (!TextUtils.isEmpty(id)) {
                        cachedId = id;
                        return cachedId;
                    }
                }
            }

            return "";
        }
    }

    /**
     * Shares the instance lock with setDeviceId, so this read cannot run at the same time as a
     * save made there.
     */
    public synchronized final String getExternalId() {
        return externalStore == null ? "" : externalStore.getId();
    }

    /**
     * Each getter returns "" when its store has not been created, and otherwise whatever that
     * store returns.
     */
    public final String getPrimaryId() {
        return primaryStore == null ? "" : primaryStore.getId();
    }

    public final String getDefaultId() {
        return defaultStore == null ? "" : defaultStore.getId();
    }

    public final String getLegacyId() {
        return legacyStore == null ? "" : legacyStore.getId();
    }

    public final String getFallbackId() {
        return fallbackStore == null ? "" : fallbackStore.getId();
    }

    public final String getEncryptedId() {
        return encryptedStore == null ? "" : encryptedStore.getId();
    }

    /**
     * Starts a new thread on every call and returns at once; the task gets this manager, the sync
     * flag and the callback.
     */
    public final void fetchDeviceId(SmAntiFraud.IDeviceIdCallback callback, boolean sync) {
        (new Thread(new DeviceIdFetchTask(this, sync, callback))).start();
    }

    private void storeAll(String deviceId) {
        if (externalStore != null) {
            externalStore.save(deviceId);
        }
        if (primaryStore != null) {
            primaryStore.save(deviceId);
        }
    }

    /**
     * All six stores are built inside one try. If a constructor throws, the stores assigned before
     * it keep their new values, and the later ones keep their previous values (null on the first
     * call).
     */
    public final void initStores(String publicKey, String organization) {
        try {
            externalStore = new AppTokenKey(organization);
            primaryStore = new PrimaryStore(organization, publicKey);
            fallbackStore = new FallbackStore();
            defaultStore = new DefaultStore();
            legacyStore = new LegacyStore();
            encryptedStore = new EncryptedStore(publicKey);
        } catch (Throwable throwable) {
            StringHelper.reveal(StringDecoder.decode("", ""));
        }
    }

    /**
     * Empty IDs are ignored, so they never overwrite the holder or the stores. The holder is
     * updated before the saves, so the next getDeviceId call returns this ID from its first
     * branch. The callback receives the decoded constant followed by the ID.
     */
    public synchronized final void setDeviceId(String id, boolean sync) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        AppContextHolder.deviceId = id;
        DeviceIdManager manager = getInstance();
        if (manager.externalStore != null) {
            manager.externalStore.save(id);
        }
        if (manager.primaryStore != null) {
            manager.primaryStore.save(id);
        }
        if (SmAntiFraud.getServerIdCallback() != null) {
            SmAntiFraud.getServerIdCallback().onSuccess(StringDecoder.decode("", "") + id);
        }
    }

    /**
     * Private so that getInstance is the only way to obtain a manager.
     */
    private DeviceIdManager() {
    }
}
