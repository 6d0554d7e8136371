/*
 * Keeps the id as the text of a single file. Subclasses choose the location by overriding getKey,
 * getHashKey, getDirName or getFileName. By default the file name resolves through getHashKey to
 * getKey.
 */
package com.ishumei.device.token;

import com.ishumei.storage.AppContextHolder;
import com.ishumei.util.HashUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

/**
 * Keeps the id in one file: by default in the app's files dir, named by the store's hash key.
 */
public abstract class PathProvider extends BaseStore {

    protected String getKey() {
        return null;
    }

    protected String getHashKey() {
        return getKey();
    }

    /**
     * Needs AppContextHolder.context to be set. When it is null, the resulting exception is caught
     * in write and read.
     */
    protected String getDirName() {
        return AppContextHolder.context.getFilesDir().getPath();
    }

    protected String getFileName() {
        return getHashKey();
    }

    @Override
    public void write(String content) {
        try {
            File file = new File(getDirName(), getFileName());
            // Creates any missing parent directories. FileWriter then replaces the file's content
            // rather than appending to it.
            file.getParentFile().mkdirs();
            Writer writer = new FileWriter(file);
            try {
                writer.write(content);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public String read() {
        try {
            File file = new File(getDirName(), getFileName());
            // A missing file and a read failure both give an empty string, so callers cannot tell
            // the two apart.
            return file.exists() ? HashUtil.readFile(file) : "";
        } catch (Exception e) {
            return "";
        }
    }
}
