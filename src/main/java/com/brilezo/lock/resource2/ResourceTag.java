/*
 * An empty marker interface; SceneResources stores one through setListener.
 */
package com.brilezo.lock.resource2;

public interface ResourceTag {
	
}
