/*
 * Takes a single snapshot of device and process state for a detector event and returns it as JSON.
 * collect fills a DeviceInfoRecord with a timestamp and a per-call serial, followed by battery,
 * storage, radio, uptime, thread, debugger, heap, OS, display, IP and device-id values. It then
 * returns the record's JSON form.
 */
package com.ishumei.config;

import android.os.Build;
import android.os.Debug;
import android.os.StatFs;

import com.ishumei.storage.AppContextHolder;
import com.ishumei.device.token.DeviceIdManager;
import com.ishumei.sensors.BatteryMonitor;
import com.ishumei.sensors.DisplayInfo;
import com.ishumei.sensors.ProcessInfo;
import com.ishumei.sensors.RuntimeInfo;
import com.ishumei.sensors.StorageUtils;
import com.ishumei.smantifraud.AbsDetector;
import com.rentarel.strings.StringDecoder;

import org.json.JSONObject;

public final class SystemInfoDetector extends AbsDetector {
    @Override
    public final String getEventId() {
        return StringDecoder.decode("", "");
    }

    public final JSONObject collect() {
        DeviceInfoRecord record = new DeviceInfoRecord();
        record.setTimestamp(System.currentTimeMillis());
        // The serial comes from the base class counter, so each collect call gets the next number.
        record.setSerial(getAndIncrementSerial());
        record.setBatteryTemp(BatteryMonitor.getBatteryTemp());
        // Prepending an empty string stores the battery level as text rather than a number.
        record.setBatteryLevel("" + BatteryMonitor.getBatteryLevel());
        StatFs statFs = StorageUtils.getStatFs();
        // StorageUtils may return null, and the available and total byte fields are then simply
        // left unset.
        if (statFs != null) {
            record.setAvailableBytes(statFs.getAvailableBytes());
            record.setTotalBytes(statFs.getTotalBytes());
        }
        record.setRadioVersion(Build.getRadioVersion());

        record.setBatteryStatus(BatteryMonitor.getBatteryStatus());
        record.setBatteryHealth(BatteryMonitor.getBatteryHealth());
        record.setUptime(RuntimeInfo.getUptime());
        record.setThreadCount(ProcessInfo.getThreadCount());
        record.setDebugger(Debug.isDebuggerConnected() ? 1 : 0);
        // AppContextHolder.context must be set before collect runs, because a null context makes
        // this call throw.
        record.setFilesDir(AppContextHolder.context.getFilesDir().toString());
        record.setNativeHeap(ProcessInfo.getNativeHeap());
        record.setOsRelease(Build.VERSION.RELEASE);
        record.setDisplayMetrics(DisplayInfo.getDisplayMetrics());

        record.setIpAddress(StorageUtils.getIpAddress());

        record.setDeviceId(DeviceIdManager.getInstance().getDeviceId());

        record.setExtra(StringDecoder.decode("", ""));

        return record.getRecord();
    }
}
