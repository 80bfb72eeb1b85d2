/*
 * Settings screen that lists the user's feedback threads and submits new feedback. onCreate
 * restores a saved draft, attaches an adapter to feedbackItems, registers a broadcast receiver and
 * fetches feedback from the server. showFeedbackList rebuilds the shown list, while
 * onFeedbackUpdated merges records into it by id, and both refresh the adapter on the main thread.
 * Submitting needs a stored user id, requests one at most once per screen, and closes the screen
 * after sending. onDestroy saves whatever remains in the two fields as the next draft.
 */
package com.telmerex.flocker.settings;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilezo.lock.R;
import com.brilezo.lock.listener.SuggestUpdateListener;
import com.telmerex.flocker.common.CommonUtils;
import com.telmerex.flocker.common.ServerClient;
import com.telmerex.flocker.common.UserIdCallback;
import com.telmerex.flocker.common.data.FeedbackRecord;
import com.telmerex.flocker.common.data.FeedbackStore;
import com.telmerex.flocker.settings.adapter.FeedbackAdapter;
import com.telmerex.flocker.settings.model.FeedbackItem;
import com.telmerex.flocker.settings.function.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedbackActivity extends BaseSettingActivity implements View.OnClickListener, SuggestUpdateListener {

	private List<FeedbackItem> feedbackItems;

	private ListView listView;

	FeedbackAdapter adapter;

	private EditText contentEdit, phoneEdit;

    /**
     * Set when submitFeedback requests a user id; cleared through clearFetchingUserId.
     */
    boolean fetchingUserId;

    /**
     * Registered in onCreate for the suggestion update action and unregistered in onDestroy.
     */
    BroadcastReceiver receiver = new SuggestUpdateReceiver(this);

    /**
     * Limits submitFeedback to one user id request per screen. Later taps without an id show an
     * error toast instead.
     */
    private boolean userIdRequested = false;

    /**
     * Formats epoch milliseconds in the device's default time zone as year-month-day then 24-hour
     * hour:minute:second.
     */
    private static String formatTime(long time) {
        Date date = new Date();
        date.setTime(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * A null or empty list leaves the current items on screen. feedbackItems is the adapter's own
     * list, so the new items are built here and it is refilled in place on the main thread, with
     * the refresh.
     */
    final void showFeedbackList(List<FeedbackRecord> list) {
        if (list != null && list.size() > 0) {
            final List<FeedbackItem> items = new ArrayList<FeedbackItem>();
            for (FeedbackRecord record : list) {
                FeedbackItem ii = new FeedbackItem();
                ii.setId(record.getId());
                ii.setContent(record.getContent());
                ii.setCreateTime(formatTime(record.getCreateTime()));
                ii.setPhone(record.getPhone());
                ii.setUpdateTime(formatTime(record.getUpdateTime()));
                items.add(ii);
            }
            // Refresh ui must be in main thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (feedbackItems != null) {
                        feedbackItems.clear();
                    }
                    feedbackItems.addAll(items);
                    new ListRefreshRunnable(FeedbackActivity.this).run();
                }
            });
        }
    }

    /**
     * Always returns false after clearing the pending flag.
     */
    static boolean clearFetchingUserId(FeedbackActivity activity) {
        activity.fetchingUserId = false;
        return false;
    }

    @Override
    protected final void initContentView() {
        setContentView(R.layout.brilezo_suggestion_screen_layout);
    }

    final void submitFeedback() {
        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            return;
        }
        // Submission stops when ToastUtils.checkAndToast returns true.
        if (ToastUtils.checkAndToast(this, false, true)) {
            return;
        }
        String content = contentEdit.getText().toString();
        String phone = null;
        // An empty phone field is sent as null.
        if (!TextUtils.isEmpty(phoneEdit.getText())) {
            phone = phoneEdit.getText().toString();
        }
        String userId = CommonUtils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            if (!userIdRequested) {
                userIdRequested = true;
                ServerClient.requestUserId(FeedbackActivity.this, (UserIdCallback) null);
                fetchingUserId = true;
            } else {
                ToastUtils.show(FeedbackActivity.this, R.string.getuseriderror);
            }
        } else {
            ServerClient.submitFeedback(this, userId, content, phone, new SubmitCallback(this));
            // The fields are emptied before finish, so onDestroy stores empty strings and no draft
            // is restored after a successful submit.
            contentEdit.clearFocus();
            contentEdit.setFocusable(false);
            contentEdit.setText(null);
            phoneEdit.clearFocus();
            phoneEdit.setFocusable(false);
            phoneEdit.setText(null);
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            finish();
        }
    }

    /**
     * Rebuilds the list from the records held in FeedbackStore.
     */
    static void reloadFeedbackList(FeedbackActivity activity) {
        activity.showFeedbackList(FeedbackStore.getAll(activity));
    }

    @Override
    public final void onFeedbackUpdated(List<FeedbackRecord> list) {
        // A record whose id matches a shown item updates it in place, and a new record is inserted
        // at index 0. So with items [X] and new records [A, B], the list becomes [B, A, X].
        if (list.size() > 0) {
            // An empty screen list takes the full rebuild path instead.
            if (feedbackItems.size() == 0) {
                showFeedbackList(list);
            } else {
                for (FeedbackRecord record : list) {
                    boolean found = false;

                    for (FeedbackItem ii : feedbackItems) {
                        if (record.getId() == ii.getId()) {
                            ii.setContent(record.getContent());
                            ii.setCreateTime(formatTime(record.getCreateTime()));
                            ii.setPhone(record.getPhone());
                            ii.setUpdateTime(formatTime(record.getUpdateTime()));
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        FeedbackItem ii = new FeedbackItem();
                        ii.setId(record.getId());
                        ii.setContent(record.getContent());
                        ii.setCreateTime(formatTime(record.getCreateTime()));
                        ii.setPhone(record.getPhone());
                        ii.setUpdateTime(formatTime(record.getUpdateTime()));
                        feedbackItems.add(0, ii);
                    }
                }
                // Refresh ui must be in main thread
                runOnUiThread(new MergeRefreshRunnable(this));
            }
        }
    }

    /**
     * Without a user id this only requests one; no fetch happens on this call.
     */
    public final void fetchFeedback() {
        String userId = CommonUtils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            ServerClient.requestUserId(FeedbackActivity.this, (UserIdCallback) null);
        } else {
            ServerClient.fetchFeedback(this, userId, new FetchCallback(this));
        }
    }

    @Override
    public void onClick(View v) {
        submitFeedback();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(300);
        } catch (Exception e) {
            // no-op
        }

        contentEdit = (EditText) findViewById(R.id.feedback_text);
        phoneEdit = (EditText) findViewById(R.id.feedback_tel);
        // Restores the unsent draft that onDestroy saved under the same preference keys.
        SharedPreferences sharedPreferences = getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);
        String content = sharedPreferences.getString("key_pref_feedback_content", "");
        String phone = sharedPreferences.getString("key_pref_feedback_phone", "");
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
        }
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }
        TextView title = (TextView) findViewById(R.id.activity_title);
        title.setText(R.string.feed_maintitle);
        feedbackItems = new ArrayList<FeedbackItem>(); // must before fetch
        listView = (ListView) findViewById(R.id.feedback_list);
        adapter = new FeedbackAdapter(this, feedbackItems);
        listView.setAdapter(adapter);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        findViewById(R.id.feedback_submit).setOnClickListener(this);
        // Receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brilezo.lock.update.suggest.ui");
        registerReceiver(receiver, filter);
        fetchFeedback();
    }

    @Override
    public void onDestroy() {
        // commit writes the draft synchronously. Any failure while unregistering or saving is only
        // printed.
        super.onDestroy();
        try {
            // Receiver
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            receiver = null;
            getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).edit()
                    .putString("key_pref_feedback_content", contentEdit.getText().toString())
                    .putString("key_pref_feedback_phone", phoneEdit.getText().toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
