/*
 * Reacts to the suggestion UI update broadcast. While a send is in progress, it resets the sending
 * state and calls submit again. Otherwise it rechecks the account state.
 */
package com.telmerex.flocker.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SuggestionReceiver extends BroadcastReceiver {
	final SuggestionSettingActivity activity;
    
	SuggestionReceiver(SuggestionSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
        if (action.equals("com.brilezo.lock.update.suggest.ui")) {
        	if (activity.sending) {
        		SuggestionSettingActivity.resetSending(activity);
        		activity.submit();
        	} else {
        		activity.checkAccountState();
        	}
        }
	}
}
