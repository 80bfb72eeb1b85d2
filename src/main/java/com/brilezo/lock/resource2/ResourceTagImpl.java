/*
 * An empty final implementation of the ResourceTag marker interface.
 */
package com.brilezo.lock.resource2;

public final class ResourceTagImpl implements ResourceTag {
}
