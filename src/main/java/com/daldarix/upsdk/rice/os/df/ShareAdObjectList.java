/*
 * Lazily created list of ShareAdObject entries supporting only add and size.
 */
package com.daldarix.upsdk.rice.os.df;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ShareAdObject的集合类，内部存放了一组ShareAdObject对象。
 */
public class ShareAdObjectList implements Serializable {
    private ArrayList items;

    /**
     * Synchronized so concurrent first adds create a single backing list; size reports 0 while it
     * is still null.
     */
    private synchronized void ensureList() {
        if (items == null) {
            items = new ArrayList();
        }
    }

    /**
     * 获得该集合当前存储的ShareAdObject对象数量。
     */
    public final int size() {
        return items == null ? 0 : items.size();
    }

    /**
     * 添加一个ShareAdObject对象。<br>
     * */
    public final boolean add(ShareAdObject item) {
        ensureList();

        return items.add(item);
    }
}
