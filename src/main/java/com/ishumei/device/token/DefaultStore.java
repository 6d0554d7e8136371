/*
 * A file store with exactly one relative path, built once from a decoded constant prefix;
 * FileStore resolves that path under external storage when reading or writing.
 */
package com.ishumei.device.token;

import com.ishumei.util.StringHelper;
import com.rentarel.strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public final class DefaultStore extends FileStore {

    private static final String prefix = StringHelper.reveal(StringDecoder.decode("", ""));
    private final List<String> paths = new ArrayList<String>();

    public DefaultStore() {
        paths.add(prefix);
    }

    @Override
    protected final List<String> getPaths() {
        return paths;
    }

}
