/*
 * Shows the user's feedback messages with their replies and lets the user submit new feedback.
 * onCreate binds an empty list to SettingsItemAdapter, registers a receiver for the
 * suggestion-update broadcast, checks the account and fills the list from the records FeedbackDao
 * has stored. When a user id is stored, replies are requested from ReplySync with this activity as
 * the SceneListCallback. Its onListLoaded merges the returned records by message id into the same
 * list the adapter holds, and a refresh is then posted to the UI thread.
 */
package com.telmerex.flocker.settings;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.brilezo.lock.prefs.AccountPrefs;
import com.brilezo.lock.sync.FeedbackManager;
import com.brilezo.lock.sync.ReplySync;
import com.brilezo.lock.sync.SceneListCallback;
import com.brilezo.lock.sync.UserLoginManager;
import com.telmerex.flocker.common.data.FeedbackDao;
import com.telmerex.flocker.common.data.FeedbackRecord;
import com.telmerex.flocker.settings.adapter.SettingsItemAdapter;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.flocker.settings.model.DownloadInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户反馈页面
 */
public class SuggestionSettingActivity extends BaseSettingActivity implements View.OnClickListener, SceneListCallback {

    /**
     * Rows reuse DownloadInfo fields: size holds the message id, title the feedback text, path the
     * formatted feedback time, url the reply text and md5 the formatted reply time. The adapter is
     * given this same instance, so it is only ever mutated, never replaced.
     */
    private List<DownloadInfo> suggestions;
    SettingsItemAdapter adapter;

    private ListView listView;
    private EditText contentEdit;
    private EditText contactEdit;
    /**
     * Set to true when submit starts a login check for a user without an id; resetSending clears
     * it.
     */
    boolean sending;

    /**
     * 反馈列表更新的广播
     */
    BroadcastReceiver updateReceiver = new SuggestionReceiver(this);

    /**
     * 重置发送状态
     */
    static boolean resetSending(SuggestionSettingActivity activity) {
        // Always returns false after clearing the flag.
        activity.sending = false;
        return false;
    }

    @Override
    protected final void initContentView() {
        setContentView(R.layout.setting_suggestion_activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Cancels the notification with id 300 when the screen opens; any failure is swallowed
            // so the screen still opens.
            notificationManager.cancel(300);
        } catch (Exception e) {
        }
        contentEdit = (EditText) findViewById(R.id.suggest_edit);
        contactEdit = (EditText) findViewById(R.id.contact_edit);
        ((TextView) findViewById(R.id.title_head_txt)).setText(R.string.suggestion_setting_item);
        // Must exist before the adapter is built, because setSuggestions and onListLoaded change
        // this list in place and the adapter keeps reading it.
        suggestions = new ArrayList<DownloadInfo>();
        listView = (ListView) findViewById(R.id.suggestion_list);
        adapter = new SettingsItemAdapter(SuggestionSettingActivity.this, suggestions);
        listView.setAdapter(adapter);

        // Pans the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        findViewById(R.id.suggest_submit).setOnClickListener(this);
        findViewById(R.id.faq_btn).setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brilezo.lock.update.suggest.ui");
        // Paired with the unregister in onDestroy.
        registerReceiver(updateReceiver, filter);
        checkAccountState();
        FeedbackDao feedbackDao = new FeedbackDao();
        // If nothing is stored, the list stays empty, because setSuggestions ignores an empty
        // result.
        setSuggestions(feedbackDao.queryAll(SuggestionSettingActivity.this));
    }

    /**
     * 帐户状态校验
     */
    public final void checkAccountState() {
        AccountPrefs accountPrefs = new AccountPrefs(SuggestionSettingActivity.this);
        String userId = accountPrefs.getUserId();
        // Prefs are flushed after each read, here and in submit.
        accountPrefs.flush();
        // Without a stored user id only a login check is started and no replies are requested.
        if (TextUtils.isEmpty(userId)) {
            UserLoginManager.getInstance().checkConnection();
        } else {
            // 下载反馈回复。
            ReplySync.getInstance().requestFeedback(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The null check plus clearing the field keep a second onDestroy from unregistering
            // twice; any exception from unregisterReceiver is printed and ignored.
            if (null != updateReceiver) {
                unregisterReceiver(updateReceiver);
            }
            updateReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.suggest_submit: {
                submit();
                break;
            }
            case R.id.faq_btn: {
                try {
                    Intent intent = new Intent(SuggestionSettingActivity.this, FaqSettingActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                }
                break;
            }
        }
    }

    /**
     * 是否已经提示过登录
     */
    private boolean loginPrompted = false;

    /**
     * 提交用户反馈
     */
    final void submit() {
        // Empty content does nothing at all: no toast and no request.
        if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
            // Sending continues only when checkRequirements returns false.
            boolean hasError = DialogHelper.checkRequirements(this, R.string.community_require_network_content, false, true);
            if (!hasError) {
                final String content = contentEdit.getText().toString();
                String contact = null;
                // An empty contact field is sent as null rather than an empty string.
                if (!TextUtils.isEmpty(contactEdit.getText())) {
                    contact = contactEdit.getText().toString();
                }
                AccountPrefs accountPrefs = new AccountPrefs(SuggestionSettingActivity.this);
                String userId = accountPrefs.getUserId();
                accountPrefs.flush();
                if (TextUtils.isEmpty(userId)) {
                    // The first attempt without a user id starts a login check and sets sending;
                    // every later attempt shows the failure toast, since nothing in this class
                    // resets loginPrompted.
                    if (!loginPrompted) {
                        // 如果没提示过，先提示用户先登录账户
                        loginPrompted = true;
                        UserLoginManager.getInstance().checkConnection();
                        sending = true;
                    } else {
                        // 如果已经提示过了，提示失败
                        DialogHelper.showToastResource(SuggestionSettingActivity.this, R.string.community_state_failed);
                    }
                } else {
                    // With a user id the feedback goes to FeedbackManager, then both fields are
                    // cleared and made unfocusable, the keyboard is hidden and the screen closes.
                    FeedbackManager.getInstance().sendFeedback(content, contact);
                    contentEdit.clearFocus();
                    contentEdit.setFocusable(false);
                    contentEdit.setText(null);
                    contactEdit.clearFocus();
                    contactEdit.setFocusable(false);
                    contactEdit.setText(null);
                    InputMethodManager inputMethodManager = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                    finish();
                }
            }
        }
    }

    /**
     * 设置建议列表的关键项
     * @param list 数据内容
     */
    private void setSuggestions(List<FeedbackRecord> list) {
        // A null or empty list leaves the current rows untouched, so an empty result never clears
        // the screen.
        if (null != list && list.size() > 0) {
            if (null != suggestions) {
                // Replaces rather than appends: existing rows are dropped before copying.
                suggestions.clear();
            }
            for (FeedbackRecord item : list) {
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.setSize(item.getMsgId());
                downloadInfo.setTitle(item.getFeedbackContent());
                downloadInfo.setPath(formatTime(item.getFeedbackTime()));
                downloadInfo.setUrl(item.getReplyContent());
                downloadInfo.setMd5(formatTime(item.getReplyTime()));
                suggestions.add(downloadInfo);
            }
            // Refresh goes through the UI thread because this also runs from the reply callback.
            runOnUiThread(new SuggestionRefreshRunnable(SuggestionSettingActivity.this));
        }
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     * @param time 输入的时间：long型
     * @return 格式化后的时间
     */
    private static String formatTime(long time) {
        // Uses the default time zone and a new formatter per call, so no SimpleDateFormat is
        // shared between threads; 0 gives 1970-01-01 00:00:00 when the zone is UTC.
        Date date = new Date();
        date.setTime(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    // 意见反馈回复返回
    @Override
    public final void onListLoaded(List<FeedbackRecord> replyList) {
        // An empty reply list changes nothing and posts no refresh.
        if (replyList.size() > 0) {
            // With no rows yet, the replies are copied in their given order.
            if (suggestions.size() == 0) {
                setSuggestions(replyList);
            } else {
                for (FeedbackRecord item : replyList) {
                    boolean done = false;
                    for (DownloadInfo update : suggestions) {
                        // Records match rows by message id, held in the row's size field; a match
                        // updates that row in place.
                        if (item.getMsgId() == update.getSize()) {
                            update.setTitle(item.getFeedbackContent());
                            update.setPath(formatTime(item.getFeedbackTime()));
                            update.setUrl(item.getReplyContent());
                            update.setMd5(formatTime(item.getReplyTime()));
                            done = true;
                            break;
                        }
                    }
                    if (!done) {
                        DownloadInfo newItem = new DownloadInfo();
                        newItem.setSize(item.getMsgId());
                        newItem.setTitle(item.getFeedbackContent());
                        newItem.setPath(formatTime(item.getFeedbackTime()));
                        newItem.setUrl(item.getReplyContent());
                        newItem.setMd5(formatTime(item.getReplyTime()));
                        // Unmatched records go to the top, so if new replies A and B arrive in
                        // that order, B ends up above A.
                        suggestions.add(0, newItem);
                    }
                }
                // One refresh is posted after all records are merged.
                runOnUiThread(new SuggestionRefreshTask(this));
            }
        }
    }

}
