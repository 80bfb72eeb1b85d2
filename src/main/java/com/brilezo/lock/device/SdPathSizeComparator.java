/*
 * Orders SdPathInfo entries by freeSize, largest first; e.g. lhs 10 and rhs 30 give temp 20 and a
 * result of 1, so rhs sorts ahead.
 */
package com.brilezo.lock.device;

import java.util.Comparator;

final class SdPathSizeComparator implements Comparator {
    @Override
    public final int compare(Object lhs, Object rhs) {
        long temp = ((SdPathInfo)rhs).freeSize - ((SdPathInfo)lhs).freeSize;
        return temp > 0 ? 1 : (temp < 0 ? -1 : 0);
    }
    
}
