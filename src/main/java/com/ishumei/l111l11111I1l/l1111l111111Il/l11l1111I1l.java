package com.ishumei.l111l11111I1l.l1111l111111Il;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.rentarel.strings.StringDecoder;

public final class l11l1111I1l extends l111l1111lI1l {
	private Context l1111l111111Il;

	l11l1111I1l(final Context context) {
		this.l1111l111111Il = context;
	}

	@Override
	public final String l1111l111111Il() {
		final Uri uri = Uri.parse(StringDecoder.decode("", ""));
		final ContentResolver contentResolver = this.l1111l111111Il.getContentResolver();
		if (contentResolver == null) {
			return "";
		}
		final Cursor query = contentResolver.query(uri, null, null, null, null);
		String string = "";
		if (query != null) {
			try {
				final int index = query.getColumnIndex(StringDecoder.decode("", ""));
				if (query.moveToNext() && index >= 0) {
					string = query.getString(index);
				}
			} finally {
				query.close();
			}
		}
		return string;
	}
}
