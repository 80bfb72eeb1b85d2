/*
 * Orders SdPathInfo entries by updateTime, newest first, so the most recently updated volume sorts
 * to index 0.
 */
package com.brilezo.lock.device;

import java.util.Comparator;

final class SdPathTimeComparator implements Comparator {
    @Override
    public final int compare(Object lhs, Object rhs) {
        long temp = ((SdPathInfo)rhs).updateTime - ((SdPathInfo)lhs).updateTime;
        return temp > 0 ? 1 : (temp < 0 ? -1 : 0);
    }
    
}
