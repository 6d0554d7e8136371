/*
 * Stand-in for ByteDance AppLog's InitConfig: the settings the app hands to AppLog.init.
 */
package com.bytedance.applog;

import com.bytedance.applog.picker.Picker;

public class InitConfig {

    private final String aid;
    private final String channel;
    private int uriConfig;
    private boolean abEnable;
    private Picker picker;
    private boolean autoStart;
    private boolean logEnable;
    private boolean deferredALinkEnabled;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public String getAid() { return aid; }

    public String getChannel() { return channel; }

    public int getUriConfig() { return uriConfig; }

    public void setUriConfig(int uriConfig) { this.uriConfig = uriConfig; }

    public boolean isAbEnable() { return abEnable; }

    public void setAbEnable(boolean abEnable) { this.abEnable = abEnable; }

    public Picker getPicker() { return picker; }

    public void setPicker(Picker picker) { this.picker = picker; }

    public boolean isAutoStart() { return autoStart; }

    public void setAutoStart(boolean autoStart) { this.autoStart = autoStart; }

    public boolean isLogEnable() { return logEnable; }

    public void setLogEnable(boolean logEnable) { this.logEnable = logEnable; }

    public boolean isDeferredALinkEnabled() { return deferredALinkEnabled; }

    public void enableDeferredALink() { this.deferredALinkEnabled = true; }
}
