/*
 * A base for stores that keep an ID as plain text in files under external storage, at the relative
 * paths a subclass returns from getPaths. write fills every listed path that does not exist yet,
 * writing a temporary sibling first and renaming it into place; read returns the content of the
 * first listed path that exists. Existing files are never overwritten. Errors are swallowed path
 * by path, so one failing location does not stop the others.
 */
package com.ishumei.device.token;

import android.os.Environment;

import com.ishumei.util.HashUtil;
import com.ishumei.util.StringHelper;
import com.rentarel.strings.StringDecoder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

abstract class FileStore extends BaseStore {

    /**
     * Paths from getPaths are relative to this directory and joined to it with File.separator.
     */
    private static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @Override
    public void write(String content) {
        try {
            List<String> paths = getPaths();
            if (paths == null || paths.size() == 0) {
                return;
            }

            String rootPath = getRootPath();
            for (String path : paths) {
                File file = new File(rootPath + File.separator + path);
                try {
                    if (!file.exists()) {
                        if (file.getParentFile() != null) {
                            file.getParentFile().mkdirs();
                        }
                        //临时文件
                        File tempFile = new File(file.getPath() + StringDecoder.decode("", ""));
                        // Blank content throws and is caught just below, so no file is created,
                        // although parent directories may already exist.
                        if (!StringHelper.isBlank(content)) {
                            Writer writer = null;
                            boolean success = false;
                            try {
                                writer = new FileWriter(tempFile);
                                writer.write(content);
                                success = true;
                            } finally {
                                if (writer != null) {
                                    writer.close();
                                }
                            }
                            // success is set only after write returns without throwing, so a
                            // failed write is never renamed into place.
                            if (success) {
                                //临时文件写入设备ID成功，重命名临时文件
                                tempFile.renameTo(file);
                            }
                        } else {
                            throw new IOException(StringDecoder.decode("", ""));
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public String read() {
        String deviceId = "";
        try {
            List<String> paths = getPaths();
            if (paths == null || paths.size() == 0) {
                // With no paths the result is null, while every other failure leaves it "".
                return null;
            }
            String rootPath = getRootPath();
            for (String path : paths) {
                File file = new File(rootPath + File.separator + path);
                try {
                    // If readFile throws, the loop moves on to the next path. Once a file is read,
                    // later paths are ignored, even if that content is empty.
                    if (file.exists()) {
                        deviceId = HashUtil.readFile(file);
                        break;
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return deviceId;
    }

    /**
     * Returns relative paths in search order; write fills every one of them that is missing.
     */
    protected abstract List<String> getPaths();
}
