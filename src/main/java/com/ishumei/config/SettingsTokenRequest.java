/*
 * Builds the request body for fetching settings. The body is a JSON object holding the token and a
 * nested payload with the current settings hash, version 1, the external device id and the package
 * name. The settings are read from the ConfigManager each time the body is built, so the hash
 * reflects whatever settings are held when the request is sent.
 */
package com.ishumei.config;

import com.ishumei.storage.AppContextHolder;
import com.ishumei.device.token.DeviceIdManager;
import com.ishumei.net.Result;
import com.ishumei.request.TokenRequest;
import com.ishumei.request.TokenResult;
import com.rentarel.strings.StringDecoder;

import org.json.JSONObject;

final class SettingsTokenRequest extends TokenRequest {
    private ConfigManager configManager;
    private String token;

    SettingsTokenRequest(ConfigManager configManager, String url, String requestBody,
            Result.Listener<TokenResult> listener, Result.ResponseCallback callback,
            String token) {
        super(url, requestBody, listener, callback);
        this.configManager = configManager;
        this.token = token;
    }

    @Override
    public final byte[] buildRequestBody() {
        byte[] bytes = null;
        try {
            ConfigSettings settings = this.configManager.getSettings();
            // A null settings object sends an empty hash. A settings object whose hash was never
            // set yields null, and JSONObject.put then leaves that key out.
            String settingsHash = settings == null ? "" : settings.getConfigHash();
            String platform = AppContextHolder.packageName;
            JSONObject request = new JSONObject();
            request.put(ConfigKeys.TOKEN, this.token);
            JSONObject payload = new JSONObject();
            payload.put(ConfigKeys.ACCOUNT, StringDecoder.decode("", ""));
            payload.put(ConfigKeys.SECRET, StringDecoder.decode("", ""));
            payload.put(ConfigKeys.SETTINGS, settingsHash);
            payload.put(ConfigKeys.VERSION, 1);
            payload.put(ConfigKeys.DEVICE_ID, DeviceIdManager.getInstance().getExternalId());
            payload.put(ConfigKeys.PLATFORM, platform);
            request.put(ConfigKeys.PAYLOAD, payload);
            // Encoded with a charset name that comes from the decoder. If that name is
            // unsupported, getBytes throws and, like any failure above, leaves bytes null.
            bytes = request.toString().getBytes(StringDecoder.decode("", ""));
        } catch (Exception e) {
            // any failure while building the body yields no body
        }
        return bytes;
    }
}
