/*
 * Loads a class by name, creates it through its no-argument constructor and calls a method taking
 * a Context to get the id. Any failure gives an empty string, including a missing class, a missing
 * method or a non-String result.
 */
package com.ishumei.l111l11111I1l.l1111l111111Il;

import android.content.Context;

import com.rentarel.strings.StringDecoder;

public final class ReflectionIdSource extends IdSource {
	private Context context;

	ReflectionIdSource(final Context context) {
		this.context = context;
	}

	@Override
	public final String getId() {
		try {
			final Class<?> sourceClass = Class.forName(StringDecoder.decode("", ""));
			final Object instance = sourceClass.newInstance();
			return (String) sourceClass.getMethod(StringDecoder.decode("", ""), Context.class).invoke(instance, this.context);
		} catch (Exception ex) {
			return "";
		}
	}
}
