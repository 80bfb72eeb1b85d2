package com.telmerex.flocker.settings.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.lib.widget.MyImageView;

// View holder for a scene grid item
final class SceneHolder {
	/**
	 * Only this view is resized to the computed thumbnail size, in initItemView.
	 */
	MyImageView thumb;
	ImageView badge;
	ImageView typeIcon;
	TextView title;
}
