/*
 * Carries out UI work posted through ProgressDialogController.postMessage, switching on msg.what.
 * A value of 6 posts a notification described by the message bundle, 5 posts the opinion-reply
 * notification and 2 shows a short toast. A value of 0 creates the controller's progress prompt, 1
 * dismisses it, and 1001 hands the message to showDialog; other values are ignored. Both
 * notification cases cancel their id before posting, use the same custom layout, and request the
 * default sound when FlockerPreferences.isDeepNightEnabled is true or GlobalParam.isWallpaperSet
 * is false. Any exception is printed and, when debugLog is on, also written to the error log.
 */
package com.brilezo.lock.sync;

import static com.telmerex.flocker.FLockerApp.appContext;
import static com.telmerex.flocker.common.AppFeatures.debugLog;
import static com.telmerex.flocker.common.FlockerUtils.getStringSafe;
import static com.telmerex.lib.log.FileLogger.error;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.settings.SettingsActivity;
import com.telmerex.flocker.settings.function.DialogHelper;

final class NotificationHandler extends Handler {
    final ProgressDialogController owner;

    public NotificationHandler(ProgressDialogController owner) {
        this.owner = owner;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void handleMessage(Message msg) {
        int id;
        String title, message, tickerText;
        PendingIntent intent;
        NotificationManager manager;
        try {
            switch (msg.what) {
            case 6: // notification described by the message bundle
                try {
                    // msg.obj must be a PendingIntent or null. Any other type throws, and the
                    // catch below drops the message.
                    intent = (PendingIntent) msg.obj;
                    Bundle bundle = msg.getData();
                    // In the bundle, "ID" is the notification id and "title" is the status-bar
                    // ticker. "messagetitle", when not empty, is the heading shown in the layout;
                    // otherwise title is used for it.
                    id = bundle.getInt("ID");
                    title = bundle.getString("title");
                    message = bundle.getString("message");
                    tickerText = bundle.getString("messagetitle");
                    if (TextUtils.isEmpty(tickerText)) {
                        tickerText = title;
                    }
                    // A missing title or message drops the notification without posting anything.
                    if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
                        if (debugLog) {
                            error("LEN", "create notifall null");
                        }
                        return;
                    }
                    if (appContext != null) {
                        // manager is reset here so that a failed lookup below leaves it null, and
                        // the null check then ends the case.
                        manager = null;
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    manager = NotificationHelper.getManager();
                    // Removes any notification already posted under this id before the new one is
                    // built.
                    manager.cancel(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (manager == null)
                    return;
                try {
                    long when = System.currentTimeMillis();
                    Notification n = new Notification(R.drawable.ic_launcher, title, when);
                    n.flags = Notification.FLAG_AUTO_CANCEL;
                    // Without either condition, no default sound is requested.
                    if (FlockerPreferences.isDeepNightEnabled(appContext) || !GlobalParam.isWallpaperSet) {
                        n.defaults |= Notification.DEFAULT_SOUND;
                    }
                    RemoteViews rv = new RemoteViews(appContext.getPackageName(), R.layout.notification_layout);
                    rv.setTextViewText(R.id.notification_title, tickerText);
                    rv.setTextViewText(R.id.notification_content, message);
                    // On Gingerbread and later the layout's own text colours are kept.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                        rv.setTextColor(R.id.notification_title, Color.BLACK);
                        rv.setTextColor(R.id.notification_content, Color.BLACK);
                    }
                    n.contentView = rv;
                    // Without a caller intent, an empty broadcast with request code 0 is used, so
                    // the notification still has a content intent.
                    if (intent == null) {
                        intent = PendingIntent.getBroadcast(appContext, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    n.contentIntent = intent;
                    manager.notify(id, n);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                // Needs no data from the message. A null appContext makes this throw, and the
                // outer catch prints the error.
                Toast.makeText(appContext,
                        getStringSafe(appContext, R.string.note_interlv_location),
                        Toast.LENGTH_SHORT).show();
                break;
            case 5: // opinion reply notification, text in msg.obj
                // msg.obj must hold a String, which becomes the notification body.
                CharSequence content = (String) msg.obj;
                if (appContext != null) {
                    manager = null;
                    try {
                        manager = NotificationHelper.getManager();
                        // The id is fixed, so each new reply replaces the previous reply
                        // notification.
                        manager.cancel(180033545);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (manager == null)
                        return;
                    try {
                        // The heading joins two resource strings with no separator.
                        CharSequence titleterText = getStringSafe(appContext, R.string.title_app_upgrade)
                                +getStringSafe(appContext, R.string.push_message);
                        long msgwhen = System.currentTimeMillis();
                        Notification msgnotification = new Notification(R.drawable.ic_launcher, titleterText, msgwhen);
                        msgnotification.flags = Notification.FLAG_AUTO_CANCEL;
                        if (FlockerPreferences.isDeepNightEnabled(appContext) || !GlobalParam.isWallpaperSet) {
                            msgnotification.defaults |= Notification.DEFAULT_SOUND;
                        }
                        RemoteViews msgview = new RemoteViews(appContext.getPackageName(), R.layout.notification_layout);
                        msgview.setTextViewText(R.id.notification_title, titleterText);
                        msgview.setTextViewText(R.id.notification_content, content);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                            msgview.setTextColor(R.id.notification_title, Color.BLACK);
                            msgview.setTextColor(R.id.notification_content, Color.BLACK);
                        }
                        msgnotification.contentView = msgview;

                        // Tapping the notice sends the broadcast
                        // "com.brilezo.lock.opinion.message".
                        Intent turnIntent = new Intent("com.brilezo.lock.opinion.message");
                        PendingIntent opinionpendingIntent = PendingIntent.getBroadcast(appContext, 0,
                                turnIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        msgnotification.contentIntent = opinionpendingIntent;
                        manager.notify(180033545, msgnotification);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 0: // show the progress prompt
                // A prompt is created only when none exists, so repeated 0 messages show one
                // prompt. The prompt is attached to SettingsActivity.instance.
                if (null == owner.progressDialog) {
                    appContext.getString(R.string.update_check_title);
                    owner.progressDialog = DialogHelper.createPromptDialog(SettingsActivity.instance, getStringSafe(appContext, R.string.auto_opinioning), true);
                }
                break;
            case 1: // hide the progress prompt
                // Clearing the field lets the next 0 message create a fresh prompt.
                if (null != owner.progressDialog) {
                    owner.progressDialog.dismiss();
                    owner.progressDialog = null;
                }
                break;
            case 1001:
                // showDialog reads arg1, arg2 and obj from this message, so the sender must fill
                // them in.
                owner.showDialog(msg);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (debugLog) {
                error("LEN", "showdialog error =" + e);
            }
        }
    }
}
