/*
 * Holds the views of one app_item row, found once in AppItemAdapter.getView and kept as the row
 * tag; the title view's own tag also stores the last bound status.
 */
package com.telmerex.flocker.settings.adapter;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.lib.widget.RotateImageView;

final class AppItemHolder {
    TextView title;
    ImageButton actionButton;
    ImageView icon;
    ImageView pauseIcon;
    RotateImageView progressView;
    TextView percentText;
    TextView label;
    TextView subtitle;
    Button retryButton;
    ImageView badge;
}
