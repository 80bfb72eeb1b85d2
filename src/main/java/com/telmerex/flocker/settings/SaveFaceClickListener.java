/*
 * On a tap, closes the activity's dialog and shows a progress dialog. It then hands the bitmap of
 * the tapped row's image to SaveBitmapTask, which dismisses that progress dialog when it finishes.
 */
package com.telmerex.flocker.settings;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;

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
			
			activity.getString(R.string.process_saveing);
			activity.progressDialog = DialogHelper.createPromptDialog(
					activity,
					activity.getString(R.string.process_wait),
					false);

			// The image is looked up inside the tapped view. v must contain group_item_image
			// holding a BitmapDrawable, or the cast or the getBitmap call throws.
			BitmapDrawable bd = ((BitmapDrawable) ((ImageView)v.findViewById(R.id.group_item_image)).getDrawable());

			new SaveBitmapTask(activity).execute(new Bitmap[]{bd.getBitmap()});
		}
	}
