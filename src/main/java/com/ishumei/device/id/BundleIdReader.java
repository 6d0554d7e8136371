/*
 * Reads a device identifier string by calling a method on a content provider and taking a string
 * from the bundle it returns. It returns an empty string when the provider is absent, the status
 * is not zero, or anything throws.
 */
package com.ishumei.device.id;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;

import com.rentarel.strings.StringDecoder;

public final class BundleIdReader extends DeviceIdReader {
    private final Context context;

    BundleIdReader(Context context) {
        this.context = context;
    }

    @Override
    public final String readId() {
        String id = "";
        Uri local = Uri.parse(StringDecoder.decrypt("", ""));
        try {
            BaseBundle bundle = null;
            // The client is closed in the finally block, so the provider connection is released
            // even when call throws.
            ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(local);
            if (client != null) {
                try {
                    bundle = client.call(StringDecoder.decrypt("", ""), null, null);
                } finally {
                    client.close();
                }
            }

            // Status defaults to -1, so a null bundle or a missing status key leaves the id empty.
            // Only a status of exactly 0 reads the id string.
            int status = -1;
            if (bundle != null) {
                status = bundle.getInt(StringDecoder.decrypt("", ""), -1);
            }

            if (status == 0) {
                id = bundle.getString(StringDecoder.decrypt("", ""));
            }
        } catch (Exception e) {

        }

        return id;
    }
}
