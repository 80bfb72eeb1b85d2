/*
 * Shows the comments of one scene page by page and lets the user post a comment. The scene comes
 * from the sceneId extra or, when that is 0, from a share code. loadComments sends pages to
 * callback by the share code path or the sceneId path. While the footer is expanded, a scroll that
 * stops on the last row sets loading and fetches again, and finishLoading clears the flag. Sending
 * checks the text and user name, then calls submitComment or opens a name dialog; submitComment
 * allows one comment per scene every two hours, using a time stored in shared preferences.
 */
package com.telmerex.flocker.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilezo.lock.prefs.AccountPrefs;
import com.brilezo.lock.sync.SceneLoader;
import com.brilezo.lock.sync.TaskListener;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.settings.adapter.CommentListAdapter;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.widget.EmptyStates;
import com.telmerex.lib.widget.EmptyView;
import com.telmerex.lib.widget.FooterView;
import com.telmerex.lib.widget.WaveFooterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SceneCommentActivity extends BaseSettingActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Text read when send is tapped. The sceneId path of submitComment posts this, while the share
	 * code path reads the edit box again.
	 */
	String commentText;

	/**
	 * Both this flag and userCode are set by refreshUserInfo from the stored user name.
	 */
	boolean noUser;

	String userCode;

	ListView listView;

	CommentListAdapter adapter;

	EditText searchEdit;

	EditText commentEdit;

    private FooterView footerView;

	private ImageView sendButton;

	/**
	 * Compared with pageCount in updateFooter; both start at 1.
	 */
	int page = 1;

	int pageCount = 1;

	private View emptyHint;

	private View noCommentView;

	/**
	 * Shared with CommentListAdapter, so changes to it show after the adapter is notified.
	 */
	List<Map<String, Object>> comments;

	/**
	 * Zero, or a missing extra, selects the share code path.
	 */
	int sceneId;

	String shareCode;

	EmptyView emptyView;

	private TextWatcher textWatcher = new CommentTextWatcher(this);

	/**
	 * Stops onScrollStateChanged from asking for a page while one is still loading.
	 */
	boolean loading;

	/**
	 * Ends a page request, so scrolling to the footer may ask for the next page again.
	 */
	static void finishLoading(SceneCommentActivity activity) {
		activity.loading = false;
	}

	@Override
	public final void initContentView() {
		setContentView(R.layout.scene_comment_layout);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        try {
            // Resize the window for the keyboard and keep the keyboard hidden at start. A failure
            // here is ignored.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e) {
        }
		Bundle arguments = getIntent().getExtras();
		if (null != arguments) {
			// getInt gives 0 for a missing key, and only then is the share code read.
			sceneId = arguments.getInt("sceneId");
			if (sceneId == 0) {
				shareCode = arguments.getString("share_Code");
			}
		}

		emptyHint = findViewById(R.id.empty_hint);
		noCommentView = findViewById(R.id.no_comment);
		refreshUserInfo();

		searchEdit = (EditText) findViewById(R.id.comment_search_edit);
		searchEdit.addTextChangedListener(textWatcher);

		commentEdit = (EditText) findViewById(R.id.comment_edit);
		commentEdit.addTextChangedListener(textWatcher);

		searchEdit.clearFocus();
		commentEdit.setOnClickListener(this);

		sendButton = (ImageView) findViewById(R.id.send_button);
		sendButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.comment_list);
		listView.setOnScrollListener(this);

		this.emptyView = (EmptyView) findViewById(R.id.empty_view);
		this.emptyView.setOnClickListener(new CommentSubmitClickListener(this));
		listView.setEmptyView(emptyView);

	    // The footer starts collapsed, so scrolling cannot load more until updateFooter expands
	    // it.
	    footerView = new WaveFooterView(this, null);
        footerView.collapse();
	    listView.addFooterView(footerView);

		comments = new ArrayList<Map<String, Object>>();
		adapter = new CommentListAdapter(this, comments);

		if (2 < comments.size()) {
			commentEdit.clearFocus();
		}

		listView.setAdapter(adapter);

		// assumeShown is false, so a missing empty view is skipped instead of retried later.
		updateEmptyView(EmptyStates.STATE_LOADING, false);

		loadComments();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when idle, not already loading, the footer is expanded, and the last row is
		// visible. The footer counts as a row, so with 20 comments the count is 21 and the last
		// position is 20.
		if (!loading && AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState && footerView.isExpanded()
				&& (view.getLastVisiblePosition() == view.getCount() - 1)) {
			loading = true;
			loadComments();
		}
	}

	private void loadComments() {

		if (!TextUtils.isEmpty(shareCode)) {
			// Both loaders get the current page and answer through callback.
			SceneLoader.fetchSceneByTag(this, callback, shareCode, page);
		} else {
			SceneLoader.fetchSceneRanking(this, callback, sceneId, page);
		}
	}

	/**
	 * Shows the hint when there is no user name and the no-comment view otherwise, and puts the
	 * name in the title. Setting the back listener again on later calls replaces the same
	 * listener.
	 */
	final void refreshUserInfo() {
		userCode = FlockerPreferences.getUserName();
		noUser = TextUtils.isEmpty(userCode);

		if (null != emptyHint) {
			emptyHint.setVisibility(noUser ? View.VISIBLE : View.INVISIBLE);
		}

		if (null != noCommentView) {
			noCommentView.setVisibility(noUser ? View.INVISIBLE : View.VISIBLE);
		}

		if (!noUser) {
			TextView titleView = (TextView) findViewById(R.id.title);
			titleView.setText(userCode);
		}
		findViewById(R.id.comment_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.comment_back:
			finish();
			break;
		case R.id.comment_edit:

			commentEdit.setFocusable(true);
			commentEdit.setFocusableInTouchMode(true);
			commentEdit.requestFocus();
			break;
		case R.id.send_button:

			commentText = commentEdit.getText().toString();

			if (TextUtils.isEmpty(commentText)) {
				DialogHelper.showToastResource(this, R.string.comment_cannot_be_empty);

				return;
			} else if (TextUtils.isEmpty(userCode)) {
				DialogHelper.showToastResource(this, R.string.user_cannot_be_empty);
				return;
			}
			try {
				InputMethodManager imm = (InputMethodManager) this.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// Uses commentEdit's window token if it is focusable, otherwise searchEdit's. Any
				// failure is only printed.
				imm.hideSoftInputFromWindow(commentEdit.isFocusable() ? commentEdit.getWindowToken() : searchEdit
						.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The name dialog is shown instead of submitting when noUser is set.
			if (noUser) {
				DialogHelper.createButtonDialog(this, getString(R.string.save_user), getString(R.string.save_hint),
						getString(R.string.app_rename), getString(R.string.app_cancel), null,
						new UserNameDialogListener(this), -1);
			} else {
				submitComment();
			}
			break;

		default:
			break;
		}
	}

	// A comment on the same scene is allowed at most once every two hours.
	final void submitComment() {
		if (!TextUtils.isEmpty(shareCode)) {
			// Hours are counted with integer division: 90 minutes is 5,400,000 ms, which gives 1,
			// less than 2, so the comment is refused. At 120 minutes the result is 2 and the
			// comment is allowed. A stored 0 means no earlier comment. The key ends with the share
			// code, so each scene is limited on its own.
			SharedPreferences sharedPreferences = getSharedPreferences("default_shared_prefs", MODE_PRIVATE);
			long lastTime = sharedPreferences.getLong("key_pref_diy_scene_comment_last_time_" + shareCode, 0);
			if (0 != lastTime && 2 > (int) ((System.currentTimeMillis() - lastTime) / 1000 / 60 / 60)) {

				DialogHelper.showToastResource(this, R.string.cannot_change_username);
				return;
			}
			AccountPrefs pref = new AccountPrefs(this);
			String userID = pref.getUserId();
			pref.flush();
			String textStr = commentEdit.getText().toString();
			long tip = System.currentTimeMillis();
			// The callback gets the text, the send time and the user id. This method only reads
			// the stored time.
			TaskListener callback = new DiyCommentCallback(this, textStr, tip, userID);
			SceneLoader.fetchSceneSubmitted(this, callback, userID, shareCode, userCode, textStr);
		} else {

			SharedPreferences sharedPreferences = getSharedPreferences("default_shared_prefs", MODE_PRIVATE);
			// Same two-hour check as above, keyed by sceneId under a different prefix.
			long lastTime = sharedPreferences.getLong("key_pref_scene_comment_last_time_" + sceneId, 0);
			if (0 != lastTime && 2 > (int) ((System.currentTimeMillis() - lastTime) / 1000 / 60 / 60)) {

				DialogHelper.showToastResource(this, R.string.cannot_change_username);
				return;
			}
			AccountPrefs pref = new AccountPrefs(this);
			String userID = pref.getUserId();
			pref.flush();
			long tip = System.currentTimeMillis();
			// Only the send time goes to this callback; the text is taken from commentText.
			TaskListener callback = new SceneCommentCallback(this, tip);
			SceneLoader.fetchSceneFiltered(this, callback, userID, sceneId, userCode, commentText);
		}
	}

	/**
	 * Field initializers run when the object is built, so this is already set when onCreate calls
	 * loadComments, even though it is declared lower in the file.
	 */
	protected TaskListener callback = new CommentLoadCallback(this);

	/**
	 * If the empty view is missing and assumeShown is true, the state is tried again through
	 * LoadPageRunnable after 2000 ms. Otherwise it acts only while the view is on screen, and a
	 * no-network state becomes no data when the network is down.
	 */
	protected final void updateEmptyView(int state, boolean assumeShown) {
		if (null == emptyView && assumeShown) {
			new Handler().postDelayed(new LoadPageRunnable(this, state), 2000);
			return;
		}

		if (null != emptyView && emptyView.isShown()) {
			if (!AppUtils.isNetworkAvailable(this) && EmptyStates.STATE_NO_NETWORK == state) {
				state = EmptyStates.STATE_NO_DATA;
			}
			emptyView.setState(state);
		}
	}

    public final void updateFooter() {
        // With page 3 and pageCount 2 the footer collapses, which turns off load-more. With page 2
        // and pageCount 2 it stays expanded.
        if (page > pageCount) {
            if (footerView.isExpanded()) {
                footerView.collapse();
            }
        } else {
            if (!footerView.isExpanded()) {
                footerView.expand();
            }
        }
        if (AppFeatures.debugLog) {
            Log.d("FL.App", "Footer visible: " + footerView.isExpanded());
        }
    }
}
