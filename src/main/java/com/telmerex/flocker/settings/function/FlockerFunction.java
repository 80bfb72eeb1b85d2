/*
 * Static entry points that turn numeric action codes, often with JSON parameters, into screens and
 * intents. doAction uses Gson to parse the payload into the class tied to its action id. It then
 * starts a settings activity, opens a URL or follows an account, or hands off to doSimpleAction
 * for rating, sharing the selected scene and upgrading. A family of share helpers fills the same
 * ShareDialogActivity with different ShareType and ShareFrom extras per entry point, scene
 * application is handed to SceneApplyTask, and most helpers catch and log exceptions instead of
 * throwing them to the caller.
 */
package com.telmerex.flocker.settings.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brilezo.lock.R;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.AccountPrefs;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.ChannelDialogActivity;
import com.telmerex.flocker.settings.DetailPopAppScreenActivity;
import com.telmerex.flocker.settings.FaqSettingActivity;
import com.telmerex.flocker.settings.SceneDetailActivity;
import com.telmerex.flocker.settings.ScenesPerCategoryActivity;
import com.telmerex.flocker.settings.SettingsActivity;
import com.telmerex.flocker.settings.ShareDialogActivity;
import com.telmerex.flocker.settings.SuggestionSettingActivity;
import com.telmerex.flocker.settings.VersionDownloadActivity;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.flocker.settings.share.ShareSina;
import com.telmerex.flocker.settings.function.json.AttentionSinaData;
import com.telmerex.flocker.settings.function.json.DetailAppData;
import com.telmerex.flocker.settings.function.json.DetailSceneData;
import com.telmerex.flocker.settings.function.json.FunctionData;
import com.telmerex.flocker.settings.function.json.LabelSceneData;
import com.telmerex.flocker.settings.function.json.ParamUrlData;
import com.telmerex.flocker.settings.function.json.SubjectData;
import com.telmerex.flocker.settings.function.json.UrlData;
import com.telmerex.flocker.settings.function.json.WebData;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import java.io.File;
import java.util.List;

public final class FlockerFunction {
    // 打开渠道方式弹出框
    public static void openChannelDialog() {
        // Started from the application context rather than an activity, so FLAG_ACTIVITY_NEW_TASK
        // is required; any failure to launch is swallowed silently.
        try {
            GlobalParam.isTablet = true;
            Intent intent = new Intent(FLockerApp.appContext, ChannelDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FLockerApp.appContext.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Runs one of the fixed operations that doAction's case 4 passes in: 1 opens the market rating
     * page, 2 shares the currently selected scene, 3 opens the upgrade screen; any other value
     * does nothing.
     */
    public static void doSimpleAction(Activity activity, int op) {
        switch (op) {
            case 1:
                // 好评
                giveGoodComment(activity);
                break;
            case 2: 
                // 选择分享
                String share_title = activity.getString(R.string.tab_home_scene);
                final int sceneId = SceneDatabase.getSelectedSceneId(activity);
                // The preferred share image is the scene's prerendered preview, e.g. scene 12
                // gives <storage>/DockLock_Full/StaticView/V_12.pic.
                String share_img = GlobalParam.getStoragePath() + "/DockLock_Full/StaticView/" + "V_" + sceneId + ".pic";
                if (!new File(share_img).exists()) {
                    Cursor cursor = null;
                    try {
                        // When the preview file is absent, the thumbnail file name is read from
                        // column 27 of the scene's database row; if the query or read throws,
                        // share_img keeps the preview path and the share dialog still opens with
                        // it.
                        cursor = SceneDatabase.querySceneById(activity, sceneId);
                        cursor.moveToFirst();
                        String fileNameForIconOrThumb = cursor.getString(27);
                        share_img = GlobalParam.getStoragePath() + "/DockLock_Full/scene_thumb/" + fileNameForIconOrThumb;
                    } catch(Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The cursor is closed in finally so it is released whether or not the row
                        // read succeeded.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                openShareDialog(activity, share_title, share_img, sceneId);
                break;
            case 3:
                // 升级
                Intent intent = new Intent(activity, VersionDownloadActivity.class);
                // The action extra distinguishes callers of VersionDownloadActivity: this path
                // passes 1, doAction case 5 passes 5 and the version notification passes 4.
                intent.putExtra("action", 1);
                activity.startActivity(intent);
                break;
            default:
                break;
        }
    }
    
    /**
     * Dispatches on actionid, parsing actionParms as JSON into the payload class that belongs to
     * that id; ids 3 and 5 ignore actionParms, and unknown ids return without doing anything. A
     * null activity is ignored, a null parse result is skipped, and parse or launch errors in the
     * JSON cases are logged through FileLogger and never reach the caller.
     */
    public static void doAction(Activity activity, int actionid, String actionParms) {
        if (activity == null) {
            return;
        }
        Intent intent;
        switch (actionid) {
            case 1:
                try {
                    Gson gson = new Gson();
                    DetailSceneData detailSceneData = gson.fromJson(actionParms, DetailSceneData.class);
                    if (detailSceneData != null) {
                        // Scene detail is opened with cursorType 9; cases 2 and 9 reuse
                        // ScenesPerCategoryActivity and are told apart only by cursorType 5
                        // (label) and 6 (subject).
                        intent = new Intent(activity, SceneDetailActivity.class);
                        intent.putExtra("sceneId", detailSceneData.sceneCode);
                        intent.putExtra("cursorType", 9);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    FileLogger.logError("FlockerFunction doAction(Activity mContext, int actionid,String actionParms) has an error:" + actionid);
                    FileLogger.error(e);
                }
                break;
            case 2:
                try {
                    Gson gson = new Gson();
                    LabelSceneData labelSceneData = gson.fromJson(actionParms, LabelSceneData.class);
                    if (labelSceneData != null) {
                        intent = new Intent(activity, ScenesPerCategoryActivity.class);
                        intent.putExtra("labelCode", labelSceneData.labelCode);
                        intent.putExtra("labelName", labelSceneData.labelName);
                        intent.putExtra("cursorType", 5);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    FileLogger.logError("FlockerFunction doAction(Activity mContext, int actionid,String actionParms) has an error:" + actionid);
                    FileLogger.error(e);
                }
                break;
            case 4:
                try {
                    Gson gson = new Gson();
                    FunctionData functionData = gson.fromJson(actionParms, FunctionData.class);
                    if (functionData != null) {
                        // Nested dispatch: the payload's operation field selects a case in
                        // doSimpleAction, so operation 2 shares the selected scene.
                        doSimpleAction(activity, functionData.operation);
                    }
                } catch (Exception e) {
                    FileLogger.logError("FlockerFunction doAction(Activity mContext, int actionid,String actionParms) has an error:" + actionid);
                    FileLogger.error(e);
                }
                break;
            case 5:
                intent = new Intent(activity, VersionDownloadActivity.class);
                intent.putExtra("action", 5);
                activity.startActivity(intent);
                break;
            case 7:
                try {
                    Gson gson = new Gson();
                    UrlData urlData = gson.fromJson(actionParms, UrlData.class);
                    // Only strings starting with "http" are opened, which admits both http and
                    // https and rejects other schemes and empty values.
                    if (urlData != null && !TextUtils.isEmpty(urlData.url) && urlData.url.startsWith("http")) {
                        PackageUtils.openUrl(activity, urlData.url);
                    }
                } catch (Exception e) {
                    FileLogger.error(e);
                }
                break;
            case 6:
                try {
                    Gson gson = new Gson();
                    DetailAppData detailAppData = gson.fromJson(actionParms, DetailAppData.class);
                    if (detailAppData != null) {
                        intent = new Intent(activity, DetailPopAppScreenActivity.class);
                        intent.putExtra("appId", detailAppData.appId);
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    FileLogger.error(e);
                }
                break;
            case 8:
                // 特殊url参数，用来加用户ID
                try {
                    Gson gson = new Gson();
                    ParamUrlData paramUrlData = gson.fromJson(actionParms, ParamUrlData.class);
                    if (paramUrlData != null && !TextUtils.isEmpty(paramUrlData.paramUrl) && paramUrlData.paramUrl.startsWith("http")) {
                        // When paramName is set and a user id is stored, the id is appended as a
                        // query parameter, using '&' if the URL already has a query; e.g. url
                        // "x?a=1" with paramName "uid" and id "42" becomes "x?a=1&uid=42", while
                        // url "x" becomes "x?uid=42". Without a stored user id the URL opens
                        // unchanged.
                        String url = paramUrlData.paramUrl;
                        if (!TextUtils.isEmpty(paramUrlData.paramName)) {
                            AccountPrefs accountPrefs = new AccountPrefs(activity);
                            String userId = accountPrefs.getUserId();
                            accountPrefs.flush();
                            if (!TextUtils.isEmpty(userId)) {
                                url += (url.contains("?") ? "&" : "?") + paramUrlData.paramName + "=" + userId;
                            }
                        }
                        PackageUtils.openUrl(activity, url);
                    }
                } catch (Exception e) {
                    FileLogger.error(e);
                }
                break;
            case 9:
                try {
                    Gson gson = new Gson();
                    SubjectData subjectData = gson.fromJson(actionParms, SubjectData.class);
                    if (subjectData != null) {
                        // Same screen as case 2 but fed subjectId and subjectName under the label
                        // extras, with cursorType 6; unlike case 2, no NEW_TASK flag is set.
                        intent = new Intent(activity, ScenesPerCategoryActivity.class);
                        intent.putExtra("labelCode", subjectData.subjectId);
                        intent.putExtra("labelName", subjectData.subjectName);
                        intent.putExtra("cursorType", 6);
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    FileLogger.error(e);
                }
                break;
            case 3:
                intent = new Intent(activity, SuggestionSettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                break;
            case 10:
                try {
                    Gson gson = new Gson();
                    AttentionSinaData attentionSinaData = gson.fromJson(actionParms, AttentionSinaData.class);
                    // Following requires a nonzero account id and a non-empty nickname; if either
                    // is missing, ShareSina.follow is not called.
                    if (attentionSinaData != null && attentionSinaData.id != 0 && !TextUtils.isEmpty(attentionSinaData.nickname)) {
                        ShareSina shareSina = new ShareSina(activity);
                        shareSina.follow(attentionSinaData.id, attentionSinaData.nickname);
                    }
                } catch (Exception e) {
                    FileLogger.error(e);
                }
                break;
            case 100:
                try {
                    Gson gson = new Gson();
                    WebData webData = gson.fromJson(actionParms, WebData.class);
                    // An http-prefixed webview URL is shown inside the app in FaqSettingActivity,
                    // titled with the FAQ settings string.
                    if (webData != null && !TextUtils.isEmpty(webData.webview) && webData.webview.startsWith("http")) {
                        activity.startActivity(new Intent(activity,
                                FaqSettingActivity.class).putExtra("url", webData.webview)
                                .putExtra("title", activity.getString(R.string.flocker_settings_option_faq)));
                    }
                } catch (Exception e) {
                    FileLogger.error(e);
                }
                break;
            default:
                return;
        }
    }
    
    /**
     * Apply scene
     */
    public static void applyScene(Activity activity, int sceneId, boolean isToEdit, boolean resetHelp) {
        // Plain entry point that applies the scene without asking the lock screen to open its
        // share view; a null activity is ignored.
        if (activity != null) {
            applySceneWithCheck(activity, sceneId, isToEdit, resetHelp, false);
        }
    }

    /**
     * Apply scene with checkZip
     */
    public static void applySceneWithCheck(Activity activity, int sceneId, boolean isToEdit, boolean resetHelp, boolean isToShare) {
        if (activity != null) {
            if (AppFeatures.debugLog) {
                FileLogger.debug("Flocker.applyScene", "  checkZip");
            }
            // The switch runs asynchronously in SceneApplyTask, so this returns before the scene
            // is applied and callers get no result.
            new SceneApplyTask(activity, sceneId, isToEdit, resetHelp, isToShare).execute();
        }
    }

    /**
     * Opens the share dialog with the fixed app share title, the given text as content, ShareType
     * 0 and no ShareFrom extra; doSimpleAction uses it to share the selected scene.
     */
    public static void openShareDialog(Activity activity, String title, String share_img, long ShareId) {
        try {
            Intent intent = new Intent(activity, ShareDialogActivity.class);
            String shareTitle = activity.getString(R.string.share_weixin_appmsg_title);
            intent.putExtra("ShareTitle", shareTitle);
            intent.putExtra("ShareContent", title);
            intent.putExtra("ShareImagePath", share_img);
            intent.putExtra("ShareType", 0);
            intent.putExtra("ShareId", ShareId);
            activity.startActivity(intent);
        } catch (Exception e) {
            FileLogger.logError("FlockerFunction openChooseShare has an error:");
            FileLogger.error(e);
        }
    }
    
    public static void openShareScene(Activity activity, String title, String share_img, String author, long share_id) {
        try {
            Intent intent = new Intent(activity, ShareDialogActivity.class);
            String shareTitle = activity.getString(R.string.share_weixin_appmsg_title);
            // The author is appended to the title only when share_id is greater than 1 and the
            // author is non-empty, e.g. author "A" gives "<title> - A"; ids 0 and 1 keep the bare
            // title.
            if (share_id > 1 && !TextUtils.isEmpty(author)) {
                shareTitle += " - " + author;
            }
            intent.putExtra("ShareTitle", shareTitle);
            intent.putExtra("ShareContent", title);
            intent.putExtra("ShareImagePath", share_img);
            intent.putExtra("ShareId", share_id);
            intent.putExtra("ShareType", 0);
            intent.putExtra("ShareFrom", 0);
            activity.startActivity(intent);
        } catch (Exception e) {
            FileLogger.logError("FlockerFunction openShareScene has an error:");
            FileLogger.error(e);
        }
    }
    
    /**
     * Targets the market URI at one specific store package; when no activity in that package can
     * handle it, the store's web page for this app is opened through PackageUtils.openUrl instead.
     */
    public static void giveGoodCommentByVendor(Context mContext) {
        try {
            String pkgname = mContext.getPackageName();
            Uri uri = Uri.parse("market://details?id=" + pkgname);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(uri);
            i.setPackage("com.wandoujia.phoenix2");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (PackageUtils.isIntentAvailable(mContext, i)) {
                mContext.startActivity(i);
            } else if (!TextUtils.isEmpty("http://www.wandoujia.com/apps/com.brilezo.lock")) {
                PackageUtils.openUrl(mContext, "http://www.wandoujia.com/apps/com.brilezo.lock");
            } else {
                giveGoodComment(mContext);
            }
        } catch (Exception e) {
            FileLogger.logError("FlockerFunction giveGoodCommentByVendor() has an error:");
            FileLogger.error(e);
        }
    }
    
    /**
     * Image share (ShareType 1) tagged ShareFrom 3; NEW_TASK is set because mContext may be a
     * non-activity context, which cannot start an activity without it.
     */
    public static void openShareSceneImage(Context mContext, long share_id, String title, String imagePath) {
        try {
            Intent intent = new Intent(mContext, ShareDialogActivity.class);
            String shareTitle = mContext.getString(R.string.share_weixin_appmsg_title);
            intent.putExtra("ShareTitle", shareTitle);
            intent.putExtra("ShareContent", title);
            intent.putExtra("ShareImagePath", imagePath);
            intent.putExtra("ShareId", share_id);
            intent.putExtra("ShareType", 1);
            intent.putExtra("ShareFrom", 3);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            FileLogger.error(e);
        }
    }
    
    public static void openShareSceneWithAuthor(Context mContext, long share_id, String author, String scenename, String filepath) {
        try {
            Intent intent = new Intent(mContext, ShareDialogActivity.class);
            // shareAuthor is either empty or the author followed by the possessive suffix, and
            // shareTitle is either the scene name in 《》 or the no-name string; e.g. author "A" and
            // scene "Rain" give "A的" and "《Rain》".
            String shareAuthor = "";
            if (TextUtils.isEmpty(author)) {
                shareAuthor = "";
            } else {
                shareAuthor = author + "的";
            }
            String shareTitle = "";
            if (TextUtils.isEmpty(scenename)) {
                shareTitle += mContext.getString(R.string.share_scene_noname);
            } else {
                shareTitle += "《" + scenename + "》";
            }
            // shareContent
            String shareContent = "";
            // Order matters: the content is formatted from the bracketed name before shareTitle is
            // reassigned to the formatted title, and the link placed in the content is chosen by
            // AppFeatures.restrictedA.
            shareContent = String.format(mContext.getString(R.string.share_scene_content), shareAuthor, shareTitle, AppFeatures.restrictedA ? FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.share_url_scene_qq) :FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.share_url_scene));
            shareTitle = String.format(mContext.getString(R.string.share_scene_title), shareTitle);
            
            intent.putExtra("ShareTitle", shareTitle);
            intent.putExtra("ShareContent", shareContent);
            intent.putExtra("ShareImagePath", filepath);
            intent.putExtra("ShareId", share_id);
            intent.putExtra("ShareType", 1);
            intent.putExtra("ShareFrom", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            FileLogger.error(e);
        }
    }
    
    /**
     * DIY shares use ShareType 2 with a fixed ShareId of 1, passing the preview link, the DIY JSON
     * code and the isself flag; the type argument becomes the dialog title and no content extra is
     * set.
     */
    public static void openShareDiy(Context mContext, String type, String jsonString, String filepath, String preview_url, boolean isself) {
        try {
            Intent intent = new Intent(mContext, ShareDialogActivity.class);
            intent.putExtra("ShareTitle", type);
            intent.putExtra("ShareImagePath", filepath);
            intent.putExtra("ShareId", 1);
            intent.putExtra("ShareType", 2);
            intent.putExtra("ShareLinkUrl", preview_url);
            intent.putExtra("ShareSelfDiy", isself);
            intent.putExtra("ShareDiyCode", jsonString);
            intent.putExtra("ShareFrom", 2);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            if (AppFeatures.debugLog) {
                FileLogger.error("FL.FlockerFunction", "openShareDiy has an error:");
            }
        }
    }
    
    
    /**
     * 给好评
     */
    static void giveGoodComment(Context mContext) {
        // The market intent is resolved first with queryIntentActivities, so startActivity is only
        // called when some activity can handle it; otherwise a toast is shown on
        // SettingsActivity.instance.
        try {
            String pkgname = mContext.getPackageName();
            Uri uri = Uri.parse("market://details?id=" + pkgname);
            if (uri != null) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(uri);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PackageManager pm = mContext.getPackageManager();
                List<ResolveInfo> apps = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
                boolean canMarketOpen = apps.size() > 0;
                if (canMarketOpen == true) {
                    mContext.startActivity(i);
                } else {
                    DialogHelper.showToastResource(SettingsActivity.instance, R.string.mainscreen_show_not_market);
                }
            }
        } catch (Exception e) {
            FileLogger.logError("FlockerFunction giveGoodComment(Context mContext) has an error:");
            FileLogger.error(e);
        }
    }
    
    public static void openShareWaterImage(Context mContext, long shareId, String title, String imagePath) {
        try {
            Intent intent = new Intent(mContext, ShareDialogActivity.class);
            // The watermark suffix string is appended to the given title; this share uses
            // ShareType 1 with ShareFrom 4 and sets no content extra.
            intent.putExtra("ShareTitle", title + mContext.getString(R.string.share_scene_watermark));
            intent.putExtra("ShareImagePath", imagePath);
            intent.putExtra("ShareId", shareId);
            intent.putExtra("ShareType", 1);
            intent.putExtra("ShareFrom", 4);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            FileLogger.error("FL.FlockerFunction", "FlockerFunction openShareWaterImage has an error", e);
        }
    }
}
