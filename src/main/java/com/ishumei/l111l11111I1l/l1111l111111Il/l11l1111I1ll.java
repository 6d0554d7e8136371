package com.ishumei.l111l11111I1l.l1111l111111Il;

import android.content.Context;

import com.rentarel.strings.StringDecoder;

public final class l11l1111I1ll extends l111l1111lI1l {
	private Context l1111l111111Il;

	l11l1111I1ll(final Context context) {
		this.l1111l111111Il = context;
	}

	@Override
	public final String l1111l111111Il() {
		try {
			final Class<?> forName = Class.forName(StringDecoder.decode("", ""));
			final Object instance = forName.newInstance();
			return (String) forName.getMethod(StringDecoder.decode("", ""), Context.class).invoke(instance, this.l1111l111111Il);
		} catch (Exception ex) {
			return "";
		}
	}
}
