/*
 * Feeds new SMS, call and notification lists into the owning SmsPhoneRemind and triggers its
 * recount. SMS and phone broadcasts replace the owner's list with the intent's serializable extra.
 * A notification broadcast rebuilds the list from NotificationCenter, skipping null entries. After
 * any of these three actions the owner's counts are refreshed at once, or deferred to its next
 * draw when storage isn't available.
 */
package com.brilezo.lock.object.functional;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.notification.NotificationCenter;
import com.telmerex.lib.log.FileLogger;
import com.brilezo.lock.recent.PendingNotice;

import java.util.ArrayList;
import java.util.HashMap;

final class SmsPhoneReceiver
extends BroadcastReceiver {
    final SmsPhoneRemind owner;

    SmsPhoneReceiver(SmsPhoneRemind smsPhoneRemind) {
        this.owner = smsPhoneRemind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if (AppFeatures.debugLog) {
                FileLogger.debug("lock", "MEleNewSmsPhone getAction:" + intent.getAction());
            }
            boolean bl = false;
            // An intent without an action throws here and is caught below, like any other failure.
            if (intent.getAction().equals("com.brilezo.lock.chick.sms")) {
                // The old list is emptied before being replaced. A missing extra leaves the list
                // null, which refreshCounts counts as zero.
                if (this.owner.smsList != null) {
                    this.owner.smsList.clear();
                }
                this.owner.smsList = (ArrayList)intent.getSerializableExtra("Sms");
                bl = true;
            } else if (intent.getAction().equals("com.brilezo.lock.chick.phone")) {
                if (this.owner.phoneList != null) {
                    this.owner.phoneList.clear();
                }
                this.owner.phoneList = (ArrayList)intent.getSerializableExtra("Phone");
                bl = true;
            } else if (intent.getAction().equals("com.brilezo.lock.chick.notification")) {
                if (this.owner.notificationList == null) {
                    this.owner.notificationList = new ArrayList<PendingNotice>();
                }
                this.owner.notificationList.clear();
                // Built from the center's current map rather than from the intent, so each
                // notification broadcast reflects the whole set.
                HashMap<String, Object> map = NotificationCenter.getNotifications();
                if (map != null) {
                    for (String key : map.keySet()) {
                        PendingNotice pendingNotice = (PendingNotice)map.get(key);
                        if (pendingNotice != null) {
                            this.owner.notificationList.add(pendingNotice);
                        }
                    }
                }
                bl = true;
            }
            if (bl) {
                // Reset first, so a deferred reload left over from an earlier broadcast is
                // cancelled when the counts can be refreshed right away.
                this.owner.refreshCountdown = -1;
                if (FlockerUtils.isStorageAvailable()) {
                    this.owner.refreshCounts();
                } else {
                    // reload on the next draw once storage is available
                    this.owner.refreshCountdown = 1;
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
