package com.sydenix.core.store;

import android.content.Context;

/**
 * The SDK's saved records under the name some of its classes use; see
 * {@link com.sydenix.core.storage.DataStore}.
 */
public class DataStore extends com.sydenix.core.storage.DataStore {

	public DataStore(Context context) {
		super(context);
	}
}
