/*
 * Reads a device identifier by querying a content provider and taking one named column from the
 * first row. It returns an empty string when the cursor or column is missing or anything throws.
 */
package com.ishumei.device.id;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.rentarel.strings.StringDecoder;

public final class CursorIdReader extends DeviceIdReader {

    private Context context;

    CursorIdReader(Context context) {
        this.context = context;
    }

    @Override
    public final String readId() {
        String id = "";

        try {
            Uri local = Uri.parse(StringDecoder.decrypt("", ""));
            Cursor cursor = context.getContentResolver().query(local, null, null, new String[]{StringDecoder.decrypt("", "")}, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    // A negative index means the column is absent, so the id stays empty instead
                    // of calling getString with -1.
                    int idx = cursor.getColumnIndex(StringDecoder.decrypt("", ""));
                    id = idx >= 0 ? cursor.getString(idx) : "";
                } finally {
                    // The cursor is closed in finally even if reading throws.
                    cursor.close();
                }
            }

        } catch (Throwable e) {

        }
        return id;


    }
}
