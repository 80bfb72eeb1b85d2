/*
 * Root content URI that each contract class here extends with its own path.
 */
package com.telmerex.flocker.common.provider;

import android.net.Uri;

public final class ProviderContract {

	public static final Uri baseUri = Uri.parse("content://com.brilezo.lock");
}
