/*
 * Builds a settings object from an encrypted JSON envelope, then caches it and refreshes it from
 * the network. getSettings returns the in-memory copy if there is one. Otherwise it decodes the
 * envelope saved in preferences, and after that falls back to decoding an empty envelope.
 * decodeSettings decrypts the payload with the class key and may unpack it, then passes the JSON
 * text to one of two parsers chosen by a format flag. requestSettings queues an HTTP request, and
 * a response that decodes both replaces the cache and is saved as the stored envelope for later
 * calls.
 */
package com.ishumei.config;

import android.text.TextUtils;

import com.ishumei.net.HttpRequest;
import com.ishumei.net.NetworkError;
import com.ishumei.net.Result;
import com.ishumei.net.RetryPolicy;
import com.ishumei.net.RequestQueue;
import com.ishumei.net.Response;
import com.ishumei.storage.AppContextHolder;
import com.ishumei.storage.PrefsHelper;
import com.ishumei.util.CipherUtil;
import com.ishumei.util.HashUtil;
import com.ishumei.util.StringHelper;
import com.ishumei.util.Unpacker;
import com.rentarel.strings.StringDecoder;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lazily created singleton whose only instance state is cachedSettings, so every caller going
 * through getInstance shares one cache.
 */
public final class ConfigManager {
    /**
     * Created once by getInstance under the class lock and never reset here.
     */
    private static ConfigManager instance;
    private static final String unusedKey = null;
    /**
     * Computed once at class initialisation; each decryption in decodeSettings uses this key, so
     * stored and downloaded envelopes must be encrypted with it.
     */
    private static final String cipherKey = StringHelper.decodeKey(StringDecoder.decode("", ""));
    /**
     * Null until a decode succeeds. It is written by getSettings and by the network success
     * handler, which overwrites any earlier value.
     */
    private ConfigSettings cachedSettings;

    /**
     * Decodes an empty envelope and tags any result with a source label. It returns null when
     * decoding fails and does not touch the cache.
     */
    private ConfigSettings loadDefaultSettings() {
        ConfigSettings decoded = decodeSettings("");
        if (decoded != null) {
            decoded.setSource(StringDecoder.decode("", ""));
        }
        return decoded;
    }

    /**
     * Decodes the envelope that the requestSettings handler saved, and tags it with its own source
     * label. The result is returned without being cached.
     */
    private ConfigSettings loadStoredSettings() {
        ConfigSettings decoded = decodeSettings(PrefsHelper.getStoredValue(AppContextHolder.context));
        if (decoded != null) {
            decoded.setSource(StringDecoder.decode("", ""));
        }
        return decoded;
    }

    /**
     * Lookup order is cache, then stored envelope, then the empty-envelope fallback. Once a
     * non-null value is cached, later calls return it without rereading preferences until a
     * network response replaces it.
     */
    public final ConfigSettings getSettings() {
        ConfigSettings current = this.cachedSettings;
        if (current != null) {
            return current;
        }
        ConfigSettings decoded = decodeSettings(PrefsHelper.getStoredValue(AppContextHolder.context));
        if (decoded != null) {
            decoded.setSource(StringDecoder.decode("", ""));
        }
        // The stored result is cached even when it is null. That leaves the cache empty, so the
        // fallback below runs and the next call tries storage again.
        this.cachedSettings = decoded;
        if (decoded != null) {
            return decoded;
        }
        ConfigSettings fallback = decodeSettings("");
        if (fallback != null) {
            fallback.setSource(StringDecoder.decode("", ""));
        }
        this.cachedSettings = fallback;
        return fallback;
    }

    /**
     * Parser for format 0, where item sections are JSON objects keyed by item name. Each optional
     * section has its own try, so a malformed field keeps the object's default and the later
     * fields still apply. Only a failure to parse the top-level JSON aborts, as an IOException
     * that decodeSettings turns into null.
     */
    private static ConfigSettings parseSettings(String response)
            throws IOException {
        ConfigSettings settings = new ConfigSettings();
        try {
            JSONObject jsonObject = new JSONObject(response);
            try {
                // Typed items come as an object that maps each item name to an object carrying a
                // type and a value.
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    settings.setTypedItems(parseTypedItemMap(
                            jsonObject.getJSONObject(StringDecoder.decode("", ""))));
                }
            } catch (Exception ignored) {
            }
            try {
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    settings.setItems(parseItemMap(jsonObject.getJSONObject(StringDecoder.decode("", ""))));
                }
            } catch (Exception ignored) {
            }
            try {
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    // The enabled set comes from an object whose values are booleans; see
                    // getEnabledKeys for which keys survive.
                    settings.setEnabledKeys(getEnabledKeys(jsonObject.getJSONObject(StringDecoder.decode("", ""))));
                }
            } catch (Exception ignored) {
            }
            try {
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    settings.setFirstFlag(jsonObject.getBoolean(StringDecoder.decode("", "")));
                }
            } catch (Exception ignored) {
            }
            try {
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    settings.setSecondFlag(jsonObject.getBoolean(StringDecoder.decode("", "")));
                }
            } catch (Exception ignored) {
            }
            try {
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    settings.setThirdFlag(jsonObject.getBoolean(StringDecoder.decode("", "")));
                }
            } catch (Exception ignored) {
            }
            try {
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    settings.setFourthFlag(jsonObject.getBoolean(StringDecoder.decode("", "")));
                }
            } catch (Exception ignored) {
            }
            // Keeps the exact decrypted JSON text, and a hash computed over that same string,
            // alongside the parsed fields.
            settings.setRawConfig(response);
            settings.setConfigHash(HashUtil.hash(response));
            return settings;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Collects the keys whose value reads as boolean true. For example, {"a":true,"b":false,"c":1}
     * yields {"a"}, because getBoolean throws on 1 and only that key is skipped. The call to
     * next() sits inside the try, so a failure never stops the loop early.
     */
    private static Set<String> getEnabledKeys(JSONObject jsonObject) {
        HashSet<String> hashSet = new HashSet<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            try {
                String next = keys.next();
                if (jsonObject.getBoolean(next)) {
                    hashSet.add(next);
                }
            } catch (Exception ignored) {
            }
        }
        return hashSet;
    }

    /**
     * Parser for format 1, where item sections are arrays of single-key objects and enabled keys
     * are marked by a prefix on top-level keys. Unlike parseSettings, it returns null instead of
     * throwing when the JSON itself cannot be parsed.
     */
    private static ConfigSettings parseSettingsSafely(String response) {
        ConfigSettings settings = new ConfigSettings();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Both values share one try. If the first key exists but is not an int, the second
            // value is not read either.
            try {
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    settings.setFirstValue(jsonObject.getInt(StringDecoder.decode("", "")));
                }
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    settings.setSecondValue(jsonObject.getInt(StringDecoder.decode("", "")));
                }
            } catch (Exception ignored) {
            }
            try {
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    settings.setTypedItems(parseTypedItemArray(
                            jsonObject.getJSONArray(StringDecoder.decode("", ""))));
                }
            } catch (Exception ignored) {
            }
            try {
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    settings.setItems(parseItemArray(
                            jsonObject.getJSONArray(StringDecoder.decode("", ""))));
                }
            } catch (Exception ignored) {
            }
            // Scans every top-level key, not a nested object, so any prefixed boolean key anywhere
            // at the top level ends up in the enabled set.
            try {
                settings.setEnabledKeys(getPrefixedKeys(jsonObject));
            } catch (Exception ignored) {
            }
            try {
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    settings.setFirstFlag(jsonObject.getBoolean(StringDecoder.decode("", "")));
                }
            } catch (Exception ignored) {
            }
            try {
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    settings.setSecondFlag(jsonObject.getBoolean(StringDecoder.decode("", "")));
                }
            } catch (Exception ignored) {
            }
            try {
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    settings.setThirdFlag(jsonObject.getBoolean(StringDecoder.decode("", "")));
                }
            } catch (Exception ignored) {
            }
            try {
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    settings.setFourthFlag(jsonObject.getBoolean(StringDecoder.decode("", "")));
                }
            } catch (Exception ignored) {
            }
            try {
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    settings.setFifthFlag(jsonObject.getBoolean(StringDecoder.decode("", "")));
                }
            } catch (Exception ignored) {
            }
            try {
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    settings.setSixthFlag(jsonObject.getBoolean(StringDecoder.decode("", "")));
                }
            } catch (Exception ignored) {
            }
            try {
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    settings.setThirdValue(jsonObject.getInt(StringDecoder.decode("", "")));
                }
            } catch (Exception ignored) {
            }
            try {
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    settings.setFourthValue(jsonObject.getInt(StringDecoder.decode("", "")));
                }
            } catch (Exception ignored) {
            }
            try {
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    settings.setFifthValue(jsonObject.getInt(StringDecoder.decode("", "")));
                }
            } catch (Exception ignored) {
            }
            try {
                // optInt returns the default when a key is absent or not numeric, so these three
                // values end up as 60, 100 and 10 unless the JSON supplies ints.
                settings.setSixthValue(jsonObject.optInt(StringDecoder.decode("", ""), 60));
                settings.setSeventhValue(jsonObject.optInt(StringDecoder.decode("", ""), 100));
                settings.setEighthValue(jsonObject.optInt(StringDecoder.decode("", ""), 10));
            } catch (Exception ignored) {
            }
            settings.setRawConfig(response);
            settings.setConfigHash(HashUtil.hash(response));
            return settings;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Envelope layout: a required int cipher mode, a required encoded payload string, and optional
     * int packed and format flags that default to 0. Any failure returns null, whether in JSON,
     * byte decoding, decryption, unpacking or a parser exception. Callers therefore only ever see
     * a settings object or null.
     */
    private static ConfigSettings decodeSettings(String response) {
        if (response == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            int cipherMode = jsonObject.getInt(StringDecoder.decode("", ""));
            int packed = jsonObject.has(StringDecoder.decode("", "")) ? jsonObject.getInt(StringDecoder.decode("", "")) : 0;
            int format = jsonObject.has(StringDecoder.decode("", "")) ? jsonObject.getInt(StringDecoder.decode("", "")) : 0;
            byte[] encrypted =
                    HashUtil.decodeBytes(jsonObject.getString(StringDecoder.decode("", "")));
            String configJson;
            // A packed value of exactly 1 decrypts to bytes, unpacks them, and then builds a
            // string with an explicit charset. Any other value, including 2, decrypts straight to
            // a string.
            if (packed == 1) {
                byte[] decrypted = Unpacker.unpack(CipherUtil.decryptBytes(cipherKey, encrypted, cipherMode));
                configJson = new String(decrypted, 0, decrypted.length, StringDecoder.decode("", ""));
            } else {
                configJson = CipherUtil.decryptString(cipherKey, encrypted, cipherMode);
            }
            // Only format 1 selects the tolerant array-based parser, which can itself return null.
            // Every other value goes to parseSettings.
            if (format == 1) {
                return parseSettingsSafely(configJson);
            }

            return parseSettings(configJson);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Keeps top-level keys that start with a prefix and whose value is true, and stores the second
     * piece of the key split on a separator. split takes a regular expression. A key that yields
     * fewer than two pieces throws on index 1 and is skipped by the catch.
     */
    private static Set<String> getPrefixedKeys(JSONObject jsonObject) {
        HashSet<String> hashSet = new HashSet<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            try {
                String next = keys.next();
                if (next.startsWith(StringDecoder.decode("", ""))
                        && jsonObject.getBoolean(next)) {
                    hashSet.add(next.split(StringDecoder.decode("", ""))[1]);
                }
            } catch (Exception ignored) {
            }
        }
        return hashSet;
    }

    /**
     * Each array element is an object whose first key names the item. That key maps to an object
     * with a string value field. A later entry with the same name overwrites an earlier one, and
     * an element that raises JSONException is skipped without stopping the loop.
     */
    private static Map<String, ConfigSettings.ConfigItem> parseItemArray(JSONArray array) {
        HashMap<String, ConfigSettings.ConfigItem> hashMap = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject entry = array.getJSONObject(i);
                ConfigSettings.ConfigItem configItem = new ConfigSettings.ConfigItem();
                String next = entry.keys().next();
                JSONObject itemObject = entry.getJSONObject(next);
                configItem.setKey(next);
                configItem.setValue(itemObject.getString(
                        StringDecoder.decode("", "")));
                hashMap.put(configItem.getKey(), configItem);
            } catch (JSONException ignored) {
            }
        }
        return hashMap;
    }

    /**
     * The static synchronized method and the inner block both lock ConfigManager.class, so
     * concurrent first calls still create exactly one instance.
     */
    public static synchronized ConfigManager getInstance() {
        synchronized (ConfigManager.class) {
            if (instance == null) {
                instance = new ConfigManager();
            }
            return instance;
        }
    }

    /**
     * Object form of the item list: every key is an item name and maps to an object with a string
     * value field. An entry whose value is not an object, or lacks that field, is dropped alone.
     */
    private static Map<String, ConfigSettings.ConfigItem> parseItemMap(JSONObject jsonObject) {
        HashMap<String, ConfigSettings.ConfigItem> hashMap = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            try {
                ConfigSettings.ConfigItem configItem = new ConfigSettings.ConfigItem();
                String next = keys.next();
                JSONObject itemObject = jsonObject.getJSONObject(next);
                configItem.setKey(next);
                configItem.setValue(itemObject.getString(
                        StringDecoder.decode("", "")));
                hashMap.put(configItem.getKey(), configItem);
            } catch (Exception ignored) {
            }
        }
        return hashMap;
    }

    /**
     * Each element's first key names the item. The item's type string maps to type 0 or type 1,
     * and any other type, or a missing type field, leaves the item out of the map. A later
     * duplicate name replaces the earlier item.
     */
    private static Map<String, ConfigSettings.TypedConfigItem> parseTypedItemArray(JSONArray array) {
        HashMap<String, ConfigSettings.TypedConfigItem> hashMap = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject entry = array.getJSONObject(i);
                ConfigSettings.TypedConfigItem typedConfigItem = new ConfigSettings.TypedConfigItem();
                String next = entry.keys().next();
                JSONObject itemObject = entry.getJSONObject(next);
                typedConfigItem.setKey(next);
                if (TextUtils.equals(StringDecoder.decode("", ""),
                        itemObject.getString(StringDecoder.decode("", "")))) {
                    typedConfigItem.setType(0);
                } else {
                    // items of any other type are skipped
                    if (!TextUtils.equals(StringDecoder.decode("", ""),
                            itemObject.getString(StringDecoder.decode("", "")))) {
                        continue;
                    }
                    typedConfigItem.setType(1);
                }
                typedConfigItem.setValue(itemObject.getString(
                        StringDecoder.decode("", "")));
                hashMap.put(typedConfigItem.getKey(), typedConfigItem);
            } catch (JSONException ignored) {
            }
        }
        return hashMap;
    }

    /**
     * Same type mapping as parseTypedItemArray, applied to the object form, where every key of the
     * object is an item name.
     */
    private static Map<String, ConfigSettings.TypedConfigItem> parseTypedItemMap(JSONObject jsonObject) {
        HashMap<String, ConfigSettings.TypedConfigItem> hashMap = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            try {
                ConfigSettings.TypedConfigItem typedConfigItem = new ConfigSettings.TypedConfigItem();
                String next = keys.next();
                JSONObject itemObject = jsonObject.getJSONObject(next);
                typedConfigItem.setKey(next);
                if (TextUtils.equals(StringDecoder.decode("", ""),
                        itemObject.getString(StringDecoder.decode("", "")))) {
                    typedConfigItem.setType(0);
                } else {
                    // items of any other type are skipped
                    if (!TextUtils.equals(StringDecoder.decode("", ""),
                            itemObject.getString(StringDecoder.decode("", "")))) {
                        continue;
                    }
                    typedConfigItem.setType(1);
                }
                typedConfigItem.setValue(itemObject.getString(
                        StringDecoder.decode("", "")));
                hashMap.put(typedConfigItem.getKey(), typedConfigItem);
            } catch (Exception ignored) {
            }
        }
        return hashMap;
    }

    /**
     * Returns as soon as the request is queued; decoding and caching happen later, when the queue
     * delivers a response to the listener. The error callback is empty, so a failed request leaves
     * the cache and the stored envelope as they were.
     */
    public final void requestSettings(String url,
                                      String body,
                                      String altUrl) {
        final ConfigManager manager = this;
        HttpRequest request = new HttpRequest(
                url,
                body,
                new Result.Listener() {
                    private void handleResponse(Response response) {
                        if (response.getBody() == null) {
                            return;
                        }

                        // Uses the platform default charset for the response bytes. The text is
                        // still the encrypted envelope, not the settings JSON.
                        String configData = new String(response.getBody());
                        ConfigSettings settings = decodeSettings(configData);
                        // A response that does not decode is ignored, so it can never overwrite a
                        // cached or stored envelope that worked.
                        if (settings == null) {
                            return;
                        }
                        // The cache is replaced before persisting. The raw envelope is stored
                        // rather than the decrypted JSON, so getSettings and loadStoredSettings
                        // decrypt it again on later reads.
                        manager.cachedSettings = settings;
                        PrefsHelper.setStoredValue(AppContextHolder.context,
                                configData);
                    }

                    @Override
                    public final void onSuccess(Object obj) {
                        handleResponse((Response) obj);
                    }
                },

                new Result.ResponseCallback() {
                    @Override
                    public final void onError(NetworkError networkError) {
                    }
                },
                altUrl) {
        };
        request.setRetryPolicy(
                new RetryPolicy(30000, 0, 0.0f));
        // The request goes on the shared queue singleton, which owns sending it.
        RequestQueue.getInstance().add(
                request);
    }
}
