/*
 * Shows one scene, or a horizontal strip of cached scenes, with up to five action buttons whose
 * labels, icons and behaviour depend on the selected scene's state, download status and type.
 * onCreate reads sceneId and doAction from the intent and builds sceneList, either as one scene or
 * as a copy of SceneDataHelper.cachedScenes, then merges local RemoteScene metadata into
 * currentScene. Swiping calls onViewChanged, which replaces currentScene, sceneId and the buttons.
 * Each button's code is kept in actionStates, and onClick passes it to onActionClicked, which
 * downloads, pauses, applies, deletes or opens choice dialogs. Progress and update callbacks post
 * their UI work with runOnUiThread, and most refreshes send message 2 to the handler.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brilezo.lock.R;
import com.brilezo.lock.core.NetworkUtils;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.brilezo.lock.prefs.AppPrefs;
import com.brilezo.lock.prefs.GreetingPrefs;
import com.brilezo.lock.prefs.ScenePicSettings;
import com.brilezo.lock.prefs.UpdatePrefs;
import com.brilezo.lock.prefs.UserPrefs;
import com.brilezo.lock.scene.RemoteScene;
import com.brilezo.lock.scene.SceneChangeListener;
import com.brilezo.lock.scene.SceneDatabase;
import com.brilezo.lock.scene.SceneProgressListener;
import com.brilezo.lock.settings.SettingsManager;
import com.brilezo.lock.util.Logger;
import com.telmerex.lib.log.PackageUtils;
import com.brilezo.stat.DataListener;
import com.brilezo.stat.NetworkListener;
import com.brilezo.stat.StatManager;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppConstants;
import com.telmerex.flocker.common.DeviceUtils;
import com.telmerex.flocker.common.ThumbnailLoader;
import com.telmerex.flocker.settings.adapter.SceneViewAdapter;
import com.telmerex.flocker.settings.adapter.SceneViewHolder;
import com.telmerex.flocker.settings.data.SceneDataHelper;
import com.telmerex.flocker.settings.data.SceneDataListener;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.flocker.settings.model.SceneInfo;
import com.telmerex.flocker.settings.widget.HorizontalClickListener;
import com.telmerex.flocker.settings.widget.HorizontalListView;
import com.telmerex.flocker.settings.widget.HorizontalScrollListener;
import com.telmerex.flocker.settings.widget.ProgressWidget;
import com.telmerex.locker.api.dtd.SystemGreetingTypeData;
import com.telmerex.locker.api.dtd.SystemGreetingTypeResult;

import java.util.ArrayList;
import java.util.List;

public class DetailSceneScreenActivity extends BaseActivity implements
        View.OnClickListener, AbsListView.OnScrollListener, DataListener, NetworkListener,
        SceneChangeListener, SceneProgressListener, SceneDataListener,
        HorizontalClickListener, HorizontalScrollListener {

    /**
     * 场景
     */
    HorizontalListView sceneListView;
    
    /**
     * 需要显示的场景列表
     */
    private List<SceneInfo> sceneList;

    /**
     * 当前选择的场景
     */
    SceneInfo currentScene;

    /**
     * HorizontalListView 的下标
     */
    int position;

    /**
     * 需要显示场景的id
     */
    public int sceneId = 0;

    /**
     * 当前View是否处理动作，若不处理动作，只显示场景，则只显示场景数据
     */
    private boolean doAction = false;

    /**
     * 对应按钮的名称
     */
    private String[] actionLabels = null;

    /**
     * 对应按钮的图标
     */
    private int[] actionIcons = null;

    /**
     * 对应的按钮的状态
     */
    private byte[] actionStates;

    /**
     * 显示在界面上的按钮列表
     */
    private TextView[] actionViews;

    /**
     * 标题栏
     */
    private TextView titleView;

    /**
     * 预览加载器
     */
    private ThumbnailLoader previewLoader;

    /**
     * 对应按钮的资源图片
     */
    private Drawable actionIcon;

    /**
     * HorizontalListView 当前选中的View
     */
    View selectedView;

    /**
     * 是否显示精灵标识，默认显示
     */
    private boolean hasFairy = true;

    /**
     * 进度框
     */
    ProgressWidget progressDialog;

    /**
     * 更新按钮状态信息
     * 
     * @param index
     *            表示第几个按钮，从0开始计算，值的范围不能超过按钮总数 - 1
     * @param state
     *            按钮的显示状态
     * @param clickable
     *            是否可以点击
     * */
    private void setActionState(int index, byte state, boolean clickable) {
        // The state value is an index into both actionLabels and actionIcons (13 entries, codes 0
        // to 12), and it is also the action code onActionClicked later receives; -1 hides the
        // button. An index of 5 or more throws on actionStates and is swallowed by the catch, so
        // nothing changes.
        try {
            // The code is stored before the view check, so a button click dispatches this code
            // even if the views were never looked up.
            actionStates[index] = state;
            if (actionViews != null && actionViews.length > index) {
                if (state != -1) {
                    actionViews[index].setText(actionLabels[state]);
                    actionViews[index].setVisibility(View.VISIBLE);
                    actionViews[index].setClickable(clickable);
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so they
                    // are set to its minimum size; passing it as the top drawable places the icon
                    // above the label.
                    actionIcon = getResources().getDrawable(
                            actionIcons[state]);
                    actionIcon.setBounds(0, 0, actionIcon.getMinimumWidth(),
                            actionIcon.getMinimumHeight());
                    actionViews[index].setCompoundDrawables(null, actionIcon,
                            null, null);
                } else {
                    actionViews[index].setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取场景是否带有精灵
     * @param defaultScene 场景数据
     */
    private void readHasFairy(RemoteScene defaultScene) {
        // Reset first so a previous scene's value does not carry over. The attribute defaults to
        // "1". For example "0" gives false and "2" gives true, while a non-numeric value throws
        // inside the try and leaves true.
        hasFairy = true;
        try {
            String fairyData = defaultScene.getAttributeOrDefault("hasFairy", "1");
            int fairyValue = 0;
            if (!TextUtils.isEmpty(fairyData)) {
                fairyValue = Integer.valueOf(fairyData);
            }
            if (fairyValue == 0) {
                hasFairy = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从本地加载数据
     */
    private void applySceneData(RemoteScene downLoadScene) {
        // After the merge, a SceneInfo whose loadState is still 0 is marked 1 and gets one
        // SceneDetailTask for sceneId, so later calls for the same object do not start the task
        // again.
        SceneDataHelper.applyRemoteScene(downLoadScene, currentScene);
        if(currentScene.loadState == 0){
            currentScene.loadState = 1;
            new SceneDetailTask(this).execute(sceneId);
        }
    }

    /**
     * 显示场景操作的对话框框
     * 
     * @param cancelScene
     *            true 取消场景，false 删除场景
     */
    private void showSceneDialog(boolean cancelScene) {
        try {
            // The flag picks both the title and the message strings, and SceneRemoveListener
            // receives the same flag. The dialog has a confirm and a cancel button.
            DialogHelper.showDialog(this, getString(cancelScene ? R.string.scene_dialog_cancelscene : R.string.scene_dialog_deletescene), getString(cancelScene ? R.string.scene_dialog_iscancelscene : R.string.scene_dialog_isdeletescene),
                    getString(R.string.setting_dialog_confirm),
                    getString(R.string.setting_dialog_cancel), null, new SceneRemoveListener(this, cancelScene), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取对应的值是否是默认场景
     * @return return true if is default scene
     */
    private boolean isDefaultScene() {
        // 115 is also the sceneId onCreate falls back to. updateActionButtons uses this check to
        // hide the delete button (code 4).
        return 115 == sceneId;
    }

    /**
     * 关闭进度框并刷新界面
     */
    @Override
    public final void onDialogDismissed() {
        // progressDialog is cleared after dismissing it, so a repeated call skips the dismiss.
        // Message 2 is the refresh request used throughout this class.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * 场景更新后刷新界面
     */
    @Override
    public final void onSceneUpdated(int id) {
        // Updates for other scene ids, or those arriving after onDestroy has cleared currentScene,
        // are ignored. The UI part runs on the UI thread through SceneUpdatedRunnable.
        if (sceneId == id && currentScene != null) {
            SceneDataHelper.refreshState(currentScene, true);
            runOnUiThread(new SceneUpdatedRunnable(this));
        }

    }

    /**
     * 更新进度
     */
    @Override
    public final void onDownloadProgress(int id, int value) {
        // The prefix depends on the state: 2 uses the updating text, 3 the fixing text, and
        // anything else the downloading text. For example, state 2 with value 40 yields the
        // updating text followed by ":40%".
        if (sceneId == id && currentScene != null) {
            String updating;
            if (currentScene.state == 2) {
                updating = getString(R.string.scene_state_updateing);
            } else if (currentScene.state == 3) {
                updating = getString(R.string.scene_state_fixing);
            } else {
                updating = getString(R.string.scene_state_downing);
            }
            updating = updating + ":" + value + "%";
            runOnUiThread(new ProgressTextRunnable(this, updating));
        }
    }

    @Override
    public final void onViewChanged(View view, int position) {
        // position and selectedView are assigned first because the state 0 branch of
        // updateActionButtons reads the tag of selectedView.
        try {
            this.position = position;
            selectedView = view;
            currentScene = SceneDataHelper.getSceneAt(sceneList, position);
            SceneDataHelper.refreshState(currentScene, true);
            sceneId = currentScene.id;
            // With no local metadata, hasFairy keeps the value from the previously shown scene and
            // applySceneData is not called.
            RemoteScene meta = SceneDatabase.getInstance().getScene(currentScene.id);
            if (meta != null) {
                readHasFairy(meta);
                applySceneData(meta);
            }
            titleView.setText(currentScene.name);
            updateActionButtons();
            SceneViewHolder holder = (SceneViewHolder) selectedView.getTag();
            // The no-network hint on the page is shown only when the scene has a nonzero
            // downloadStatus and no network is available. Otherwise it is hidden.
            if (currentScene.downloadStatus != 0) {
                holder.networkHint.setVisibility(NetworkUtils.isNetworkAvailable(this) ? View.GONE
                        : View.VISIBLE);
            } else {
                holder.networkHint.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception stops the remaining UI updates for this page and is only logged as a
            // warning.
            Log.w("FLocker.App",
                    "Exception in onViewChanging: " + e.getMessage());
        }
    }

    /**
     * 处理各种动作
     * 
     * @param action
     *            需要的动作
     */
    private void onActionClicked(int action) {
        // The codes match the actionLabels order: 0 update, 1 continue, 2 channel, 3 cancel, 4
        // delete, 5 download, 6 select, 7 selected, 8 pause, 9 fix, 10 copy, 11 change picture, 12
        // choose picture. Codes 7 and 10 have no case and only trigger the refresh at the end.
        // Nothing happens when currentScene is null.
        try {
            if (currentScene != null) {
                RemoteScene scene;
                switch (action) {
                // Choose picture opens PictureScreenActivity when there are no DIY scape entries,
                // and LocalSceneScreenActivity otherwise.
                case 12:
                    final int value = ScapeDiyController
                            .getScapeDiyCount(this);
                    Intent newScreen;
                    if (value == 0) {
                        newScreen = new Intent(this,
                                PictureScreenActivity.class);
                    } else {
                        newScreen = new Intent(this,
                                LocalSceneScreenActivity.class);
                    }
                    startActivity(newScreen);
                    break;
                case 8:
                    // Pause is requested only when the scene has a nonzero downloadStatus.
                    if (currentScene.downloadStatus != 0) {
                        SceneDatabase.getInstance().pauseDownload(sceneId);
                    }
                    break;
                case 5:
                case 9:
                case 1:
                case 0:
                    // Download, fix, continue and update share one path. Nothing more happens when
                    // the helper reports the network as unavailable. When the force-update flag is
                    // set, a version-update dialog is shown instead of downloading.
                    if (!DialogHelper.isNetworkUnavailable(this,
                            R.string.brilezo_scence_down_title, true, true)) {
                        UpdatePrefs up = new UpdatePrefs(this);
                        boolean forceUpdate = up.isForceUpdate();
                        up.close();
                        if (forceUpdate) {
                            try {
                                DialogHelper.showDialog(this, getString(R.string.setting_dialog_title_versionupdate),
                                        getString(R.string.forceupdate),
                                        getString(R.string.setting_dialog_yes),
                                        getString(R.string.setting_dialog_cancel),
                                        null, new ForceUpdateListener(this), false);
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The activity is registered for sceneId before startDownload, so it
                            // is already attached as this scene's listener when the download
                            // begins.
                            SceneDatabase.getInstance().registerListener(sceneId, this);
                            SceneDatabase.getInstance().startDownload(sceneId);
                        }
                    }
                    break;
                case 11:
                    // The saved change mode becomes the preselected index among three options: no
                    // change, change by day, change by lock.
                    final ScenePicSettings picSettings = new ScenePicSettings(getApplicationContext(), sceneId);
                    int changeMode = picSettings.getChangeMode();
                    picSettings.close();
                    DialogHelper.showChoiceDialog(this, getString(R.string.scene_choose_picautochange),
                            new String[]{
                                    getString(R.string.scene_choose_notchange),
                                    getString(R.string.scene_choose_changebyday),
                                    getString(R.string.scene_choose_changebylock)
                            }, null, changeMode, new PicChangeListener(this));
                    break;
                case 6:
                    // 应用锁屏场景
                    scene = SceneDatabase.getInstance().getScene(sceneId);
                    final int cmVersion = PackageUtils.parseVersion(scene.getAttribute("acceptKernel"));
                    if (AppConstants.kernelVersion < cmVersion) {
                        DialogHelper.showDialog(this, getString(R.string.brilezo_warn), getString(R.string.brilezo_selectsceneerror),
                                getString(R.string.brilezo_iknow), null, null, new KernelWarningListener(this), false);
                    } else {
                        // Applying needs a mounted SD card. It saves the scene id, increments the
                        // apply count, applies through SettingsManager, marks the scene selected
                        // and shared as selected, sends message 904870127 and broadcasts the
                        // start-lock-screen action.
                        if (PackageUtils.isSdCardMounted()) {
                            final AppPrefs appPrefs = new AppPrefs(getApplicationContext());
                            appPrefs.setCurrentSceneId(sceneId);
                            appPrefs.close();
                            final UserPrefs up = new UserPrefs(getApplicationContext());
                            up.setApplyCount(up.getApplyCount() + 1);
                            up.close();
                            SettingsManager.getInstance().applyScene(sceneId);
                            currentScene.selected = true;
                            SceneDataHelper.selectedSceneId = currentScene.id;
                            handler.sendEmptyMessage(904870127);
                            sendBroadcast(new Intent("com.telmerex.flocker.start.lock.screen"));
                        } else {
                            DialogHelper.showToast(this, R.string.scene_nosdcardavaid);
                        }
                    }
                    break;
                case 2:
                    try {
                        // Builds parallel names and numbers arrays. Entry 0 is "no channel" with
                        // number 0, then one entry per greeting type, and for type 2 scenes one
                        // final picture-channel entry with number 100. Example: three types on a
                        // type 2 scene give length 5, with numbers[4] = 100; a saved selection of
                        // 100 preselects index 4. With no stored JSON only entry 0 exists, and an
                        // unmatched selection preselects 0.
                        final GreetingPrefs greeting = new GreetingPrefs(getApplicationContext());
                        String data = greeting.getGreetingTypesJson();
                        int index = 0;
                        int selected = greeting.getGreetingType(sceneId);
                        List<SystemGreetingTypeData> types = null;
                        if (!TextUtils.isEmpty(data)) {
                            Gson gson = new Gson();
                            types = gson.fromJson(data,SystemGreetingTypeResult.class).getGreetingTypeList();
                        }
                        greeting.close();
                        String[] names;
                        int[] numbers;
                        if (types == null) {
                            names = new String[]{getString(R.string.scene_choose_nochannel)};
                            numbers = new int[]{0};
                        } else {
                            if (currentScene.type == 2) {
                                names = new String[types.size() + 2];
                                numbers = new int[types.size() + 2];
                                names[types.size() + 1] = getString(R.string.scene_choose_picchannel);
                                numbers[types.size() + 1] = 100;
                            } else {
                                names = new String[types.size() + 1];
                                numbers = new int[types.size() + 1];
                            }
                            names[0] = getString(R.string.scene_choose_nochannel);
                            numbers[0] = 0;
                            // A type at list index i sits at i + 1 in both arrays because slot 0
                            // is the "no channel" entry.
                            for (int i = 0; i < types.size(); i++) {
                                if (types.get(i).getGreetingsTypeNumber() == selected) {
                                    index = i + 1;
                                }
                                numbers[i + 1] = (int) types.get(i).getGreetingsTypeNumber();
                                names[i + 1] = types.get(i).getGreetingsTypeName();
                            }
                            if (currentScene.type == 2) {
                                if (selected == 100) {
                                    index = numbers.length - 1;
                                }
                            }
                        }
                        DialogHelper.showChoiceDialog(this, getString(R.string.scene_choose_spritechannel),
                                names, null, index, new ChannelChooseListener(this, numbers, names));
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    // Cancel (3) and delete (4) both go through a confirmation dialog rather than
                    // acting at once.
                    showSceneDialog(true);
                    break;
                case 4:
                    showSceneDialog(false);
                    break;
                default:
                    break;
                }
                // Runs after every code, including ones with no case.
                handler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新按钮
     */
    final void updateActionButtons() {
        // For states 1, 2 and 3, a downloadStatus of 1 or 2 shows pause (8) and cancel (3), and 5
        // shows continue (1) and cancel (3). Otherwise state 1 shows download (5), state 3 shows
        // fix (9), and state 2 shows the select buttons. State 4 shows only copy (10). Unknown
        // states leave the buttons unchanged.
        try {
            switch (currentScene.state) {
            case 1:
                if (currentScene.downloadStatus != 1 && currentScene.downloadStatus != 2) {
                    if (currentScene.downloadStatus == 5) {
                        setActionState(0, (byte) 1, true);
                        setActionState(1, (byte) 3, true);
                        setActionState(2, (byte) -1, true);
                        setActionState(3, (byte) -1, true);
                        setActionState(4, (byte) -1, true);
                    } else {
                        setActionState(0, (byte) 5, true);
                        setActionState(1, (byte) -1, true);
                        setActionState(2, (byte) -1, true);
                        setActionState(3, (byte) -1, true);
                        setActionState(4, (byte) -1, true);
                    }
                } else {
                    setActionState(0, (byte) 8, true);
                    setActionState(1, (byte) 3, true);
                    setActionState(2, (byte) -1, true);
                    setActionState(3, (byte) -1, true);
                    setActionState(4, (byte) -1, true);
                }
                break;
            case 4:
                setActionState(0, (byte) 10, true);
                setActionState(1, (byte) -1, true);
                setActionState(2, (byte) -1, true);
                setActionState(3, (byte) -1, true);
                setActionState(4, (byte) -1, true);
                break;
            case 2:
                if (currentScene.downloadStatus != 1 && currentScene.downloadStatus != 2) {
                    if (currentScene.downloadStatus == 5) {
                        setActionState(0, (byte) 1, true);
                        setActionState(1, (byte) 3, true);
                        setActionState(2, (byte) -1, true);
                        setActionState(3, (byte) -1, true);
                        setActionState(4, (byte) -1, true);
                    } else {
                        // A selected scene shows "selected" (7) as a non-clickable button, and an
                        // unselected one shows "select" (6). The same rule is used in state 0.
                        setActionState(0, currentScene.selected ? (byte) 7 : (byte) 6, !currentScene.selected);
                        setActionState(1, (byte) 2, true);
                        // Type 2 scenes get change picture (11) in slot 2, which pushes update (0)
                        // to slot 3. Other types keep update in slot 2.
                        if (currentScene.type == 2) {
                            setActionState(2, (byte) 11, true);
                            setActionState(3, (byte) 0, true);
                        } else {
                            setActionState(2, (byte) 0, true);
                            setActionState(3, (byte) -1, true);
                        }
                        // Slot 4 is hidden first and then set to delete, unless the scene is the
                        // default scene 115.
                        setActionState(4, (byte) -1, true);
                        if (!isDefaultScene()) {
                            setActionState(4, (byte) 4, true);
                        }
                    }
                } else {
                    setActionState(0, (byte) 8, true);
                    setActionState(1, (byte) 3, true);
                    setActionState(2, (byte) -1, true);
                    setActionState(3, (byte) -1, true);
                    setActionState(4, (byte) -1, true);
                }
                break;
            case 3:
                if (currentScene.downloadStatus != 1 && currentScene.downloadStatus != 2) {
                    if (currentScene.downloadStatus == 5) {
                        setActionState(0, (byte) 1, true);
                        setActionState(1, (byte) 3, true);
                        setActionState(2, (byte) -1, true);
                        setActionState(3, (byte) -1, true);
                        setActionState(4, (byte) -1, true);
                    } else {
                        setActionState(0, (byte) 9, true);
                        setActionState(1, (byte) -1, true);
                        setActionState(2, (byte) -1, true);
                        setActionState(3, (byte) -1, true);
                        setActionState(4, (byte) -1, true);
                    }
                } else {
                    setActionState(0, (byte) 8, true);
                    setActionState(1, (byte) 3, true);
                    setActionState(2, (byte) -1, true);
                    setActionState(3, (byte) -1, true);
                    setActionState(4, (byte) -1, true);
                }
                break;
            case 0:
                ((SceneViewHolder) selectedView.getTag()).stateView.setVisibility(View.GONE);
                // Scene id 1 offers only choose picture (12) beside select. Other scenes offer
                // channel (2) when hasFairy is true, and change picture (11) for type 2. Without a
                // fairy, change picture moves left into slot 1; for example, a type 2 scene
                // without a fairy gets 11 in slot 1 and slot 2 hidden.
                setActionState(0, currentScene.selected ? (byte) 7 : (byte) 6, !currentScene.selected);
                if (currentScene.id == 1) {
                    setActionState(1, (byte) 12, true);
                    setActionState(2, (byte) -1, true);
                    setActionState(3, (byte) -1, true);
                    setActionState(4, (byte) -1, true);
                } else {
                    if (hasFairy) {
                        setActionState(1, (byte) 2, true);
                        setActionState(2, currentScene.type == 2 ? (byte) 11 : (byte) -1, true);
                    } else {
                        setActionState(1, currentScene.type == 2 ? (byte) 11 : (byte) -1, true);
                        setActionState(2, (byte) -1, true);
                    }
                    if (!isDefaultScene()) {
                        setActionState(4, (byte) 4, true);
                    } else {
                        setActionState(4, (byte) -1, true);
                    }
                }
                // In state 0, slot 3 is always hidden whatever branch ran above.
                setActionState(3, (byte) -1, true);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Share uses the scene's imagePath, except scene 1, which shares the file of the
            // current DIY scape path instead.
            if (view.getId() == R.id.item_mainset) {
                // 分享
                String imagePath = currentScene.imagePath;
                if (currentScene.id == 1) {
                    imagePath = ScapeDiyController.getCurPath(this, 1).getFileName();
                }

                String content = currentScene.shareContent;
                String title = currentScene.name;
                int sceneid = currentScene.id;
                try {
                    Log.d("dbg", "openShareScene:" + content);
                    Intent intent = new Intent(DetailSceneScreenActivity.this, ShareDialogActivity.class);
                    String fullname = getString(R.string.app_fullname);
                    // The scene name is appended to the app name only for ids above 1 with a
                    // non-empty name. For example, scene 5 named "Rain" gives the app name, then "
                    // - Rain".
                    if (sceneid > 1 && !TextUtils.isEmpty(title)) {
                        fullname = fullname + " - " + title;
                    }
                    intent.putExtra("ShareTitle", fullname);
                    intent.putExtra("ShareContent", content);
                    intent.putExtra("ShareImagePath", imagePath);
                    intent.putExtra("ShareSceneId", sceneid);
                    intent.putExtra("ShareType", 0);
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.logMessage("FlockerFunction openShareScene has an error:");
                    Logger.logException(e);
                }
            } else if (view.getId() == R.id.item_back) {
                // 返回
                finish();
            } else if (view.getId() == R.id.detailscreen_textview01) {
                // 第一个按钮被点击
                onActionClicked(actionStates[0]);
            } else if (view.getId() == R.id.detailscreen_textview02) {
                // 第二个按钮被点击
                onActionClicked(actionStates[1]);
            } else if (view.getId() == R.id.detailscreen_textview03) {
                // 第三个按钮被点击
                onActionClicked(actionStates[2]);
            } else if (view.getId() == R.id.detailscreen_textview04) {
                // 第四个按钮被点击
                onActionClicked(actionStates[3]);
            } else if (view.getId() == R.id.detailscreen_textview05) {
                // 第五个按钮被点击
                onActionClicked(actionStates[4]);
            } else if (view.getId() == R.id.detailscene_guide) {
                //点击引导后，取消引导显示
                findViewById(R.id.detailscene_guide).setVisibility(View.GONE);
            } else if (view.getId() == R.id.detailscene_nonet && doAction && NetworkUtils.isConnected(this)) {
                // 连网下载事件
                new SceneDetailTask(this).execute(sceneId);
            }
        } catch (Exception e) {
            // Any failure in click handling, such as a null currentScene, is only printed.
            e.printStackTrace();
        }
    }

    /**
     * 创建，初始化设置
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity registers itself with StatManager for network and data callbacks. onDestroy
        // clears both registrations.
        StatManager.getInstance().setNetworkListener((NetworkListener) this);
        StatManager.getInstance().setDataListener((DataListener) this);
        setContentView(R.layout.brilezo_detailscene_screen_layout);

        findViewById(R.id.item_mainset).setOnClickListener(this);
        findViewById(R.id.item_back).setOnClickListener(this);
        findViewById(R.id.detailscene_guide).setOnClickListener(this);
        findViewById(R.id.detailscene_bar).setOnClickListener(this);

        // Dimension values are floats in pixels and are truncated to int for the loader's target
        // size. The loader's cache comes from the application's lock manager.
        int previewWidth = (int) getResources().getDimension(R.dimen.scene_preview_width);
        int previewHeight = (int) getResources().getDimension(R.dimen.scene_preview_height);
        previewLoader = new ThumbnailLoader(this, previewWidth, previewHeight);
        previewLoader.setLoadingImage(R.drawable.sceneloadingbigicon);
        previewLoader.setImageCache(((FLockerApp)getApplication()).getLockManager());

        // Five slots match the five button views. actionLabels and actionIcons must stay the same
        // length (13) and in the same order, because a state code indexes both arrays. Codes 11
        // and 12 share one icon.
        actionStates = new byte[5];
        actionLabels = new String[]{getString(R.string.scene_action_update),
                getString(R.string.scene_action_continu),
                getString(R.string.scene_action_channel),
                getString(R.string.scene_action_cancel),
                getString(R.string.scene_action_delete),
                getString(R.string.scene_action_download),
                getString(R.string.scene_action_select),
                getString(R.string.scene_action_selected),
                getString(R.string.scene_action_pause),
                getString(R.string.scene_action_fix),
                getString(R.string.scene_action_copy),
                getString(R.string.scene_action_changepic),
                getString(R.string.scene_action_choosepic),};

        actionIcons = new int[]{R.drawable.status_1_nopress,
                R.drawable.status_2_nopress,
                R.drawable.status_3_nopress,
                R.drawable.status_4_nopress,
                R.drawable.status_5_nopress,
                R.drawable.status_6_nopress,
                R.drawable.status_7_nopress,
                R.drawable.status_8_nopress,
                R.drawable.status_9_nopress,
                R.drawable.status_10_nopress,
                R.drawable.status_11_nopress,
                R.drawable.status_12_nopress,
                R.drawable.status_12_nopress};

        actionViews = new TextView[5];
        actionViews[0] = (TextView) findViewById(R.id.detailscreen_textview01);
        actionViews[0].setOnClickListener(this);
        actionViews[1] = (TextView) findViewById(R.id.detailscreen_textview02);
        actionViews[1].setOnClickListener(this);
        actionViews[2] = (TextView) findViewById(R.id.detailscreen_textview03);
        actionViews[2].setOnClickListener(this);
        actionViews[3] = (TextView) findViewById(R.id.detailscreen_textview04);
        actionViews[3].setOnClickListener(this);
        actionViews[4] = (TextView) findViewById(R.id.detailscreen_textview05);
        actionViews[4].setOnClickListener(this);

        try {
            SharedPreferences prefs = DeviceUtils.getPreferences(this);
            // The guide overlay appears only on the first run. The flag is written before the
            // overlay is shown, so it will not reappear even if the user never taps it.
            boolean firstRun = prefs.getBoolean("prefs_detail_first_run", true);
            if (firstRun) {
                prefs.edit().putBoolean("prefs_detail_first_run", false).commit();
                findViewById(R.id.detailscene_guide).setVisibility(View.VISIBLE);
            }

            // 115 is used only when the intent has no extras. If extras exist without a "sceneId"
            // key, Bundle.getInt returns 0.
            int initialValue = 115;
            sceneId = initialValue;
            titleView = (TextView) findViewById(R.id.detailscene_title);
            Intent intent = getIntent();
            if (intent.getExtras() != null) {
                sceneId = intent.getExtras().getInt("sceneId");
                doAction = intent.getExtras().getBoolean("doAction");
            }
            sceneList = new ArrayList<SceneInfo>();
            // In action mode the list holds just this one scene. A scene that is not in the cache
            // gets a blank SceneInfo with only its id, and its details are fetched when the
            // network is available. Otherwise the no-network view is shown, and tapping it retries
            // the fetch once connected.
            if (doAction) {
                currentScene = SceneDataHelper.findSceneById(SceneDataHelper.cachedScenes, sceneId);
                // 没有找到，则用参数中的id创建一个空场景
                if (currentScene == null) {
                    currentScene = new SceneInfo();
                    currentScene.id = sceneId;
                    if (!DialogHelper.isNetworkUnavailable(this,
                            R.string.brilezo_scence_down_title, true, true)) {
                        new SceneDetailTask(this).execute(sceneId);
                    } else {
                        findViewById(R.id.detailscene_nonet)
                                .setVisibility(View.VISIBLE);
                        findViewById(R.id.detailscene_nonet)
                                .setOnClickListener(this);
                    }
                }
                sceneList.add(currentScene);
                // The shared static cache is replaced by this one-element list, so other users of
                // cachedScenes see only this scene afterwards.
                SceneDataHelper.cachedScenes = sceneList;
            } else {
                // The cached list is copied by reference into sceneList. The matching scene sets
                // currentScene and the start position. If no scene matches, currentScene stays
                // null, the metadata lookup below throws, and the activity finishes.
                List<SceneInfo> activeData = SceneDataHelper.cachedScenes;
                if (activeData != null) {
                    for (SceneInfo data : activeData) {
                        sceneList.add(data);
                    }
                }
                if (sceneList != null) {
                    int index = 0;
                    for (SceneInfo data : sceneList) {
                        if (data.id == sceneId) {
                            currentScene = data;
                            position = index;
                            updateActionButtons();
                            break;
                        }
                        index++;
                    }
                }
            }

            RemoteScene meta = SceneDatabase.getInstance().getScene(currentScene.id);
            if (meta != null) {
                readHasFairy(meta);
                applySceneData(meta);
            }
            sceneListView = (HorizontalListView) findViewById(R.id.detailscene_viewpager);
            sceneListView.setClickListener((HorizontalClickListener)this);
            sceneListView.setScrollListener((HorizontalScrollListener)this);

            // The adapter receives the start position, so the strip opens on the matching scene,
            // or on 0 in action mode.
            sceneListView.setAdapter(new SceneViewAdapter(
                    DetailSceneScreenActivity.this, sceneList, previewLoader), position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when no scene was found or an exception left currentScene unset.
        if (currentScene == null) {
            // 找不到需要展示的场景
            finish();
        }

    }

    /**
     * 结束时回收资源
     */
    @Override
    protected void onDestroy() {
        // Preview bitmaps of every listed scene are recycled and nulled. These SceneInfo objects
        // may be the same ones held in SceneDataHelper.cachedScenes, so their previews are cleared
        // there as well.
        try {
            super.onDestroy();
            StatManager.getInstance().setDataListener((DataListener) null);
            StatManager.getInstance().setNetworkListener((NetworkListener) null);
            Logger.release();
            if (sceneList != null) {
                for (SceneInfo data : sceneList) {
                    if (data != null && data.preview != null) {
                        data.preview.recycle();
                        data.preview = null;
                    }
                }
                sceneList = null;
            }
            actionStates = null;
            actionViews = null;
            actionLabels = null;
            currentScene = null;
            actionViews = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 激活时加载
     */
    @Override
    protected void onResume() {
        // Image loading restarts after onStop paused it. With no SD card only a toast is shown.
        // Otherwise the shared selected id is synced from saved prefs and a refresh is requested,
        // so the select/selected button reflects changes made elsewhere.
        super.onResume();
        previewLoader.setExitTasksEarly(false);
        if (!PackageUtils.isSdCardMounted()) {
            DialogHelper.showToast(this, R.string.scene_nosdcardavaid);
        } else {
            AppPrefs prefs = new AppPrefs(this);
            int tmpCurrent = prefs.getCurrentSceneId();
            if (SceneDataHelper.selectedSceneId != tmpCurrent) {
                SceneDataHelper.selectedSceneId = tmpCurrent;
            }
            handler.sendEmptyMessage(2);
            prefs.close();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Thumbnail loading is paused while a fling is in progress and resumes for any other
        // scroll state.
        previewLoader.setPauseWork(scrollState == SCROLL_STATE_FLING);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending thumbnail work stops early while the activity is not visible, and onResume turns
        // this off again.
        previewLoader.setExitTasksEarly(true);
    }

    /**
     * The handler receives message 2 for refreshes and 904870127 after a scene is applied.
     */
    private Handler handler = new DetailSceneHandler(this);
}
