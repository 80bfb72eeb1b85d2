/*
 * Adds nothing to BaseInterfaceImpl and only passes the context to its constructor.
 */
package com.daldarix.upsdk.db;

import android.content.Context;

public class UnlockImpl extends BaseInterfaceImpl{
	
	public UnlockImpl(Context c) {
		super(c);
	}
}
