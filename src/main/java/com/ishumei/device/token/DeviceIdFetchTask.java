/*
 * A Runnable that hands exactly one id to the callback. The id comes from the manager's queryId
 * when sync is true, otherwise from the static getDeviceId. The callback runs on whichever thread
 * executes the task.
 */
package com.ishumei.device.token;

import com.ishumei.smantifraud.SmAntiFraud;

/**
 * Looks the device id up off the caller's thread: only the stored one when {@code sync}.
 */
final class DeviceIdFetchTask implements Runnable {
    private final DeviceIdManager manager;
    private final boolean sync;
    private final SmAntiFraud.IDeviceIdCallback callback;

    DeviceIdFetchTask(DeviceIdManager manager, boolean sync, SmAntiFraud.IDeviceIdCallback callback) {
        this.manager = manager;
        this.sync = sync;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onResult(sync ? manager.queryId() : DeviceIdManager.getDeviceId());
    }
}
