package com.ishumei.task;

import com.ishumei.util.ReflectUtil;
import com.ishumei.util.StringHelper;
import com.rentarel.strings.StringDecoder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

/**
 * A {@link RecentItemQueue} represents a thread-safe queue which
 * holds the most recent data and provides some specific methods
 * for querying existence by tag.
 * 
 */
public class RecentItemQueue<E> {
    private int capacity;
    private Queue<Entry<E, Integer>> items;

    /**
     * Create an item queue with capacity {@code size}
     * 
     * @param size
     */
    public RecentItemQueue(int size) {
        capacity = size;
        items = new LinkedList<Entry<E, Integer>>();
    }

    public RecentItemQueue() {
        this(Integer.MAX_VALUE);
    }

    /**
     * Offer an item to queue with tag 0 and return the result of the offer, if
     * exceed the original {@link #capacity} then poll out the earliest one.
     * 
     * @param item
     * @param tag
     *            not used, new items always start with tag 0
     * @return the result of the offer
     */
    public final synchronized boolean add(E item, int tag) {
        boolean added = items.add(new Entry<E, Integer>(item, 0));
        while (items.size() > capacity) { // offer an item and poll out others
            items.remove();
        }
        return added;
    }

    /**
     * Count items whose tag equals either of the first two entries of {@code tags}.
     * 
     * @param tags
     * @return the count of items
     */
    public final synchronized int countByTags(int... tags) {
        int count = 0;
        for (Entry<E, Integer> entry : items) {
            for (int k = 0; k < 2; ++k) {
                final int tag = tags[k];
                if (entry.tag == tag) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * An alternative of {@link #values()} in {@link java.util.Map}
     * 
     * @return a list contains the items only
     */
    public final synchronized List<E> values() {
        List<E> list = new ArrayList<E>(items.size() + 1);
        for (Entry<E, Integer> entry : items) {
            list.add(entry.value);
        }

        return list;
    }

    /**
     * An alternative of {@link #values()} in {@link java.util.Map}
     * 
     * @param tags
     * @return a list contains the items whose tag equals either of the first two entries of {@code tags}
     */
    public final synchronized List<E> valuesByTags(int... tags) {
        List<E> list = new ArrayList<E>(items.size() + 1);
        for (Entry<E, Integer> entry : items) {
            for (int j = 0; j < 2; ++j) {
                final int tag = tags[j];
                if (entry.tag == tag) {
                    list.add(entry.value);
                }
            }
        }

        return list;
    }

    /**
     * Remove all items which belongs to {@code set}.
     * 
     * @param set
     */
    public final synchronized void removeAll(Set<E> set) {
        for (Iterator<Entry<E, Integer>> it = items.iterator(); it.hasNext();) {
            E item = it.next().value;
            if (set.contains(item)) {
                it.remove();
            }
        }
    }

    /**
     * Update all items which belongs to {@code set}, set their tag to
     * {@code tag}
     * 
     * @param set
     * @param tag
     */
    public final synchronized void retagAll(Set<E> set, int tag) {
        for (Entry<E, Integer> entry : items) {
            if (set.contains(entry.value)) {
                entry.tag = tag;
            }
        }
    }

    static final class Entry<V, T> {
        public final V value;
        public T tag;

        /**
         * 构造函数
         */
        Entry(V value, T tag) {
            this.value = value;
            this.tag = tag;
        }
    }

    /**
     * Reads the static fields of a class resolved by name and keeps the values of
     * those whose lower-cased name occurs in a second resolved string.
     */
    public static HashMap<String, String> collectStaticFields() {
        HashMap<String, String> deviceInfoMap = new HashMap<String, String>();
        try {
            Field[] fields = ReflectUtil.getFields(StringHelper.transform(StringDecoder.decode("", "")));
            String wantedNames = StringHelper.transform(StringDecoder.decode("", ""));
            for (Field field : fields) {
                field.setAccessible(true);
                String fieldName = field.getName().toLowerCase();
                if (wantedNames.contains(fieldName))
                    deviceInfoMap.put(fieldName, String.valueOf(field.get(null)));
            }
        } catch (Exception e) {}
        return deviceInfoMap;
    }

}
