/*
 * Pulls system messages from the server, saves the accepted ones and raises a notification for
 * them, either now or later. scheduleSystemMsg keeps one repeating 12-hour task whose
 * MessageRefreshTask callback passes this singleton to the worker pool. fetchMessages sends the
 * last saved message id with this object as ResultCallback, and onSuccess stores the results,
 * advances that id and records the check time. A deferred notification is saved in
 * NotificationStore slot 200 and turned into a task by scheduleNotifyMessage.
 */
package com.brilezo.lock.sync;

import com.google.gson.Gson;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.AdMessage;
import com.telmerex.flocker.settings.function.NotificationHelper;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.locker.api.dtd.BaseResult;
import com.telmerex.locker.api.dtd.message.GetMessagesResult;
import com.telmerex.locker.api.dtd.message.MessageData;
import com.brilezo.lock.task.ScheduledTask;
import com.brilezo.lock.task.Task;
import com.brilezo.lock.task.TaskManager;
import com.brilezo.lock.prefs.MessageStore;
import com.brilezo.lock.prefs.NotificationStore;

import java.util.ArrayList;
import java.util.List;

public final class MessageSync implements ResultCallback {

    MessageCache messageCache = new MessageCache();

    private static MessageSync instance = null;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static MessageSync getInstance() {
        if (instance == null) {
            instance = new MessageSync();
        }

        return instance;
    }

    /**
     * Reads the id that onSuccess last saved, which is the largest accepted message id, and
     * requests system messages with it, passing this object as the ResultCallback.
     */
    void fetchMessages() {
        try {
            if (AppUtils.isNetworkAvailable(FLockerApp.appContext) && FLockerApp.appContext != null) {
                MessageStore messageStore = new MessageStore(FLockerApp.appContext);

                long messageId = messageStore.getMessageId();

                messageStore.close();

                HttpSender.getSystemMessages(this, messageId, GetMessagesResult.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if a task named getSyStemMsg is already registered, so repeated calls add no
     * second task; the name must match exactly, including its casing.
     */
    public static void scheduleSystemMsg() {
        if (TaskManager.getInstance().findTask("getSyStemMsg") == null) {
            ScheduledTask st = new ScheduledTask("getSyStemMsg");

            st.setRepeating(true);

            // 12 小时
            st.setIntervalHours(12);

            NotificationStore store = new NotificationStore(FLockerApp.appContext);

            long lastTime = store.getLastMessageCheckTime();

            store.close();

            // The first run is timed from the last check that onSuccess saved. For example, if the
            // interval comes back as 43,200,000 ms and the last check was 10 hours ago, t is
            // 7,200,000 ms and the delay is 7200 seconds. A check older than the interval makes t
            // negative, so the task runs at once.
            if (lastTime != 0) {
                // 剩余时间
                long t = st.getIntervalMillis() - (System.currentTimeMillis() - lastTime);

                if (t < 0) {
                    st.setDelaySeconds(0);
                } else {
                    st.setDelaySeconds((int) (t / 1000));
                }
            } else {
                // With no recorded check, the first run waits 75 seconds plus whatever
                // PackageUtils.randomInt(100) returns.
                st.setDelaySeconds(PackageUtils.randomInt(100) + 75);
            }

            st.save();

            TaskManager.getInstance().addTask(st, new MessageRefreshTask());
        }
    }

    /**
     * Turns the notification that onSuccess saved in slot 200 into a one-shot NotifyMessage task.
     * It returns without scheduling when the saved time is 0, when that time has passed, or when
     * the shared message table is empty.
     */
    public static void scheduleNotifyMessage() {
        NotificationStore store = new NotificationStore(FLockerApp.appContext);

        long time = store.getMessageNotifyTime();

        long now = System.currentTimeMillis();

        if (time == 0 || time < now
                || com.telmerex.flocker.common.data.MessageStore.getMessageCount(FLockerApp.appContext) == 0) {
            store.close();
            return;
        }

        Task task = TaskManager.getInstance().findTask("NotifyMessage");

        // An existing NotifyMessage task is only re-timed and no new callback is added, so
        // repeated calls never create a second task.
        if (task != null) {
            task.setRepeating(false);

            long t = time - now;

            task.setDelaySeconds((int) (t / 1000));

            task.save();
        } else {
            String content = store.getNotifyContent(200);
            String title = store.getNotifyTitle(200);
            String ticker = store.getNotifyTicker(200);

            Task st = new ScheduledTask("NotifyMessage");

            st.setRepeating(false);

            long t = time - now;

            st.setDelaySeconds((int) (t / 1000));

            st.save();

            TaskManager.getInstance().addTask(st, new SettingsApplyTask(content, ticker, title));
        }

        store.close();
    }

    /**
     * Only GetMessagesResult responses are handled. Serialising to JSON and parsing back yields a
     * separate GetMessagesResult built from the fields Gson sees.
     */
    @Override
    public void onSuccess(Object obj) {
        try {
            if (obj instanceof GetMessagesResult) {
                final BaseResult baseResult = (BaseResult) obj;

                Gson gson = new Gson();

                String json = gson.toJson(baseResult);

                GetMessagesResult jsonObj = gson.fromJson(json, GetMessagesResult.class);

                if (jsonObj != null && FLockerApp.appContext != null) {
                    long minId = 0;

                    List<AdMessage> messageList = null;

                    List<MessageData> messages = jsonObj.getMessageList();

                    NotificationStore store = new NotificationStore(FLockerApp.appContext);

                    // Saved as soon as a parsed response arrives, even one with no messages;
                    // scheduleSystemMsg derives its next delay from this time.
                    store.setLastMessageCheckTime(System.currentTimeMillis());

                    if (messages.size() > 0) {
                        messageList = new ArrayList<AdMessage>();

                        for (MessageData data : messages) {
                            AdMessage message;

                            // Only messages whose action is at most 9, or exactly 10000, are kept;
                            // the rest are dropped and do not move the saved id.
                            if (data.getAction() <= 9 || data.getAction() == 10000) {
                                message = new AdMessage();

                                message.setMsgId(data.getId());
                                message.setTitle(data.getTitle());
                                message.setContent(data.getContent());
                                message.setAction(data.getAction());
                                message.setCreateTime(data.getCreateTime());
                                message.setActionParams(data.getActionParams());

                                messageList.add(message);

                                // Despite its name, minId ends as the largest accepted id:
                                // accepted ids 12, 15 and 14 leave it at 15.
                                if (minId < data.getId()) {
                                    minId = data.getId();
                                }
                            }
                        }

                        MessageStore messageStore = new MessageStore(FLockerApp.appContext);

                        // The saved id changes only when an accepted message has a positive id, so
                        // a batch in which nothing is accepted keeps the previous id for the next
                        // fetchMessages call.
                        if (minId > 0) {
                            messageStore.setMessageId(minId);
                        }

                        messageStore.close();

                        com.telmerex.flocker.common.data.MessageStore.insertMessages(FLockerApp.appContext, messageList);
                    }

                    // Non-null whenever the response held at least one message, even if all were
                    // filtered out; a notification needs at least one accepted message.
                    if (messageList != null && messageList.size() > 0) {
                        String content = FlockerUtils.getStringSafe(FLockerApp.appContext,
                                R.string.notification_ticker_sys_info);
                        String ticker;
                        String title;

                        // With one message, its title becomes the ticker and its content becomes
                        // the title.
                        if (messageList.size() == 1) {
                            AdMessage m = messageList.get(0);
                            ticker = m.getTitle();
                            title = m.getContent();
                        } else {
                            String string = FlockerUtils.getStringSafe(FLockerApp.appContext,
                                    R.string.notification_ticker_sys_info_single);
                            String title1 = FlockerUtils.getStringSafe(FLockerApp.appContext,
                                    R.string.notification_title_sys_info_single);
                            // replace swaps every '0' character in the template for the count, so
                            // with 3 messages each '0' becomes '3'.
                            ticker = string.replace("0", messageList.size() + "");
                            title = title1.replace("0", messageList.size() + "");
                        }

                        // A non-positive wait shows the notification now. Otherwise the text and
                        // an absolute due time (now plus the wait) are saved in slot 200, and
                        // scheduleNotifyMessage builds the delayed task from them.
                        long millisUntilMorning = NotificationHelper.millisUntilMorning();

                        if (millisUntilMorning <= 0) {
                            NotificationHelper.showSysMessageNotification(FLockerApp.appContext,
                                    ticker, content, title);
                        } else {
                            long delay = System.currentTimeMillis() + millisUntilMorning;

                            store.setMessageNotifyTime(delay);
                            // scheduleNotifyMessage reads these back under the same key 200;
                            // content is written to the ticker slot and ticker to the content
                            // slot.
                            store.setNotifyTicker(200, content);
                            store.setNotifyContent(200, ticker);
                            store.setNotifyTitle(200, title);

                            scheduleNotifyMessage();
                        }
                    }

                    store.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures and exceptions are ignored, so the saved check time and message id stay as they
     * were.
     */
    @Override
    public void onFailure(Object obj) {
    }

    @Override
    public void onException(Exception e) {
    }
}
