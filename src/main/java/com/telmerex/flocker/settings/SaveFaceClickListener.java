package com.telmerex.flocker.settings;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.telmerex.flocker.settings.function.DialogHelper;

/**
 * Closes the choice dialog and shows a progress dialog. It then saves the bitmap from the image
 * view inside v in the background.
 */
final class SaveFaceClickListener implements View.OnClickListener{
		
		final DiyFaceDialogActivity activity;
		
		SaveFaceClickListener(DiyFaceDialogActivity facedialogactivity){
			activity = facedialogactivity;
		}
		
		@Override
		public final void onClick(View v) {
		
			if (activity.dialog != null){
				activity.dialog.dismiss();				
			}
			
			activity.getString(2131624304);
			activity.progressDialog = DialogHelper.createPromptDialog(
					activity,
					activity.getString(2131624305),
					false);

			// Requires that view's drawable to be a BitmapDrawable.
			BitmapDrawable bd = ((BitmapDrawable) ((ImageView)v.findViewById(2131230855)).getDrawable());

			new SaveBitmapTask(activity).execute(new Bitmap[]{bd.getBitmap()});
		}
	}
