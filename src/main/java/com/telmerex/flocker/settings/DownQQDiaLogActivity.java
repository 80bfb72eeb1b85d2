/*
 * If an app context is set and prompts are not disabled, a player type of 1 causes message 1001 to
 * be dispatched with arg1 2000, arg2 1 and this activity as obj. If prompts are disabled the
 * activity finishes at once, and with no app context it does neither.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.brilezo.lock.base.LockConstants;
import com.brilezo.lock.core.MessageDispatcher;
import com.brilezo.lock.prefs.AppPrefs;
import com.brilezo.lock.prefs.MusicPlayerInfo;
import com.brilezo.lock.util.Logger;

/**
 * 下载QQ对话框
 * */
public class DownQQDiaLogActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.trace();
		if (LockConstants.appContext != null) {
			AppPrefs prefs = new AppPrefs(LockConstants.appContext);
			if (!prefs.isPromptDisabled()) {
				Logger.trace();
				MusicPlayerInfo mi = new MusicPlayerInfo(
						LockConstants.appContext);
				if (mi.getPlayerType() == 1) {
					MessageDispatcher md = new MessageDispatcher();
					Message msg = new Message();
					msg.what = 1001;
					msg.arg1 = 2000;
					msg.obj = this;
					msg.arg2 = 1;
					md.dispatch(msg);
				}
				mi.close();
			} else {
				finish();
			}
		}
	}
}
