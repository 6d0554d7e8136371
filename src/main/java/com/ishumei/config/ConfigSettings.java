/*
 * Holds the remote settings in one mutable bean, filled field by field through setters. Its only
 * getters are getConfigHash and isValid, plus ConfigItem's key, so most stored fields cannot be
 * read back through this class. Validity depends only on whether a raw config was stored. A bean
 * with every other field set but no raw config still reads as invalid, and ReportSender then sends
 * nothing.
 */
package com.ishumei.config;

import java.util.Map;
import java.util.Set;

/**
 * The SDK's remote settings as ConfigManager decodes them.
 */
public final class ConfigSettings {
    private String source;
    private String rawConfig;
    /**
     * Stays null until setConfigHash is called. SettingsTokenRequest passes a null hash straight
     * to JSONObject.put, which drops the key from the payload instead of sending an empty value.
     */
    private String configHash;
    private Map<String, TypedConfigItem> typedItems;
    private Map<String, ConfigItem> items;
    private Set<String> enabledKeys;
    /**
     * Written only through the setters below; no getter in this class exposes them.
     */
    private boolean firstFlag, secondFlag, thirdFlag, fourthFlag, fifthFlag, sixthFlag;
    private int firstValue, secondValue, thirdValue, fourthValue, fifthValue, sixthValue, seventhValue, eighthValue;

    public void setSource(String source) {
        this.source = source;
    }

    public void setRawConfig(String rawConfig) {
        this.rawConfig = rawConfig;
    }

    public void setConfigHash(String configHash) {
        this.configHash = configHash;
    }

    /** The hash of the settings in hand; sent back so the server knows which settings the SDK has. */
    public String getConfigHash() {
        return configHash;
    }

    /** Settings are valid once decoded from a config. */
    public boolean isValid() {
        // Any non-null rawConfig counts as valid, whatever its content; nothing else is checked.
        return rawConfig != null;
    }

    public void setTypedItems(Map<String, TypedConfigItem> typedItems) {
        this.typedItems = typedItems;
    }

    public void setItems(Map<String, ConfigItem> items) {
        this.items = items;
    }

    public void setEnabledKeys(Set<String> enabledKeys) {
        this.enabledKeys = enabledKeys;
    }

    public void setFirstFlag(boolean value) { firstFlag = value; }
    public void setSecondFlag(boolean value) { secondFlag = value; }
    public void setThirdFlag(boolean value) { thirdFlag = value; }
    public void setFourthFlag(boolean value) { fourthFlag = value; }
    public void setFifthFlag(boolean value) { fifthFlag = value; }
    public void setSixthFlag(boolean value) { sixthFlag = value; }
    public void setFirstValue(int value) { firstValue = value; }
    public void setSecondValue(int value) { secondValue = value; }
    public void setThirdValue(int value) { thirdValue = value; }
    public void setFourthValue(int value) { fourthValue = value; }
    public void setFifthValue(int value) { fifthValue = value; }
    public void setSixthValue(int value) { sixthValue = value; }
    public void setSeventhValue(int value) { seventhValue = value; }
    public void setEighthValue(int value) { eighthValue = value; }

    /**
     * A key/value pair. Only the key has a getter, so the value can be set but not read through
     * this class.
     */
    public static class ConfigItem {
        private String key;
        private String value;

        public void setKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Adds an int type to an item and keeps the inherited key and value handling unchanged.
     */
    public static final class TypedConfigItem extends ConfigItem {
        private int type;

        public void setType(int type) {
            this.type = type;
        }
    }
}
