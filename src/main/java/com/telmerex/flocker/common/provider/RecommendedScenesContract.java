/*
 * Content URI built from the provider's base URI with the path "recommended_scenes" appended, plus
 * BaseColumns' _ID.
 */
package com.telmerex.flocker.common.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class RecommendedScenesContract implements BaseColumns {
	public static final Uri contentUri = Uri.withAppendedPath(ProviderContract.baseUri,
			"recommended_scenes");
}
