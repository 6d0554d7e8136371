/*
 * Pairs reading the stored id with saving a new one.
 */
package com.ishumei.core.store.id;

/**
 * A place the device id is kept.
 */
public interface IdStore {
    String getId();

    void save(String id);
}
