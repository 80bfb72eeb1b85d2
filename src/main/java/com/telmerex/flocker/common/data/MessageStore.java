/*
 * Reads and writes message-center rows as AdMessage objects through a content provider: it counts,
 * clears, bulk inserts and lists them. Each call runs its own query or update and closes any
 * cursor in finally. Exceptions are swallowed and mapped to 0, false or null.
 */
package com.telmerex.flocker.common.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telmerex.flocker.common.provider.MessageContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心数据操作接口
 * 
 * 
 */
public final class MessageStore {

	public static int getMessageCount(Context context) {
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = context.getContentResolver().query(
					MessageContract.contentUri,
					new String[] { "COUNT(*) AS r_count" }, null, null, null);
			// A COUNT(*) projection returns one row. A null cursor throws and is caught, leaving
			// the count at 0.
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return count;
	}

	public static boolean clearMessages(Context context) {
		int res = 0;
		try {
			res = context.getContentResolver().delete(
					MessageContract.contentUri, null, null);
		} catch (Exception e) {
		}
		// Returns true only when at least one row was deleted, so clearing an empty table returns
		// false.
		return res > 0;
	}

	private static boolean insertMessage(Context context, AdMessage message) {
		boolean res = false;
		try {
			if (message != null) {
				Uri uri = context.getContentResolver().insert(
						MessageContract.contentUri, message.toContentValues());
				if (uri != null) {
					res = true;
				}
			}
		} catch (Exception e) {
		}
		return res;
	}

	public static boolean insertMessages(Context context,
			List<AdMessage> messageList) {
		boolean res = false;
		// An empty list returns false. A null list throws, because this check runs outside the
		// try.
		if (messageList.size() == 0) {
			return res;
		}
		try {
			for (AdMessage message : messageList) {
				insertMessage(context, message);
			}
			// True means the loop finished, not that every row was stored, since the results of
			// insertMessage are not checked.
			res = true;
		} catch (Exception e) {
		}
		return res;
	}

	public static List<AdMessage> getMessages(Context context) {
		Cursor cursor = null;
		List<AdMessage> messages = null;
		try {
			cursor = context.getContentResolver().query(
					MessageContract.contentUri, null, null, null, null);
			if (cursor == null) {
				return null;
			}
			messages = new ArrayList<AdMessage>();
			while (cursor.moveToNext()) {
				AdMessage message = new AdMessage();
				// A failing column read is printed, and the message is still added with whatever
				// fields were set before it.
				try {
					message.setMsgId(cursor.getLong(cursor
							.getColumnIndex("msg_id")));
					message.setTitle(cursor.getString(cursor
							.getColumnIndex("title")));
					message.setContent(cursor.getString(cursor
							.getColumnIndex("content")));
					message.setAction(cursor.getInt(cursor
							.getColumnIndex("action")));
					message.setActionParams(cursor.getString(cursor
							.getColumnIndex("action_params")));
					message.setCreateTime(cursor.getLong(cursor
							.getColumnIndex("createtime")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				messages.add(message);
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return messages;
	}

}
