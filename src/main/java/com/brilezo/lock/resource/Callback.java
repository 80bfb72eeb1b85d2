/*
 * Empty marker interface that declares no methods for implementers.
 */
package com.brilezo.lock.resource;

public abstract interface Callback
{
}
