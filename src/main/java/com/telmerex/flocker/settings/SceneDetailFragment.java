/*
 * Shows one DIY scene at a time in a cursor-backed horizontal pager and drives its download,
 * pause, cancel, delete, apply, share and vote actions. onCreate reads the arguments from
 * newInstance, onActivityCreated builds the adapter and starts the loader whose query depends on
 * cursorType, and onLoadFinished keeps the cursor, aligns position with diyCode and calls
 * bindSceneData. bindSceneData reads the current row and the stored state values, then shows the
 * action buttons and tags each one with an action id that onClick hands to performAction. A page
 * change arrives in onViewChanging, which rebinds the buttons and starts the remote and page load
 * tasks. The fragment registers for download callbacks in onCreate and clears that in onDestroy.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.AccountPrefs;
import com.brilezo.lock.resource.Callback;
import com.brilezo.lock.resource.CompletionListener;
import com.brilezo.lock.stats.StatisticsReporter;
import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.common.provider.DiyScenesByTypesColumns;
import com.telmerex.flocker.common.provider.SceneDiySaveColumns;
import com.telmerex.flocker.settings.adapter.DiyCommentCursorAdapter;
import com.telmerex.flocker.settings.adapter.SceneActionListener;
import com.telmerex.flocker.settings.adapter.SceneCursorAdapter;
import com.telmerex.flocker.settings.adapter.SceneViewHolder;
import com.telmerex.flocker.settings.diydown.DiyDownloadListener;
import com.telmerex.flocker.settings.diydown.DiyDownloadManager;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.flocker.settings.function.FlockerFunction;
import com.telmerex.lib.graphics.HttpImageFetcher;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.widget.HorizontalListView;
import com.telmerex.lib.widget.OnItemChangeListener;
import com.telmerex.lib.widget.OnItemClickListener;

public final class SceneDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, Callback, CompletionListener, SceneActionListener, DiyDownloadListener, OnItemClickListener, OnItemChangeListener {
    /**
     * Key of the flag that shows the first-run tip image once; onCreateView writes false the first
     * time it reads true.
     */
    private static final String PREFS_DETAIL_FIRST_RUN = "prefs_detail_first_run";
    /**
     * The what value of the delayed message that DetailHandler uses to hide the poster after a
     * preview tap.
     */
    private static final int UPDATE_FRIST_TIME = 3;

    /**
     * Static, so it can be set from outside the fragment; onResume resets it and reloads the pages
     * a single time.
     */
    public static boolean pendingRefresh;
    /**
     * Serves as the loader id and picks the query: 1 is saved scenes, 11 and 12 are scenes of sort
     * 0 or 1, and 13 is the saved row with the current share code.
     */
    private int cursorType = 0;
    private ImageView downloadButton;
    private ImageView deleteButton;
    private ImageView statusButton;
    private ImageView tipView;
    /**
     * Package-visible so that DetailHandler can hide it.
     */
    ImageView posterView;
    private ImageView praiseIcon;
    private int praiseCount;
    private ImageView closeButton;
    private TextView sceneNameView;
    private HorizontalListView listView;
    private Animation hideAnimation;
    private Animation showAnimation;
    private Animation panelShowAnimation;
    private Animation panelHideAnimation;
    /**
     * Held so a new load can cancel the previous one.
     */
    private PageListLoadTask shareTask;
    /**
     * Held for the same reason; loadRemoteInfo cancels it before starting another.
     */
    private DiySceneLoadTask remoteTask;
    private View rootView;
    private int sortType;
    private View loadingOverlay;
    private View loadingIndicator;
    private SceneCursorAdapter adapter;
    private Handler handler = new DetailHandler(this);
    /**
     * After syncSelection or bindSceneData, its current row is the scene the pager shows.
     */
    public Cursor cursor;
    boolean downing;
    /**
     * Starts from the arguments and is then overwritten by bindSceneData from the current row;
     * package-visible for DeleteDialogListener.
     */
    String diyCode;
    private HttpImageFetcher pageController;
    /**
     * Null or empty for a scene without a share code, and several paths fall back to diyCode in
     * that case.
     */
    String shareCode = null;
    /**
     * Starts at -1, so the first syncSelection always differs and moves the list and the cursor.
     */
    private int position = -1;
    /**
     * The page view whose tag is a SceneViewHolder; syncSelection and onViewChanging set it.
     */
    View selectedView;
    /**
     * Package-visible, together with progressBar, so that ProgressUpdateRunnable can update both.
     */
    TextView progressText;
    ProgressBar progressBar;

    /**
     * The values go into the fragment arguments so they outlive recreation; onCreate reads them
     * back under the same five keys, and the keys must stay in step.
     */
    public static SceneDetailFragment newInstance(int index, int sortType, String diyCode, String shareCode, boolean downing) {
        final SceneDetailFragment fragment = new SceneDetailFragment();
        final Bundle args = new Bundle(5);
        args.putInt("sortType", sortType);
        args.putInt("cursorType", index);
        args.putString("diyCode", diyCode);
        args.putString("shareCode", shareCode);
        args.putBoolean("downing", downing);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Action ids come from the button tags that bindSceneData sets, unboxed in onClick. Ids
     * without a case here, such as 7 for a scene in use and 9 for a pending one, do nothing. Every
     * exception is printed and dropped.
     */
    private void performAction(int actionId) {
        try {
            // Moves the cursor to the row of diyCode first, because the apply case reads minKernel
            // from the current row.
            syncSelection();
            String folder = null;
            // The folder is the local code stored for the share code; it falls back to diyCode
            // when there is no share code or no code is found for it.
            if (!TextUtils.isEmpty(shareCode)) {
                folder = DiySceneDao.getCodeByShareCode(getActivity(), shareCode);
            }
            if (TextUtils.isEmpty(folder)) {
                folder = diyCode;
            }
            switch (actionId) {
                // Tag 1 (resume a paused download) and tag 5 (first download) both start the
                // download.
                case 1:
                case 5:
                    DiyDownloadManager.start(diyCode, shareCode);
                    break;
                // Tag 3 asks before cancelling; with true, DeleteDialogListener pauses on confirm.
                case 3:
                    showConfirmDialog(diyCode, true);
                    break;
                // Tag 4 asks before deleting; the folder code goes to the dialog so the stored
                // paths can be looked up from it.
                case 4:
                    showConfirmDialog(folder, false);
                    break;
                // Tag 6 applies the scene, but only with storage available and a kernel new
                // enough; otherwise a toast or a warning dialog is shown and nothing changes.
                case 6:
                    if (FlockerUtils.isStorageAvailable()) {
                        int minKernel = cursor.getInt(cursor.getColumnIndex("minKernel"));
                        // For example, with kernelVersion 3 and a row minKernel of 4, the warning
                        // is shown and the break skips the apply.
                        if (AppFeatures.kernelVersion < minKernel) {
                            // the scene needs a newer kernel than this app has
                            String title = getString(R.string.brilezo_warn);
                            String message = getString(R.string.brilezo_selectsceneerror);
                            String okText = getString(R.string.brilezo_iknow);
                            DialogInterface.OnClickListener listener = new DismissDialogListener(this);
                            DialogHelper.showConfirmDialog(getActivity(), title, message, okText, null, listener);
                            break;
                        }

                        // rootDir receives the code that is selected before selectScene runs, so
                        // it holds the previous selection, and appDir the local code of the share
                        // code.
                        GlobalParam.rootDir = DiySceneDao.getSelectedCode(getActivity());
                        GlobalParam.appDir = DiySceneDao.getCodeByShareCode(getActivity(), shareCode);
                        DiySceneDao.selectScene(getActivity(), folder, shareCode);
                        StatisticsReporter.reportDetailAction(1);
                        FlockerFunction.applyScene(getActivity(), 1, false, false);
                        break;
                    }
                    DialogHelper.showToastResource(getActivity(), R.string.scene_nosdcardavaid);
                    break;
                // Tag 8 is set on the pause button, and it calls cancel on the download manager.
                case 8:
                    DiyDownloadManager.cancel(diyCode, shareCode);
                    break;
                // Tag 14 is the settings button of a downloaded scene; the settings screen
                // receives the folder code, not diyCode.
                case 14:
                    startActivity(new Intent(getActivity(), SceneSettingActivity.class).putExtra("sceneId", 1).putExtra("diyCode", folder).putExtra("shareCode", shareCode));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /**
     * deactive chooses the cancel texts instead of the delete texts, and it is passed on with the
     * code so the listener knows which action to run on confirm.
     */
    private void showConfirmDialog(String code, boolean deactive) {
        try {
            String title = getString(deactive ? R.string.scene_dialog_cancelscene : R.string.scene_dialog_deletescene);
            String message = getString(deactive ? R.string.scene_dialog_iscancelscene : R.string.scene_dialog_isdeletescene);
            String okText = getString(R.string.setting_dialog_confirm), cancelText = getString(R.string.setting_dialog_cancel);
            final DialogInterface.OnClickListener listener = new DeleteDialogListener(this, deactive, code);
            DialogHelper.showConfirmDialog(getActivity(), title, message, okText, cancelText, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Finds the row whose code equals diyCode. If the current row already matches, its position is
     * used. Otherwise the rows are scanned from the first, and idx stays 0 when none matches. The
     * list and the cursor are moved only when the result differs from position, for example from
     * -1 to 2 on the first load. It needs a non-null cursor and diyCode.
     */
    private void syncSelection() {
        int idx = 0;
        int index = cursor.getColumnIndex("code");
        if (!diyCode.equals(cursor.getString(index))) {
            cursor.moveToFirst();
            do {
                if (diyCode.equals(cursor.getString(index))) {
                    idx = cursor.getPosition();
                    break;
                }
            } while (cursor.moveToNext());
        } else {
            idx = cursor.getPosition();
        }
        
        // Once the position is stored, the cursor is moved to match the list and the page view is
        // taken again, since setSelection may show another view.
        if (position != idx) {
            position = idx;
            listView.setSelection(position);
            cursor.moveToPosition(position);
            selectedView = listView.getSelectedView();
        }
    }

    /**
     * Reads the row at position and overwrites diyCode, shareCode and praiseCount from it, so the
     * current row decides the scene from here on, not the arguments. It then sets the buttons from
     * the stored state of that scene. Nothing happens without a cursor.
     */
    private void bindSceneData() {
        if (cursor != null) {
            cursor.moveToPosition(position);
            String title = cursor.getString(cursor.getColumnIndex("scene_name"));
            sceneNameView.setText(title);
            diyCode = cursor.getString(cursor.getColumnIndex("code"));
            shareCode = cursor.getString(cursor.getColumnIndex("share_code"));
            praiseCount = cursor.getInt(cursor.getColumnIndex("praise"));
            // The list is moved back to position only when no page is selected yet or the selected
            // page belongs to another scene, which avoids a needless jump.
            boolean resetSelection = false;
            if (selectedView == null) {
                resetSelection = true;
            } else {
                final SceneViewHolder holder = (SceneViewHolder)selectedView.getTag();
                if (!diyCode.equals(holder.code)) {
                    resetSelection = true;
                }
            }
            if (AppFeatures.debugLog) {
                Log.d("FL.Core.Detail", "reset position:" + resetSelection);
            }
            if (resetSelection) {
                listView.setSelection(position);
            }
            try {
                // The state values are kept under the local code, found the same way as the folder
                // in performAction.
                String code = DiySceneDao.getCodeByShareCode(getActivity(), shareCode);
                if (TextUtils.isEmpty(code)) {
                    code = diyCode;
                }
                // If a value is missing or not a number, parseInt throws before the buttons are
                // hidden, so the exception is caught and the buttons keep what they showed before.
                int state = Integer.parseInt(DiySceneDao.getColumnValue(getActivity(), code, "state"));
                int pState = Integer.parseInt(DiySceneDao.getColumnValue(getActivity(), code, "process_state"));
                // Everything is hidden first so that each state case shows only its own buttons; a
                // process state that matches no case leaves all of them hidden.
                statusButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                praiseIcon.setVisibility(View.GONE);
                // the buttons' tags are the action ids handled by performAction
                switch (pState) {
                    // Process state 0: state 1 means not downloaded (tag 5), state 3 means pending
                    // (tag 9), and any other state means downloaded, which gets apply or in use,
                    // settings, and delete.
                    case 0:
                        if (state == 1) {
                            statusButton.setImageResource(R.drawable.diy_detail_download);
                            statusButton.setVisibility(View.VISIBLE);
                            statusButton.setTag((byte) 5);
                        } else if (state == 3) {
                            statusButton.setImageResource(R.drawable.diy_detail_pending);
                            statusButton.setVisibility(View.VISIBLE);
                            statusButton.setTag((byte) 9);
                        } else {
                            // The scene counts as in use only if the DAO marks it selected and the
                            // selected scene id is 1; only a scene not in use gets the delete
                            // button.
                            boolean selected = DiySceneDao.isSceneSelected(getActivity(), diyCode, shareCode);
                            if (selected) {
                                int sceneId = SceneDatabase.getSelectedSceneId(getActivity());
                                selected = sceneId == 1; 
                            }
                            statusButton.setVisibility(View.VISIBLE);
                            statusButton.setImageResource(selected ? R.drawable.diy_detail_in_use : R.drawable.diy_detail_apply);
                            statusButton.setTag(selected ? (byte) 7 : (byte) 6);
                            downloadButton.setVisibility(View.VISIBLE);
                            downloadButton.setTag((byte) 14);
                            downloadButton.setImageResource(R.drawable.diy_detail_settings);
                            if (state == 2) {
                                praiseIcon.setVisibility(View.VISIBLE);
                            }
                            if (!selected) {
                                deleteButton.setVisibility(View.VISIBLE);
                                deleteButton.setImageResource(R.drawable.diy_detail_delete);
                                deleteButton.setTag((byte) 4);
                            }
                        }
                        
                        break;
                    // Process states 1 and 2 mean a running download: pause (8), cancel (3), and
                    // progress reset to 0 until onProgress reports.
                    case 1:
                    case 2:
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setImageResource(R.drawable.diy_detail_pause);
                        downloadButton.setTag((byte) 8);
                        deleteButton.setVisibility(View.VISIBLE);
                        deleteButton.setImageResource(R.drawable.diy_detail_cancel);
                        deleteButton.setTag((byte) 3);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        progressText.setVisibility(View.VISIBLE);
                        progressText.setText(String.valueOf("0%"));
                        break;
                    // Process state 5 means a paused download: cancel (3) and resume (1).
                    case 5:
                        deleteButton.setVisibility(View.VISIBLE);
                        deleteButton.setImageResource(R.drawable.diy_detail_cancel);
                        deleteButton.setTag((byte) 3);
                        statusButton.setVisibility(View.VISIBLE);
                        statusButton.setImageResource(R.drawable.diy_detail_resume);
                        statusButton.setTag((byte) 1);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels any running remote load and starts a new one, but only for a scene with a share code
     * and only when it has never been stored or the stored time is more than six hours away. For
     * example, a row stored seven hours ago is 25,200,000 ms old, which is over 21,600,000, so it
     * reloads. Math.abs also reloads when the stored time lies that far ahead.
     */
    private void loadRemoteInfo() {
        if (remoteTask != null) {
            remoteTask.cancel(true);
        }
        if (!TextUtils.isEmpty(shareCode)) {
            long time = 0;
            if (DiySceneDao.sceneExists(getActivity(), diyCode, "code")) {
                time = DiySceneDao.getTimeByCode(getActivity(), diyCode);
            }
            // reload at most every six hours
            if (time == 0 || Math.abs(time - System.currentTimeMillis()) > 6 * 3600 * 1000) {
                remoteTask = new DiySceneLoadTask(this, shareCode, diyCode);
                remoteTask.executeOnExecutor(SceneLoader.executor);
            }
        }
    }

    /**
     * Reloads the rows, so the pages show the pictures of the DIY scene that was just stored.
     */
    void loadDiyScenePictures() {
        // Restarting with the same id drops the old cursor, and onLoadFinished rebinds with the
        // new one.
        getLoaderManager().restartLoader(cursorType, null, this);
    }

    /**
     * Sets the action buttons from the stored state of the DIY scene that was just loaded.
     */
    void setApplyAction() {
        bindSceneData();
    }

    /**
     * Always cancels the previous page load first so that results for an older scene do not arrive
     * after newer ones; it is called on a page change and from onResume.
     */
    private void loadSceneDetail() {
        if (shareTask != null) {
            shareTask.cancel(true);
        }
        shareTask = new PageListLoadTask(this, shareCode, diyCode);
        shareTask.executeOnExecutor(SceneLoader.executor);
    }

    @Override
    public void onCompleted() {
    }

    /**
     * posterView is null before onCreateView, and nothing is done then; the poster is shown while
     * the overlay and the indicator are hidden with their exit animations.
     */
    @Override
    public void onDrawableSelected(Drawable d) {
        if (posterView != null) {
            posterView.setImageDrawable(d);
            posterView.setVisibility(View.VISIBLE);
            loadingOverlay.setVisibility(View.GONE);
            loadingOverlay.startAnimation(showAnimation);
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.startAnimation(hideAnimation);
        }
    }

    /**
     * Called when the pager moves to another page. The view and position are stored first, because
     * bindSceneData reads position. Any exception is printed and logged.
     */
    @Override
    public void onViewChanging(View view, int position) {
        try {
            this.selectedView = view;
            this.position = position;
            SceneViewHolder holder = (SceneViewHolder) selectedView.getTag();
            // Here diyCode still names the scene of the previous page, so a mismatch means a new
            // scene: its inner list goes back to the first item and its blur is hidden.
            if (!diyCode.equals(holder.code)) {
                (holder.listView).setSelection(0);
                (holder.blurView).setVisibility(View.GONE);
                if (AppFeatures.debugLog) {
                    FileLogger.debug("FL.Core.Detail", "listView.setSelection(0)");
                }
            }
            if (AppFeatures.debugLog) {
                FileLogger.debug("FL.Core.Detail", "onViewChanging:" + cursor.getString(cursor.getColumnIndex("scene_name")) +",position:" + this.position + ",code:" + cursor.getString(cursor.getColumnIndex("code")) + ",count:" + cursor.getCount());
            }
            // The order matters: bindSceneData updates diyCode and shareCode before both load
            // tasks take them.
            bindSceneData();
            loadRemoteInfo();
            loadSceneDetail();
            // fill praise
            SceneViewHolder holder1 = (SceneViewHolder) selectedView.getTag();
            if (diyCode.equals(holder1.code)) {
                if (!TextUtils.isEmpty(shareCode)) {
                    int votes = DiySceneDao.getMaxPraise(getActivity(), shareCode);
                    holder1.voteView.setText(String.valueOf(votes));
                    if (AppFeatures.debugLog) {
                        FileLogger.debug("FL.Core.Detail", "praiseView votes: " + votes);                        
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.error("FL.Core.Detail", "Exception in onViewChanging" + e);
        }
    }

    @Override
    public void onStart(String code) {
    }

    /**
     * Progress for another scene or after the fragment is detached (no activity) is ignored; the
     * view update is posted to the UI thread.
     */
    @Override
    public void onProgress(String code, int progress) {
        if (diyCode.equals(code) && getActivity() != null) {
            getActivity().runOnUiThread(new ProgressUpdateRunnable(this, progress));
        }
    }

    @Override
    public void onError(String code, String message) {
    }

    @Override
    public void onFinish(String code, boolean success) {
    }

    /**
     * Toggles this user's vote on the shown scene. A per-share-code flag in preferences records
     * whether a vote was given, so up is true when none was. For example, with a stored praise of
     * 10 the first tap stores 11 and sets the flag, and the next tap stores 10 again. The count
     * never goes below 0, so a stored 0 with the flag set gives 0. The local count and flag are
     * written before any server call.
     */
    @Override
    public void onTapped() {
        int votes = 0;
        final SharedPreferences prefs = getActivity().getSharedPreferences("default_shared_prefs", Activity.MODE_PRIVATE);
        boolean up = !prefs.getBoolean("key_pref_is_diy_vote_" + shareCode, false);
        votes = DiySceneDao.getMaxPraise(getActivity(), shareCode);
        votes += up ? 1 : -1;
        votes = votes >= 0 ? votes : 0;
        DiySceneDao.updatePraise(getActivity(), shareCode, votes);
        prefs.edit().putBoolean("key_pref_is_diy_vote_" + shareCode, up).commit();
        final SceneViewHolder holder = (SceneViewHolder) selectedView.getTag();
        // The vote text and background change only if the selected page still shows this scene.
        if (holder.code.equals(diyCode)) {
            holder.voteView.setText(String.valueOf(votes));
            holder.voteView.setBackgroundResource(up ? R.drawable.image_voted_bg : R.drawable.image_vote_bg);
            StatisticsReporter.reportPreview(shareCode, up);
        }
        DialogHelper.showToastResource(getActivity(), up ? R.string.tip_praise_ok : R.string.tip_cancel_praise_ok);
        final AccountPrefs accountPrefs = new AccountPrefs(getActivity());
        String userId = accountPrefs.getUserId();
        accountPrefs.flush();
        // The server sync runs only for an account with a user id, and its result is ignored.
        if (!TextUtils.isEmpty(userId)) {
            SceneLoader.fetchSceneByKeyword(getActivity(), new EmptyTaskCallback(this), shareCode, userId, up);
        }
    }

    /**
     * The adapter is built only once and gets true for saved scenes (cursorType 1). initLoader
     * reuses a loader that already has the same id.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (adapter == null) {
                adapter = new DiyCommentCursorAdapter(getActivity(), cursorType == 1);
                adapter.listener = this;
                pageController = adapter.getImageLoader();
                listView.setAdapter(adapter, position);
            }
            getLoaderManager().initLoader(cursorType, null, this);
        } catch (NullPointerException e) {
            getActivity().finish();
        }
    }

    /**
     * Every exception in a click is printed and dropped.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.close:
                    getActivity().finish();
                    break;
                // The share path calls syncSelection first so that the cursor columns read below
                // belong to the shown scene.
                case R.id.share:
                    syncSelection();
                    String account = FlockerPreferences.getShareCodeFromAccount();
                    // Without a share code, a user with no account share code gets the generic
                    // share of the thumbnail; a user with one gets this scene selected and applied
                    // through the checked apply call.
                    if (TextUtils.isEmpty(shareCode)) {
                        if (TextUtils.isEmpty(account)) {
                            String sceneUrl = cursor.getString(cursor.getColumnIndex("thumb"));
                            String sceneName = cursor.getString(cursor.getColumnIndex("scene_name"));
                            String title = getString(R.string.diy_scene_share_text);
                            FlockerFunction.openShareScene(getActivity(), title, sceneUrl, sceneName, 1L);
                        } else {
                            GlobalParam.rootDir = DiySceneDao.getSelectedCode(getActivity());
                            GlobalParam.appDir = DiySceneDao.getCodeByShareCode(getActivity(), shareCode);
                            DiySceneDao.selectScene(getActivity(), diyCode, shareCode);
                            StatisticsReporter.reportShareWithoutCode();
                            StatisticsReporter.reportDetailAction(1);
                            FlockerFunction.applySceneWithCheck(getActivity(), 1, false, false, true);
                        }
                    } else {
                        String code = cursor.getString(cursor.getColumnIndex("share_code"));
                        String sceneName = cursor.getString(cursor.getColumnIndex("scene_name"));
                        String previewUrl = cursor.getString(cursor.getColumnIndex("thumb"));
                        // A scene with no thumbnail URL falls back to a local thumbnail path built
                        // from diyCode.
                        if (TextUtils.isEmpty(previewUrl)) {
                            previewUrl = GlobalParam.getStoragePath() + "/DockLock_Full/diy_thumb/" + diyCode + ".jg";
                        }
                        String url = cursor.getString(cursor.getColumnIndex("share_html"));
                        String uploadUserId = cursor.getString(cursor.getColumnIndex("upoad_user_id"));
                        // The uploader flag is set only when the account share code is non-empty
                        // and equals the row's upload user id.
                        boolean isUploader = !TextUtils.isEmpty(account) && account.equals(uploadUserId);
                        FlockerFunction.openShareDiy(getActivity(), sceneName, code, previewUrl, url, isUploader);
                    }
                    break;
                // closeButton holds the diy_tip view, so tapping the first-run tip hides it.
                case R.id.diy_tip:
                    closeButton.setVisibility(View.GONE);
                    break;
                case R.id.diy_guide:
                    // When checkRequirements returns true, the method returns before loading and
                    // the guide stays visible.
                    if (DialogHelper.checkRequirements(getActivity(), R.string.brilezo_scence_down_title, true, true)) {
                        return;
                    }
                    loadRemoteInfo();
                    tipView.setVisibility(View.GONE);
                    break;
                // Shows the overlay and the indicator, and 500 ms later DetailHandler hides the
                // poster.
                case R.id.preview:
                    loadingOverlay.setVisibility(View.VISIBLE);
                    loadingIndicator.setVisibility(View.VISIBLE);
                    loadingOverlay.startAnimation(panelShowAnimation);
                    loadingIndicator.startAnimation(panelHideAnimation);
                    handler.sendEmptyMessageDelayed(UPDATE_FRIST_TIME, 500);
                    break;
                case R.id.item_download:
                case R.id.item_delete:
                case R.id.item_status:
                    // The tag is the Byte set in bindSceneData; a view without a tag gives a
                    // NullPointerException on unboxing, which the catch absorbs.
                    byte actionId = (Byte) v.getTag();
                    performAction(actionId);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads back the values stored by newInstance; they stay in place until the first
     * bindSceneData overwrites the codes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cursorType = getArguments().getInt("cursorType");
        sortType = getArguments().getInt("sortType");
        diyCode = getArguments().getString("diyCode");
        shareCode = getArguments().getString("shareCode");
        downing = getArguments().getBoolean("downing");
        StatisticsReporter.reportSceneList(cursorType);
        // Registers for download callbacks; onDestroy clears this again.
        DiyDownloadManager.setListener(this);
    }

    /**
     * Returns a loader for the query chosen by cursorType, and null for any other value.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (cursorType) {
            case 1:
                // Saved scenes, excluding states 1 and 5, with the selected scene first and then
                // the newest.
                cursorLoader = new CursorLoader(getActivity(), SceneDiySaveColumns.contentUri, null, "state<>? AND state<>? ", new String[]{"1", "5"}, "scene_select DESC, updateTime DESC");
                break;
            case 11:
            case 12:
                // The sort value is cursorType minus 11, so 12 selects sort "1".
                cursorLoader = new CursorLoader(getActivity(), DiyScenesByTypesColumns.contentUri, null, "sort=? ", new String[]{String.valueOf(cursorType - 11)}, null);
                break;
            case 13:
                // Only the saved row for the current share code.
                cursorLoader = new CursorLoader(getActivity(), SceneDiySaveColumns.contentUri, null, "share_code=?", new String[]{shareCode}, null);
                break;

            default:
                break;
        }
        return cursorLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container there is nothing to attach to, so no view is built;
        // onActivityCreated then closes the screen.
        if (container == null) {
            return null;
        }
        try {
            rootView = inflater.inflate(R.layout.brilezo_detailscene_screen_layout, container, false);
            rootView.findViewById(R.id.close).setOnClickListener(this);
            loadingOverlay = rootView.findViewById(R.id.guide_overlay);
            loadingIndicator = rootView.findViewById(R.id.preview_loading);
            closeButton = (ImageView) rootView.findViewById(R.id.diy_tip);
            closeButton.setOnClickListener(this);
            posterView = (ImageView) rootView.findViewById(R.id.preview);
            posterView.setOnClickListener(this);
            downloadButton = (ImageView) rootView.findViewById(R.id.item_download);
            downloadButton.setOnClickListener(this);
            deleteButton = (ImageView) rootView.findViewById(R.id.item_delete);
            deleteButton.setOnClickListener(this);
            praiseIcon = (ImageView) rootView.findViewById(R.id.praise_icon);
            statusButton = (ImageView) rootView.findViewById(R.id.item_status);
            statusButton.setOnClickListener(this);
            progressBar = (ProgressBar) rootView.findViewById(R.id.item_progress);
            progressText = (TextView) rootView.findViewById(R.id.item_progress_text);
            SharedPreferences prefs = FlockerPreferences.getInstance(getActivity());
            // The tip shows only on the first run, and the flag is written before the image loads
            // so that a failed load does not show it again.
            boolean firstRun = prefs.getBoolean(PREFS_DETAIL_FIRST_RUN, true);
            if (firstRun) {
                prefs.edit().putBoolean(PREFS_DETAIL_FIRST_RUN, false).commit();
                closeButton.setVisibility(View.VISIBLE);
                try {
                    closeButton.setImageResource(R.drawable.diy_detail_tip);
                } catch (OutOfMemoryError e) {
                    closeButton.setVisibility(View.GONE);
                }
            }
            sceneNameView = (TextView) rootView.findViewById(R.id.text1);
            ImageView shareButton = (ImageView) rootView.findViewById(R.id.share);
            shareButton.setOnClickListener(this);
            shareButton.setImageResource(R.drawable.diy_detail_share);
            shareButton.setVisibility(View.VISIBLE);
            listView = (HorizontalListView) rootView.findViewById(R.id.detail_list);
            listView.setItemClickListener((OnItemClickListener) this);
            listView.setItemChangeListener((OnItemChangeListener) this);
            tipView = (ImageView) rootView.findViewById(R.id.diy_guide);
            try {
                tipView.setImageResource(R.drawable.diy_detail_guide);
            } catch (OutOfMemoryError e) {
            }
            tipView.setOnClickListener(this);
            showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_up);
            hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_down);
            panelShowAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_up);
            panelHideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_down);
        } catch (OutOfMemoryError e) {
            getActivity().finish();
            return null;
        }
        return rootView;
    }

    /**
     * Cancels the page load and unregisters from download callbacks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (shareTask != null) {
                shareTask.cancel(true);
            }
            DiyDownloadManager.setListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cursor is kept even when null. A usable cursor goes to the adapter, then the position is
     * aligned and the buttons are bound; a null or closed one only triggers the remote load.
     */
    @Override
    public void onLoadFinished(Loader loader, Object obj) {
        Cursor cursor = (Cursor) obj;
        try {
            this.cursor = cursor;
            if (cursor != null && !cursor.isClosed()) {
                adapter.swapCursor(cursor);
                syncSelection();
                if (AppFeatures.debugLog) {
                    FileLogger.debug("FL.Core.Detail", "onLoadFinished bindSceneData:" + this.cursor.getString(2) + ",position:" + position);
                }
                bindSceneData();
            } else {
                loadRemoteInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    /**
     * Resumes image loading, and reloads the pages once if pendingRefresh was set while away.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pageController != null) {
            pageController.setPauseWork(false);
        }
        if (pendingRefresh) {
            pendingRefresh = false;
            loadSceneDetail();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses image loading while the screen is not visible; onResume starts it again.
        pageController.setPauseWork(true);
    }
}
