/*
 * Overrides only the file name, passing a decoded name through StringHelper.reveal. The directory
 * stays PathProvider's default.
 */
package com.ishumei.device.token;

import com.ishumei.util.StringHelper;
import com.rentarel.strings.StringDecoder;

/**
 * The file earlier versions of the SDK kept the id in.
 */
public final class LegacyStore extends PathProvider {

    @Override
    protected final String getFileName() {
        return StringHelper.reveal(StringDecoder.decode("", ""));
    }
}
