/*
 * Content URI built from the provider's base URI with the path "scene_app" appended, plus
 * BaseColumns' _ID.
 */
package com.telmerex.flocker.common.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SceneAppContract implements BaseColumns {

	public static final Uri contentUri = Uri.withAppendedPath(ProviderContract.baseUri,
            "scene_app");

}
