/*
 * Orders LockElements by layer when byLayer is set and by depth otherwise, smaller first. The
 * constructor fixes reversed at false, so the swapped-argument branches never run. Other object
 * types fail the cast.
 */
package com.brilezo.lock.object.music;

import com.brilezo.lock.object.element.LockElement;

import java.util.Comparator;

final class ObjectComparator implements Comparator {
	final boolean reversed;
	final boolean byLayer;

	ObjectComparator(boolean byLayer) {
		this.byLayer = byLayer; this.reversed = false;
	}

	@Override
	public final int compare(Object object1, Object object2) {
		LockElement o1 = (LockElement)object1;
		LockElement o2 = (LockElement)object2;
		return this.reversed ? this.byLayer ? ObjectComparators.compareInts(o2.getLayer(), o1.getLayer()) : ObjectComparators.compareInts(o2.getDepth(), o1.getDepth()) : 
			this.byLayer ? ObjectComparators.compareInts(o1.getLayer(), o2.getLayer()) : ObjectComparators.compareInts(o1.getDepth(), o2.getDepth());
	}
}
