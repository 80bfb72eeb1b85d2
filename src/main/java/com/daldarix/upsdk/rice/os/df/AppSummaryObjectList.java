/*
 * Lazily created list of AppSummaryObject entries with bounds-checked reads, size checks and bulk
 * removal.
 */
package com.daldarix.upsdk.rice.os.df;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 广告的基本信息集合类实体。
 */
public class AppSummaryObjectList implements Serializable {
    private ArrayList items;

    /**
     * Synchronized so two threads reaching the first add create only one backing list.
     */
    private synchronized void ensureList() {
        if (items == null) {
            items = new ArrayList();
        }
    }

    public final AppSummaryObject getItem(int index) {
        AppSummaryObject aso = null;
        // Negative or out-of-range indexes return null instead of throwing.
        if (items != null && index >= 0 && index < items.size()) {
            aso = (AppSummaryObject) items.get(index);
        }
        return aso;
    }

    public final boolean isEmpty() {
        return size() <= 0;
    }

    public final boolean add(AppSummaryObject obj) {
        ensureList();
        return items.add(obj);
    }

    final boolean removeAll(ArrayList needRemove) {
        // Requires the list to exist; called before any add, items is null and this throws
        // NullPointerException.
        return items.removeAll(needRemove);
    }

    public final int size() {
        return items == null ? 0 : items.size();
    }
}
