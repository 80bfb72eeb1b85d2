/*
 * A marker interface with no members, implemented by BaseInterfaceImpl.
 */
package com.daldarix.upsdk.db;

public interface BaseInterface {
}
