/*
 * Handles the choice made in the face dialog. Items 0 and 1 open DiyMaskActivity with the
 * activity's extras, adding the chosen index as "mode". Item 2 restores the sp file for the id and
 * scene id given in the extras. The dialog is dismissed and the activity finished after every
 * choice.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.brilezo.lock.object.music.DiyFaceUtil;
import com.telmerex.flocker.FLockerApp;

final class FaceDialogClickListener implements DialogInterface.OnClickListener{
	
		final DiyFaceDialogActivity activity;
		FaceDialogClickListener(DiyFaceDialogActivity facedialogActivity){
			activity = facedialogActivity;
		}
		
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			switch (which){
			case 0:
			case 1:
				Intent intent= new Intent();
				intent.putExtras(activity.extras);
				intent.putExtra("mode", which);
				intent.setClass(FLockerApp.appContext, DiyMaskActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);  				
				break;
			case 2:
				DiyFaceUtil.resumeSpFile(
						activity.extras.getString("spfile"), 
						activity.extras.getLong("id"),
						activity.extras.getLong("sceneId"));
				break;
			default:
				break;					
			}	
			dialog.dismiss();			
			activity.finish();
		}			
	}
