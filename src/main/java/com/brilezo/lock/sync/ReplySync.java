/*
 * Checks the server for replies to the user's feedback, saves them, and reports them either to a
 * waiting caller or as a notification. requestFeedback and syncFeedback submit network handlers
 * that end in onSuccess. The callback field decides which reporting branch runs, and the feedbacks
 * field holds the replied-record snapshot that syncFeedback takes before its request.
 * scheduleReplyCheck and refreshReplyCheck keep one repeating 24-hour HasReply task, and
 * scheduleReplyNotify turns a notification saved in NotificationStore slot 300 into a one-shot
 * task.
 */
package com.brilezo.lock.sync;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.data.FeedbackDao;
import com.telmerex.flocker.common.data.FeedbackRecord;
import com.telmerex.flocker.settings.function.NotificationHelper;
import com.telmerex.locker.api.dtd.BaseResult;
import com.telmerex.diyshare.api.dtd.feedback.FeedbackData;
import com.telmerex.locker.api.dtd.GetSysReplyResult;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.task.ScheduledTask;
import com.brilezo.lock.task.Task;
import com.brilezo.lock.task.TaskManager;
import com.brilezo.lock.prefs.MessageStore;
import com.brilezo.lock.prefs.NotificationStore;

import java.util.ArrayList;
import java.util.List;

public final class ReplySync implements ResultCallback {

    /**
     * Set by requestFeedback and cleared once onSuccess hands it a list, so each request gets at
     * most one onListLoaded call.
     */
    private SceneListCallback callback;

    private static ReplySync instance = null;

    /**
     * Replied records read by syncFeedback before its request. onSuccess compares this list with a
     * fresh query and may remove entries from it.
     */
    private List<FeedbackRecord> feedbacks;

    /**
     * The callback is stored before the work is queued, so onSuccess takes the list-delivery
     * branch instead of notifying.
     */
    public void requestFeedback(SceneListCallback callback) {
        this.callback = callback;

        if (FLockerApp.appContext != null && GlobalParam.mainPool != null) {
            GlobalParam.mainPool.submit(null, null, new ReplyNetworkListener(this));
        }
    }

    /**
     * Adds the HasReply task only if none exists, timing its first run from the last check that
     * onSuccess saved. If the 24 hours come back as 86,400,000 ms, a check 30 hours ago gives a
     * negative t and an immediate run, while a check 20 hours ago gives a 14,400-second delay.
     */
    public static void scheduleReplyCheck() {
        if (FLockerApp.appContext != null) {
            Task task = TaskManager.getInstance().findTask("HasReply");

            if (task == null) {
                ScheduledTask st = new ScheduledTask("HasReply");

                st.setRepeating(true);

                st.reset();

                NotificationStore store = new NotificationStore(FLockerApp.appContext);

                long time = store.getLastReplyCheckTime();

                store.close();

                if (time != 0) {
                    st.setIntervalHours(24);

                    // 剩余时间
                    long t = st.getIntervalMillis() - (System.currentTimeMillis() - time);

                    if (t < 0) {
                        st.setDelaySeconds(0);
                    } else {
                        st.setDelaySeconds((int) (t / 1000));
                    }
                } else {
                    st.setIntervalHours(24);
                }

                st.save();

                TaskManager.getInstance().addTask(st, new ReplyRefreshTask());
            }
        }
    }

    /**
     * An existing task is reset and returned to a repeating 24-hour interval; otherwise
     * scheduleReplyCheck creates one.
     */
    public static void refreshReplyCheck() {
        Task task = TaskManager.getInstance().findTask("HasReply");

        if (task != null) {
            task.setRepeating(true);
            task.reset();
            task.setIntervalHours(24);
            task.save();
        } else {
            scheduleReplyCheck();
        }
    }

    /**
     * Works like MessageSync.scheduleNotifyMessage, but on slot 300. It returns early when no
     * future time is saved, re-times an existing HasReplyNotify task, or else creates one with a
     * ReplyNotifyTask holding the saved text.
     */
    public static void scheduleReplyNotify() {
        NotificationStore store = new NotificationStore(FLockerApp.appContext);

        long time = store.getReplyNotifyTime();

        long now = System.currentTimeMillis();

        if (time == 0 || time < now) {
            store.close();
            return;
        }

        Task task = TaskManager.getInstance().findTask("HasReplyNotify");

        if (task != null) {
            task.setRepeating(false);

            long t = time - now;

            task.setDelaySeconds((int) (t / 1000));

            task.save();
        } else {
            String content = store.getNotifyContent(300);
            String title = store.getNotifyTitle(300);
            String ticker = store.getNotifyTicker(300);

            Task st = new ScheduledTask("HasReplyNotify");

            st.setRepeating(false);

            long t = time - now;

            st.setDelaySeconds((int) (t / 1000));

            st.save();

            TaskManager.getInstance().addTask(st, new ReplyNotifyTask(content, ticker, title));
        }

        store.close();
    }

    public static ReplySync getInstance() {
        if (instance == null) {
            instance = new ReplySync();
        }

        return instance;
    }

    @Override
    public void onSuccess(Object obj) {
        try {
            // Any BaseResult is accepted and converted to a GetSysReplyResult by a JSON round trip
            // through Gson.
            if (obj instanceof BaseResult) {
                final BaseResult baseResult = (BaseResult) obj;

                Gson gson = new Gson();

                String json = gson.toJson(baseResult);

                GetSysReplyResult jsonObj = gson.fromJson(json, GetSysReplyResult.class);

                if (jsonObj != null && FLockerApp.appContext != null) {
                    // Starting at 1 makes the saved count (minId - 1) equal 0 when no record is
                    // pending.
                    long minId = 1;

                    NotificationStore store = new NotificationStore(FLockerApp.appContext);

                    // Saved before the records are processed; scheduleReplyCheck times its first
                    // run from this value.
                    store.setLastReplyCheckTime(System.currentTimeMillis());

                    List<FeedbackData> feedbackList = jsonObj.getFeedbackDataList();

                    List<FeedbackRecord> records = new ArrayList<FeedbackRecord>();

                    if (feedbackList.size() > 0) {
                        for (FeedbackData feedback : feedbackList) {
                            FeedbackRecord record = new FeedbackRecord();

                            record.setMsgId(feedback.getId());
                            record.setFeedbackContent(feedback.getContent());
                            record.setFeedbackTime(feedback.getFeedbackTime());
                            record.setReplyContent(feedback.getReplyContent());
                            record.setReplyTime(feedback.getReplyTime());

                            // Status 0 marks unanswered feedback more than 6 whole days old, 2
                            // marks newer unanswered feedback, and 1 marks answered feedback.
                            // Integer division drops partial days, so 6.9 days counts as 6 and
                            // stays pending, while 7.2 days becomes 0. Only pending records move
                            // minId, which ends as their largest id.
                            if (TextUtils.isEmpty(feedback.getReplyContent())) {
                                // 超过7天
                                if ((System.currentTimeMillis() - record.getFeedbackTime()) / 1000 / 60
                                        / 60 / 24 > 6) {
                                    record.setReplyStatus(0);
                                } else {
                                    record.setReplyStatus(2);

                                    if (minId < record.getMsgId()) {
                                        minId = record.getMsgId();
                                    }
                                }
                            } else {
                                record.setReplyStatus(1);
                            }

                            records.add(record);
                        }

                        FeedbackDao.saveAll(FLockerApp.appContext, records);

                        // A waiting caller gets the list and no notification is raised. The field
                        // is then cleared, so the next run takes the notification branch.
                        if (callback != null) {
                            callback.onListLoaded(records);

                            callback = null;
                        } else {
                            List<FeedbackRecord> repliedFeedbacks = FeedbackDao
                                    .queryReplied(FLockerApp.appContext);

                            // diff is how many fewer records queryReplied returns now than in the
                            // snapshot that syncFeedback took; a snapshot of 4 with 2 now gives 2.
                            int diff = feedbacks.size() - repliedFeedbacks.size();

                            String reply = null;

                            if (diff > 1) {
                                String message = FLockerApp.appContext
                                        .getString(R.string.message_new_feedback_message);

                                reply = message.replace("0", String.valueOf(diff));
                            } else if (diff == 1) {
                                // For a single change, snapshot entries whose ids still come back
                                // from queryReplied are removed. If exactly one entry remains, its
                                // stored reply content becomes the notification text.
                                for (int i = 0; i < repliedFeedbacks.size(); i++) {
                                    long msgId = repliedFeedbacks.get(i).getMsgId();

                                    for (int j = 0; j < feedbacks.size(); j++) {
                                        if (feedbacks.get(j).getMsgId() == msgId) {
                                            feedbacks.remove(j);

                                            break;
                                        }
                                    }
                                }

                                if (feedbacks.size() == 1) {
                                    FeedbackRecord feedback = FeedbackDao.queryById(
                                            FLockerApp.appContext, feedbacks.get(0).getMsgId());

                                    reply = feedback.getReplyContent();
                                }
                            }

                            // No text means no notification. This covers a diff of zero or less,
                            // and a lone remaining record with no reply content.
                            if (!TextUtils.isEmpty(reply)) {
                                String string = FLockerApp.appContext
                                        .getString(R.string.notification_ticker_new_reply);
                                String title = FLockerApp.appContext
                                        .getString(R.string.notification_title_new_reply);

                                string = string.replace("0", String.valueOf(diff));
                                title = title.replace("0", String.valueOf(diff));

                                long millisUntilMorning = NotificationHelper.millisUntilMorning();

                                // Shown now when the wait is not positive. Otherwise the text is
                                // saved in slot 300 with an absolute due time and handed to
                                // scheduleReplyNotify.
                                if (millisUntilMorning <= 0) {
                                    NotificationHelper.showSuggestionNotification(
                                            FLockerApp.appContext, string, reply, title);
                                } else {
                                    long delay = System.currentTimeMillis() + millisUntilMorning;
                                    store.setReplyNotifyTime(delay);
                                    // scheduleReplyNotify reads these back under key 300; the
                                    // reply goes into the ticker slot and the ticker string into
                                    // the content slot.
                                    store.setNotifyTicker(300, reply);
                                    store.setNotifyContent(300, string);
                                    store.setNotifyTitle(300, title);

                                    scheduleReplyNotify();
                                }
                            }
                        }

                        // ReplyNetworkListener and ReplyNetworkListenerAlt send this saved count
                        // with their next request. Pending ids 5 and 9 give 8, and no pending ids
                        // give 0. The count changes only when the response held records.
                        MessageStore messageStore = new MessageStore(FLockerApp.appContext);
                        messageStore.setMessageCount(minId - 1);
                        messageStore.close();
                    }

                    store.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures and exceptions are ignored, leaving the check time and the saved count unchanged.
     */
    @Override
    public void onFailure(Object obj) {
    }

    @Override
    public void onException(Exception e) {
    }

    /**
     * Takes the replied-record snapshot that onSuccess compares against, and queries the server
     * only when that snapshot is non-empty; exceptions are swallowed without output.
     */
    public void syncFeedback() {
        if (FLockerApp.appContext != null) {
            List<FeedbackRecord> feedbacks;

            try {
                feedbacks = FeedbackDao.queryReplied(FLockerApp.appContext);

                this.feedbacks = feedbacks;

                if (feedbacks != null && feedbacks.size() > 0) {
                    if (GlobalParam.mainPool != null) {
                        GlobalParam.mainPool
                                .submit(null, null, new ReplyNetworkListenerAlt(this));
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
