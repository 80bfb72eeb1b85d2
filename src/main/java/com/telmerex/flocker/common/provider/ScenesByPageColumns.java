/*
 * Gives the scenes_by_page content URI by appending "scenes_by_page" to the provider's base URI,
 * with _ID taken from BaseColumns.
 */
package com.telmerex.flocker.common.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ScenesByPageColumns implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(ProviderContract.baseUri, "scenes_by_page");
}
