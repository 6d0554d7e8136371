/*
 * Maps IdStore onto storage read and written as a whole: save writes the id as the full content,
 * and getId returns whatever read returns.
 */
package com.ishumei.device.token;

import com.ishumei.core.store.id.IdStore;

/**
 * An id store over a content read and written as a whole.
 */
public abstract class BaseStore implements IdStore {

    public abstract void write(String content);

    public abstract String read();

    @Override
    public void save(String id) {
        write(id);
    }

    @Override
    public String getId() {
        return read();
    }
}
