/*
 * Listens for the broadcasts MessageCountObject registers and copies their data into the owner's
 * record lists or switches, then calls refresh so the count and current element follow. Exceptions
 * are only printed.
 */
package com.brilezo.lock.object.functional;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilezo.lock.recent.CallRecord;
import com.brilezo.lock.recent.PendingNotice;
import com.brilezo.lock.recent.SmsRecord;
import com.telmerex.flocker.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;

final class MessageCountReceiver extends BroadcastReceiver {
    final MessageCountObject owner;

    MessageCountReceiver(MessageCountObject owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            // A switch change re-reads both switches without touching the lists.
            if (intent.getAction().equals("com.brilezo.lock.function.change")) {
                owner.smsEnabled = MessageCountObject.isSmsEnabled();
                owner.phoneEnabled = MessageCountObject.isPhoneEnabled();
            } else if (intent.getAction().equals("com.brilezo.lock.chick.sms")) {
                // The old list is cleared and then replaced by the serialized list from the
                // intent, which may be null.
                if (owner.smsList != null)
                    owner.smsList.clear();
                //noinspection unchecked
                owner.smsList = (ArrayList<SmsRecord>) intent.getSerializableExtra("Sms");
            } else if (intent.getAction().equals("com.brilezo.lock.chick.phone")) {
                if (owner.phoneList != null)
                    owner.phoneList.clear();
                //noinspection unchecked
                owner.phoneList = (ArrayList<CallRecord>) intent.getSerializableExtra("Phone");
            } else if (intent.getAction().equals("com.brilezo.lock.chick.notification")) {
                // Notifications come from NotificationCenter rather than the intent; the list is
                // reused and rebuilt, skipping null entries.
                if (owner.notificationList == null)
                    owner.notificationList = new ArrayList<PendingNotice>();
                owner.notificationList.clear();
                HashMap<String, Object> map = NotificationCenter.getNotifications();
                if (map != null) {
                    for (String key : map.keySet()) {
                        PendingNotice notification = (PendingNotice) map.get(key);
                        if (notification != null)
                            owner.notificationList.add(notification);
                    }
                }
            }
            // Runs after every handled action, including ones that changed nothing.
            owner.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
