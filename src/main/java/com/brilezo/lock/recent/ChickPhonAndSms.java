package com.brilezo.lock.recent;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.FLockerApp;

import java.util.ArrayList;

/**
 * Looks up the unread text messages and the missed calls for the lock screen. Each check runs in
 * the background, keeps its list in GlobalParam (diyItems for messages, diyLayers for calls) and
 * broadcasts it: "com.brilezo.lock.chick.sms" with the "Sms" list, "com.brilezo.lock.chick.phone"
 * with the "Phone" list.
 */
public final class ChickPhonAndSms {
	static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");

	private ChickPhonAndSms() {
	}

	public static void requestSmsChick() {
		final Context context = FLockerApp.appContext;
		if (context == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<SmsRecord> list = new ArrayList<SmsRecord>();
				Cursor c = null;
				try {
					c = context.getContentResolver().query(SMS_INBOX,
							new String[] {"address", "body", "date"}, "read=?", new String[] {"0"},
							"date DESC");
					while (c != null && c.moveToNext()) {
						list.add(new SmsRecord(c.getString(0), c.getString(1), c.getLong(2)));
					}
				} catch (Exception e) {
					// No permission or no message store: the list stays empty.
				} finally {
					if (c != null) {
						c.close();
					}
				}
				GlobalParam.diyItems = list;
				GlobalParam.lastTouchTime = list.isEmpty() ? 0 : list.get(0).date;
				GlobalParam.lastShowTime = System.currentTimeMillis();
				context.sendBroadcast(new Intent("com.brilezo.lock.chick.sms").setPackage(context.getPackageName()).putExtra("Sms", list));
			}
		}, "SmsCheck").start();
	}

	public static void requestPhoneChick() {
		final Context context = FLockerApp.appContext;
		if (context == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<CallRecord> list = new ArrayList<CallRecord>();
				Cursor c = null;
				try {
					c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
							new String[] {CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE},
							CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
							new String[] {String.valueOf(CallLog.Calls.MISSED_TYPE), "1"},
							CallLog.Calls.DATE + " DESC");
					while (c != null && c.moveToNext()) {
						list.add(new CallRecord(c.getString(0), c.getString(1), c.getLong(2)));
					}
				} catch (Exception e) {
					// No permission or no call log: the list stays empty.
				} finally {
					if (c != null) {
						c.close();
					}
				}
				GlobalParam.diyLayers = list;
				GlobalParam.diyType = list.size();
				GlobalParam.diyShowTime = System.currentTimeMillis();
				context.sendBroadcast(new Intent("com.brilezo.lock.chick.phone").setPackage(context.getPackageName()).putExtra("Phone", list));
			}
		}, "CallCheck").start();
	}
}
