/*
 * A file store that saves, at one path for each entry in dirs, a HashUtil digest of the
 * organization, a decoded constant and the content, rather than the content itself. Each file name
 * is a decoded prefix followed by the public key. read is inherited unchanged from FileStore, so
 * it returns the stored digest, not the ID.
 */
package com.ishumei.device.token;

import com.ishumei.util.HashUtil;
import com.ishumei.util.StringHelper;
import com.rentarel.strings.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PrimaryStore extends FileStore {

    private static final String prefix = StringHelper.reveal(StringDecoder.decode("", ""));
    private static final String[] dirs = new String[]{StringHelper.reveal(StringDecoder.decode("", "")), StringHelper.reveal(StringDecoder.decode("", "")), StringHelper.reveal(StringDecoder.decode("", "")), StringHelper.reveal(StringDecoder.decode("", ""))};

    private final List<String> paths;

    private final String key;

    public PrimaryStore(String organization, String publicKey) {
        // The key is the organization; the public key goes only into the file name.
        key = organization;
        String fileName = prefix + publicKey;
        paths = new ArrayList<String>();
        for (String dir : dirs) { //读取顺序
            paths.add(dir + File.separator + fileName);
        }
    }

    @Override
    protected final List<String> getPaths() {
        return paths;
    }

    @Override
    public final void save(String content) {
        try {
            // If the digest or the save throws IOException, nothing is saved.
            content = HashUtil.digest((key + StringDecoder.decode("", "") + content).getBytes());
            super.save(content);
        } catch (IOException e) {
        }
    }
}
