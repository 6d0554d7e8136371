/*
 * Names one directory and one file, both decoded constants, for PathProvider to work with.
 */
package com.ishumei.device.token;

import com.ishumei.util.StringHelper;
import com.rentarel.strings.StringDecoder;

public final class FallbackStore extends PathProvider {

    @Override
    protected final String getDirName() {
        return StringHelper.reveal(StringDecoder.decode("", ""));
    }

    @Override
    protected final String getFileName() {
        return StringHelper.reveal(StringDecoder.decode("", ""));
    }
}
