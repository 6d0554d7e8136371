/*
 * An immutable name/value pair with value-based equality. equals and hashCode both use name and
 * value and both accept nulls. Two headers with null names and equal values are therefore equal
 * and hash alike.
 */
package com.ishumei.net;

import android.text.TextUtils;

import com.rentarel.strings.StringDecoder;

public final class HttpHeader {
    private final String key;
    private final String value;

    public HttpHeader(String name, String value) {
        this.key = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final HttpHeader other = (HttpHeader) o;
        return TextUtils.equals(key, other.key) && TextUtils.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        // The usual 31-multiplier combination. A null part counts as 0, matching TextUtils.equals
        // treating two nulls as equal.
        int result = key == null ? 0 : key.hashCode();
        result = 31 * result + (value == null ? 0 : value.hashCode());
        return result;
    }

    public String getName() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Joins a decoded prefix, the key, a decoded separator, the value and a decoded suffix. A
        // null key or value is written as the text null.
        StringBuilder sb = new StringBuilder(StringDecoder.decode("", ""));
        sb.append(key);
        sb.append(StringDecoder.decode("", ""));
        sb.append(value).append(StringDecoder.decode("", ""));
        return sb.toString();
    }
}
