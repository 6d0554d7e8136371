/*
 * Reads an id from the first row of a content provider query. It returns an empty string when
 * there is no resolver, no cursor, no row or no such column. The column value itself may also be
 * null.
 */
package com.ishumei.l111l11111I1l.l1111l111111Il;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.rentarel.strings.StringDecoder;

public final class ContentProviderIdSource extends IdSource {
	private Context context;

	ContentProviderIdSource(final Context context) {
		this.context = context;
	}

	@Override
	public final String getId() {
		final Uri uri = Uri.parse(StringDecoder.decode("", ""));
		final ContentResolver contentResolver = this.context.getContentResolver();
		if (contentResolver == null) {
			return "";
		}
		final Cursor cursor = contentResolver.query(uri, null, null, null, null);
		String id = "";
		if (cursor != null) {
			try {
				final int index = cursor.getColumnIndex(StringDecoder.decode("", ""));
				if (cursor.moveToNext() && index >= 0) {
					id = cursor.getString(index);
				}
			} finally {
				// Closed in finally, so the cursor is released even when reading the column
				// throws.
				cursor.close();
			}
		}
		return id;
	}
}
