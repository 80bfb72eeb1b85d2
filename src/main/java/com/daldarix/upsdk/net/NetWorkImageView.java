package com.daldarix.upsdk.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.daldarix.upsdk.net.task.AsyncImageLoader;

public class NetWorkImageView extends ImageView {

	Context context;
	private static AsyncImageLoader imageLoader;

	public NetWorkImageView(Context context) {
		super(context);
		init(context);
	}

	public NetWorkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NetWorkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		if (imageLoader == null) {
			imageLoader = new AsyncImageLoader(context);
		}
	}

	/**
	 * <p>
	 * Sets a drawable as the content of this ImageView.
	 * </p>
	 * 
	 * @param drawable
	 *            The drawable to set
	 * @param fallbackResId
	 *            Fallback resource id in case the drawable is null
	 */
	final void applyDrawable(Drawable drawable, int fallbackResId) {
		if (drawable != null) {
			setImageDrawable(drawable);
		} else if (fallbackResId != -1) {
			setImageResource(fallbackResId);
		}
	}

	/**
	 * <p>
	 * Load an image specified by the given URL. When the image is loaded
	 * asynchronously, it is shown only if the view's tag still matches the URL
	 * and the owning activity is not finishing.
	 * </p>
	 * 
	 * @param url
	 *            The url of the image to load
	 */
	public final void loadImage(String url) {
		if (TextUtils.isEmpty(url)) {
			setImageResource(-1);
		} else {
			Drawable d = imageLoader.loadDrawable(url, new AsyncImageLoader.ImageLoadCallback() {
				private final int fallbackResId = -1;

				@Override
				public final void onImageLoaded(Drawable drawable, String imageUrl) {
					Object tag = getTag();
					if (tag == null || !(tag instanceof String) || tag.toString().equals(imageUrl)) {
						if (context instanceof Activity && ((Activity) context).isFinishing()) {
							return;
						}
						applyDrawable(drawable, fallbackResId);
					}
				}
			});
			applyDrawable(d, -1);
		}
	}
}
