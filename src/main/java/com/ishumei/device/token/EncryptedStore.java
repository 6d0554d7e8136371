/*
 * A file store that passes content through SMSDK.x3 before saving and through SMSDK.x5 after
 * reading, both with a key made of a decoded prefix plus the public key. It keeps one path for
 * each entry in dirs, every path ending in that key, and FileStore reads the first one that
 * exists.
 */
package com.ishumei.device.token;

import com.ishumei.dfp.SMSDK;
import com.ishumei.util.StringHelper;
import com.rentarel.strings.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class EncryptedStore extends FileStore {

    private static final String prefix = StringHelper.reveal(StringDecoder.decode("", ""));
    /**
     * Because each path is dir + separator + key, the empty first entry places a copy directly
     * under the storage root.
     */
    private static final String[] dirs = new String[]{
            "", //根目录
            StringHelper.reveal(StringDecoder.decode("", "")),
            StringHelper.reveal(StringDecoder.decode("", "")),
            StringHelper.reveal(StringDecoder.decode("", "")),
            StringHelper.reveal(StringDecoder.decode("", ""))
    };

    private final List<String> paths;

    private final String key;

    public EncryptedStore(String pubKey) {
        key = prefix + pubKey;
        paths = new ArrayList<String>();
        for (String dir : dirs) { //读取顺序
            paths.add(dir + File.separator + key);
        }
    }

    @Override
    protected final List<String> getPaths() {
        return paths;
    }

    @Override
    public final void save(String content) {
        try {
            // If x3 or the save throws IOException, the save is skipped, so no unprocessed content
            // reaches the files.
            content = SMSDK.x3(key, content);
            super.save(content);
        } catch (IOException e) {
        }
    }

    @Override
    public final String read() {
        String token = "";
        try {
            // If the read or x5 throws IOException, "" is returned instead of an error.
            token = SMSDK.x5(key, super.read());
        } catch (IOException e) {
        }
        return token;
    }
}
