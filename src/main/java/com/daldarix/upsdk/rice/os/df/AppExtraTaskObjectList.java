/*
 * Lazily created, untyped list of AppExtraTaskObject entries with bounds-checked reads and a
 * numbered text dump.
 */
package com.daldarix.upsdk.rice.os.df;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 广告的任务部分的集合类。
 */
public class AppExtraTaskObjectList implements Serializable {
    /**
     * Stays null until the first addItem; size, getItem and toString all treat null as empty.
     */
    private ArrayList items;

    public final int size() {
        return items == null ? 0 : items.size();
    }

    public final AppExtraTaskObject getItem(int index) {
        AppExtraTaskObject aeto = null;
        // Negative or out-of-range indexes return null instead of throwing.
        if (items != null && index >= 0 && index < items.size()) {
            aeto = (AppExtraTaskObject) items.get(index);
        }
        return aeto;
    }

    public final boolean addItem(AppExtraTaskObject obj) {
        if (items == null) {
            items = new ArrayList();
        }
        return items.add(obj);
    }

    public String toString() {
        String re;
        if (items == null || items.isEmpty()) {
            // An empty or never-filled list prints the literal text "null", which
            // AppSummaryObject.buildInfo embeds as is.
            re = "null";
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < items.size(); i++) {
                // Each entry gets a header with its zero-based index: index 0 yields a newline, "
                // ### 0 :", another newline, then that task's text.
                sb.append(String.format("\n"
                                + " ### %d :\n"
                                + "%s",
                        i,
                        ((AppExtraTaskObject) items.get(i)).toString()));
            }
            re = sb.toString();
        }
        return re;
    }
}
