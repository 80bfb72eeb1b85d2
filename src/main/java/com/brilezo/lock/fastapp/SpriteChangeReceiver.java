/*
 * Reloads the owner's sprite set from the "spriteid" extra, which defaults to 1, and does nothing
 * without an app context.
 */
package com.brilezo.lock.fastapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmerex.flocker.FLockerApp;

final class SpriteChangeReceiver extends BroadcastReceiver {
	final FastAppSprite owner;

	SpriteChangeReceiver(FastAppSprite sprite){
		owner = sprite;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			if(FLockerApp.appContext != null){
				int id = intent.getIntExtra("spriteid", 1);
			owner.loadSpriteSet(id);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
