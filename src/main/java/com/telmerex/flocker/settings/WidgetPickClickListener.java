/*
 * Handles the side bar widget type choice. Item 0 runs the music player check. Any other item
 * opens the system app widget picker for the activity's widgetId.
 */
package com.telmerex.flocker.settings;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

final class WidgetPickClickListener implements
		DialogInterface.OnClickListener {
	final SideBarSettingActivity activity;
	
	WidgetPickClickListener(SideBarSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			activity.checkMusicPlayerStatus();
		} else {
			Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					activity.widgetId);
			try {
				// Request code 17 identifies the picker result. If the picker cannot start, a
				// short toast is shown.
				activity.startActivityForResult(intent, 17);
			} catch (Throwable t) {
				// Catching Throwable also covers ActivityNotFoundException when no activity
				// handles the pick action.
				Toast.makeText(activity,
						"No activity found to bind the music widget",
						Toast.LENGTH_SHORT).show();
			}
		}

		// The dialog is dismissed on every path: after the music check, after the picker launch,
		// or after the toast.
		dialog.dismiss();
	}
}
