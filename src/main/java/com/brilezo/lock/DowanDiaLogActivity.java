/*
 * Forwards the launching intent's "type" and "qqdown" extras to MessageSender as a Message that
 * carries this activity as its obj; it neither sets a content view nor finishes itself.
 */
package com.brilezo.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.brilezo.lock.message.MessageSender;
import com.brilezo.lock.util.DebugLog;

public class DowanDiaLogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		super.onCreate(savedInstanceState);
		MessageSender sender = new MessageSender();
		// With no "type" extra the message code is 1001; arg2 holds qqdown as 1 or 0.
		int type = intent.getIntExtra("type", 1001);
		boolean isQQdown = intent.getBooleanExtra("qqdown", false);
		DebugLog.debug("LEN", "isQQdown onCreate = " + isQQdown);
		Message msg = new Message();
		msg.what = type;
		msg.arg1 = 2000;
		msg.obj = DowanDiaLogActivity.this;
		msg.arg2 = (isQQdown ? 1 : 0);
		sender.send(msg);

	}
}
