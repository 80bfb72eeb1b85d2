/*
 * Builds and posts status-bar notifications from a custom layout, each kind under its own fixed id
 * so a new one replaces the previous notification of that kind. The three show methods supply a
 * target intent and id to showNotification, which makes the notification auto-cancel on tap, mutes
 * sound only when deep-night mode is on and GlobalParam.isWallpaperSet is true, and wraps the
 * intent in a PendingIntent. Separately, millisUntilMorning computes the delay until 8:00 for
 * times outside the 8:00 to 23:00 window.
 */
package com.telmerex.flocker.settings.function;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import com.brilezo.lock.R;
import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.settings.NotificationActionActivity;
import com.telmerex.flocker.settings.SuggestionSettingActivity;
import com.telmerex.flocker.settings.SysMessageScreenActivity;
import com.telmerex.flocker.settings.VersionDownloadActivity;

import java.util.Calendar;

public final class NotificationHelper {

    /**
     * Notification ids; calling notify again with the same id replaces the earlier notification
     * that used it.
     */
    private static final int NOTIFICATION_SYS_ID = 200;

    private static final int NOTIFICATION_SUGGESTION_ID = 300;
    
    private static final int NOTIFICATION_VERSION_ID = 99;

    /**
     * 返回距离早上8点的毫秒数（按整点后剩余分钟计算）
     * <p>
     * 8点到23点之间返回0
     */
    public static long millisUntilMorning() {
        // Hours 8 to 22 return 0. From 23:00 the delay is 8 whole hours plus the minutes left in
        // the hour, e.g. 23:30 gives 8h30m, landing on 8:00; before 8:00 it is 7 - hour hours plus
        // the remainder, e.g. 02:15 gives 5h45m. At minute 0 the remainder is a full 60 minutes,
        // so 23:00 gives 9h.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        if (hour >= 8 && hour < 23) {
            return 0;
        } else {
            long time = 0;
            if (hour >= 23) {
                time = 8 + hour - 23;
            } else {
                time = 7 - hour;
            }
            // time is a long, so the hour product is computed in long arithmetic.
            return (1000 * 60 * 60 * time) + (1000 * 60 * (60 - minute));
        }
    }

    /**
     * show system message notification.
     */
    public static void showSysMessageNotification(Context context, String tickerText, String contentTitle, String contentText) {
        showNotification(context, tickerText, contentTitle, contentText, new Intent(context, SysMessageScreenActivity.class), NOTIFICATION_SYS_ID);
    }

    /**
     * show suggestion notification.
     */
    public static void showSuggestionNotification(Context context, String tickerText, String contentTitle, String contentText) {
        showNotification(context, tickerText, contentTitle, contentText, new Intent(context, SuggestionSettingActivity.class), NOTIFICATION_SUGGESTION_ID);
    }

    /**
     * show notification of update version tip.
     */
    public static void showVersionNotification(Context context, String tickerText, String contentTitle, String contentText) {
        Intent intent = new Intent(context, VersionDownloadActivity.class);
        intent.putExtra("action", 4);
        showNotification(context, tickerText, contentTitle, contentText, intent, NOTIFICATION_VERSION_ID);
    }
    
    /**
     * @param intent used for PendingIntent, may be null.
     */
    public static void showNotification(Context context, String tickerText, String contentTitle, String contentText, Intent intent, int id) {
        // get NotificationManager reference.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 定义Notification的各种属性
        long when = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.system_message, tickerText, when);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Sound is skipped only when deep-night mode is enabled and the wallpaper flag is set; if
        // either is false, the default sound is added.
        if (!FlockerPreferences.isDeepNightEnabled(context) || !GlobalParam.isWallpaperSet) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        // Inflate the notification layout as RemoteViews
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
        // 设置显示内容
        contentView.setTextViewText(R.id.text, contentText);
        contentView.setTextViewText(R.id.text1, contentTitle);

        // Before Gingerbread the layout text is forced to black.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            contentView.setTextColor(R.id.text, Color.BLACK);
            contentView.setTextColor(R.id.text1, Color.BLACK);
        }
        notification.contentView = contentView;

        // A null intent falls back to NotificationActionActivity with action 3, so the
        // notification always has a tap target.
        if (intent == null) {
            intent = new Intent(FLockerApp.appContext, NotificationActionActivity.class);
            intent.putExtra("action", 3);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means intents that compare equal share one
        // PendingIntent, whose extras are replaced by the newest ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;

        // 把Notification传递给NotificationManager
        notificationManager.notify(id, notification);
    }
}
