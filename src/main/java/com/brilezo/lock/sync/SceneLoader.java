/*
 * Static entry points that decide, per kind of scene data, whether to ask the server again or
 * serve what is already stored locally. Most refresh methods read a last-update timestamp from the
 * "default_shared_prefs" file, compare the elapsed hours with a 12- or 24-hour window, and then
 * either send an HttpSender request with a callback or read rows through a content provider.
 * Longer jobs are started as tasks on the two-thread executor below or on TaskExecutor's pool. The
 * static cacheHit flag is shared by several methods and by their callbacks, so its value is only
 * meaningful right after the call that set it. The fill helpers copy server data objects into
 * ContentValues or config objects, and one of them also writes preferences and provider rows.
 */
package com.brilezo.lock.sync;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.telmerex.flocker.R;
import com.telmerex.diyshare.api.dtd.comment.DiySceneCommentListResult;
import com.telmerex.diyshare.api.dtd.share.DiySceneBrief;
import com.telmerex.diyshare.api.dtd.share.DiySceneData;
import com.telmerex.diyshare.api.dtd.share.GetDiySceneResult;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.data.AdInfo;
import com.telmerex.flocker.common.data.AdStat;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.common.data.SceneStore;
import com.telmerex.flocker.common.provider.ChannelColumns;
import com.telmerex.flocker.common.provider.HotKeyColumns;
import com.telmerex.flocker.common.provider.SceneAppContract;
import com.telmerex.flocker.common.provider.ScenesByCategoryColumns;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.locker.object.json.JsonDiyConfig;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.net.Downloader;
import com.telmerex.locker.api.dtd.SceneV2Data;
import com.telmerex.locker.api.dtd.banner.GetBannersResult;
import com.telmerex.locker.api.dtd.diy.WidgetData;
import com.telmerex.locker.api.dtd.scene.GetSceneDeatilResult;
import com.telmerex.locker.api.dtd.scene.KeywordListResult;
import com.telmerex.locker.api.dtd.scene.SceneCodeListByDesignerCodeResult;
import com.telmerex.locker.api.dtd.scene.SceneCommentListResult;
import com.telmerex.locker.api.dtd.scene.SceneDetailData;
import com.telmerex.locker.api.dtd.scene.SceneEmbedAppData;
import com.telmerex.locker.api.dtd.scene.SceneKeywordData;
import com.telmerex.locker.api.dtd.subject.SubjectResult;
import com.telmerex.locker.api.dtd.theme.FailyDrivelInfoListResult;
import com.telmerex.locker.api.dtd.theme.ThemeImgListResult;
import com.brilezo.lock.object.callback.ArticleListCallback;
import com.brilezo.lock.object.callback.ShareCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class SceneLoader {

	/**
	 * Every thread of the pool below is created by this factory.
	 */
	private static final ThreadFactory threadFactory = new SceneThreadFactory();
	/**
	 * Holds at most two worker threads, so tasks started here beyond the first two wait in its
	 * queue. Methods that start their task on TaskExecutor.THREAD_POOL_EXECUTOR do not compete for
	 * these two threads.
	 */
	public static final Executor executor = Executors.newFixedThreadPool(2,threadFactory);
	
	// Result of the last refresh: set when cached data is still fresh, or by the request callbacks.
	public static boolean cacheHit = false;
	/**
	 * Checks no timestamp, so every call sends a detail request. The returned value is whatever
	 * the SceneDetailCallback has written to cacheHit by the time the call returns, or false if it
	 * has not run yet.
	 */
	public static final boolean refreshSceneDetail(int sceneCode) {
		cacheHit = false;
		HttpSender.getSceneDetail(new SceneDetailCallback(), GetSceneDeatilResult.class, sceneCode);
		return cacheHit;
	}
	/**
	 * A null context returns null. With allowRefresh set, the channels are treated as stale when
	 * no time is stored or more than 24 whole hours have passed. In that case the new, empty list
	 * is handed to GreetingTypeTask and returned at once. Otherwise the rows are read from the
	 * channel provider, whatever their age.
	 */
	public static final List<Map<String, String>> loadSceneChannels(Context context, boolean allowRefresh) {
		if (context == null)
			return null;
		List list = null;
		long time = context.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).getLong("prefs_scene_channel_updated", 0L);
		
		list = new ArrayList<Map<String, String>>();
		cacheHit = false;
		// The elapsed hours are truncated to int before comparing. For example, 24 h 59 min gives
		// 24, which still counts as fresh; 25 h 1 min gives 25, which triggers a refresh.
		if (allowRefresh && (0L == time || 24 < (int)(Math.abs(System.currentTimeMillis() - time) / 1000L / 60L / 60L)))
			new GreetingTypeTask(context, context, list).executeOnExecutor(executor, new Void[0]);
		else {
			 Cursor cursor = null;
			 try {
				 // Queries through the application context, not the passed one. A null cursor or a
				 // missing column throws inside the try. The catch keeps whatever rows were
				 // already added to the list.
				 cursor = FLockerApp.appContext.getContentResolver().query(ChannelColumns.contentUri, null, null, null, null);
				while(cursor.moveToNext()) {
					Map<String,String> map = new HashMap<String,String>();
					// Each row becomes one map with exactly the keys "name" and "code", both read
					// as strings.
					map.put("name", cursor.getString(cursor.getColumnIndex("name")));
					map.put("code", cursor.getString(cursor.getColumnIndex("code")));
					list.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the cursor even when reading a row fails partway.
				if (cursor != null) cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Returns false for a null activity. The topics are requested when force is set, when no time
	 * is stored, or when the time is more than 24 whole hours old. The request is sent only if
	 * DialogHelper.checkRequirements returns false. The method returns true only when the stored
	 * topics are still fresh. Otherwise it returns what the TopicCallback has set, if it has run.
	 */
	public static final boolean refreshTopics(Activity activity, boolean force) {
		if (activity==null) return false;
		SharedPreferences sharedPreferences = activity.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);
		long timeForThemesAll = sharedPreferences.getLong("key_pref_topics_updated", 0L);
		long timeForThemesNewPerson = sharedPreferences.getLong("key_pref_topics_new_updated", 0L);
		// "new person" while no time is stored yet or less than 24 hours have passed since it
		boolean isNewPerson = 0L == timeForThemesNewPerson || 24L > Math.abs(System.currentTimeMillis() - timeForThemesNewPerson) / 1000L / 60L / 60L;
		if(AppFeatures.debugLog) FileLogger.debug("FL.Request", "request topic new person:" + isNewPerson);
		cacheHit = false;
		// For example, a topics time stored 30 hours ago gives 30 > 24, so a request is attempted
		// even without force.
		if (force || 0L == timeForThemesAll || 24 < (int)(Math.abs(System.currentTimeMillis() - timeForThemesAll) / 1000L / 60L / 60L) ) {
			if (!DialogHelper.checkRequirements(activity, R.string.brilezo_scence_data_title, true, false))
				HttpSender.getSubjectList(new TopicCallback(timeForThemesNewPerson), isNewPerson ? 1:0, SubjectResult.class);
		}  else {
			// Fresh data means no request is sent, so no callback can overwrite this value.
			cacheHit = true;
		}
		return cacheHit;
	}
	
	/**
	 * Returns null for a null activity and otherwise a new list. On a refresh the list is passed
	 * to KeywordCallback and returned without waiting for it. When the cache is younger than 12
	 * hours, the list is filled from stored rows instead.
	 */
	public static final List<Map<String, Object>> loadHotKeywords(Activity activity) {
		if(activity==null) return null;
		SharedPreferences sharedPreferences = activity.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);	
		long timeForHotKeywords = sharedPreferences.getLong("prefs_scene_hot_keys_updated", 0L);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		// As in the other checks, Math.abs makes a stored time in the future count as elapsed
		// time, so a clock set backwards does not keep the cached rows past 12 hours.
		if (0L == timeForHotKeywords || 12 < (int)(Math.abs(System.currentTimeMillis()- timeForHotKeywords) / 1000L / 60L / 60L) ) {
			if (!DialogHelper.checkRequirements(activity, R.string.brilezo_scence_data_title, true, false))
				HttpSender.getHotKeywords(new KeywordCallback(list), KeywordListResult.class);
		} else {
			Map<String,Object> map;
			Cursor cursor = null;
			try {
				// Only rows whose key_type equals 0 are read. Each row becomes a map with name,
				// background_color and text_color.
				cursor = FLockerApp.appContext.getContentResolver().query(HotKeyColumns.contentUri, null, "key_type=? ", new String[]{String.valueOf(0)}, null);
				while(cursor.moveToNext()) {
					map = new HashMap<String, Object>();
					map.put("name", cursor.getString(cursor.getColumnIndex("name")));
					map.put("background_color", cursor.getString(cursor.getColumnIndex("background_color")));
					map.put("text_color", cursor.getString(cursor.getColumnIndex("text_color")));
					list.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Has no null check on context. The task runs on TaskExecutor's pool rather than this class's
	 * executor.
	 */
	public static final void fetchSceneCategories(Context context, int categoryId) {
		new FailyDrivelTask(context, categoryId, context).executeOnExecutor(TaskExecutor.THREAD_POOL_EXECUTOR, new Void[0]);
	}
	
	/**
	 * The stored keys version, or 1 when none is stored, is passed on as the changelist id of
	 * fetchSceneDetail, which starts a SceneKeywordTask.
	 */
	public static final void refreshSceneKeys(Context context) {
		if (context == null)
			return;
		SharedPreferences sp = context.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);
		fetchSceneDetail(context, sp.getLong("prefs_scene_keys_version", 1L));
	}
	
	/**
	 * The comment timestamp is kept per scene under a key ending in the scene id. A time of 0, or
	 * one more than 12 whole hours old, sends a request with arguments 1 and 10. Otherwise the
	 * method sets cacheHit and returns true.
	 */
	public static final boolean refreshSceneComments(Context context, int sceneId) {
		if (context == null)
			return false;
		SharedPreferences sp = context.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);
		
		long timeForSceneComment = sp.getLong("key_pref_scene_comment_updated_" + sceneId, 0L);
		cacheHit = false;
		if (0L == timeForSceneComment || 12 < (int)(Math.abs(System.currentTimeMillis() - timeForSceneComment) / 1000L / 60L / 60L))
			HttpSender.getSceneComments(new SceneCommentCacheCallback(sceneId), SceneCommentListResult.class, sceneId, 1, 10);
		else
			cacheHit = true;
		return cacheHit;
	}
	
	public static final void fetchSceneList(Context context, int categoryId, long updateTime, TaskListener taskListener) {
		new DiySceneListTask(context, taskListener, categoryId, updateTime, context).executeOnExecutor(executor, new Void[0]);
	}
	/**
	 * Sends the request straight away with no null check. The scene id and context go to
	 * SpeakDataCallback for handling the result.
	 */
	public static final void fetchDrivelInfoList(Context context, int sceneId, String driveIds) {
		HttpSender.getFailyDrivelsByIds(new SpeakDataCallback(sceneId, context), driveIds, FailyDrivelInfoListResult.class);
	}
	public static final void fetchSceneByCode(Context context, int sceneId, String scenes) {
		new SpeakSceneLoader(context, scenes, context, sceneId).executeOnExecutor(TaskExecutor.THREAD_POOL_EXECUTOR, new Void[0]);
	}
	public static final void fetchThemeImages(Context context, int sceneId, String imgId) {
		if (context == null)
			return;
		// Both the scene id and the image id string are forwarded unchanged; only the context is
		// checked for null.
		HttpSender.getThemeBackgroundsByIds(new ThemeImageCallback(sceneId), imgId, ThemeImgListResult.class);
	}
	
	/**
	 * The stored time is looked up only when a row with this share code exists, so a missing row
	 * always triggers a request. Because Math.abs is used, a time more than 3600000 ms (one hour)
	 * away in either direction also triggers one. The local row is queried right after the request
	 * is issued. The result can therefore be the older row, or null on the first load.
	 */
	public static final DiySceneData loadDiySceneByShareCode(Context context, String shareCode) {
		long lastTime = 0L;
		if(DiySceneDao.sceneExists(context, shareCode, "share_code")){
			lastTime = DiySceneDao.getTimeByCode(context, shareCode);
		}
		if(0L == lastTime || 3600000L < Math.abs(lastTime - System.currentTimeMillis()))
			HttpSender.getShareScene(new DiySceneCallback(context, shareCode), GetDiySceneResult.class, shareCode);
		
		return  DiySceneDao.querySceneData(context, shareCode, "share_code");
	}
	
	/**
	 * Always sends a share-scene request, then answers from the local database. A row without a
	 * resource URL counts as not ready and yields null.
	 */
	public static final DiySceneData loadDiySceneIfReady(Context context, String shareCode, String tag) {
		
		HttpSender.getShareScene(new DiySceneShareCallback(tag, shareCode, context), GetDiySceneResult.class, shareCode);
		DiySceneData data = DiySceneDao.querySceneData(context, shareCode, "share_code");
		return (data  == null || TextUtils.isEmpty(data.getResUrl())) ? null : data;
	}
	
	public static final void fetchSceneDetail(Context context, long changelistId) {
		if (context == null)
			return;
		// Runs the keyword task on the two-thread executor with the given changelist id.
		new SceneKeywordTask(context, changelistId).executeOnExecutor(executor, new Void[0]);
	}
	
	public static final void fetchSceneRange(Context context, long startTime, long endTime, TaskListener taskListener) {
		new SceneListTask(context, taskListener, startTime, endTime, context).executeOnExecutor(executor, new Void[0]);
	}
	
	public static final void fetchSceneFeed(Context context, TaskListener taskListener) {
		new LabelTask(context, taskListener).executeOnExecutor(executor, new Void[0]);
	}
	
	public static final void fetchSceneGroups(Context context, TaskListener taskListener) {
		new DesignerTask(context, taskListener).executeOnExecutor(executor, new Void[0]);
	}
	
	public static final void fetchScenePage(Context context, TaskListener taskListener, int page, int pageSize) {
		new DesignerSceneTask(context, taskListener, page, pageSize).executeOnExecutor(executor, new Void[0]);
	}
	
	public static final void fetchSceneSearch(Context context, TaskListener taskListener, int sceneCode, String query, boolean refresh) {
		new SceneCommentTask(context, taskListener, sceneCode, query, refresh).executeOnExecutor(executor, new Void[0]);
	}
	
	public static final void fetchSceneBySubject(Context context, TaskListener taskListener, long subjectId) {
		new SubjectListTask(context, taskListener, subjectId).executeOnExecutor(executor, new Void[0]);
	}
	
	public static final void fetchSceneTopic(Context context, TaskListener taskListener, long topicId, int page) {
		// Unlike its neighbours, this task goes to TaskExecutor's pool.
		new CategorySceneListTask(context, taskListener, topicId, page).executeOnExecutor(TaskExecutor.THREAD_POOL_EXECUTOR, new Void[0]);
	}
	
	public static final void fetchSceneByTag(Context context, TaskListener taskListener, String tag, int page) {
		new DiySceneCommentListTask(context, taskListener, tag, page).executeOnExecutor(executor, new Void[0]);
	}
	
	/**
	 * Arguments reach SceneCommentSaveTask in a different order than they are declared here:
	 * sceneId comes before commentId. When changing either signature, keep both in step. Swapped
	 * String arguments would still compile.
	 */
	public static final void fetchSceneFiltered(Context context, TaskListener taskListener, String commentId, int sceneId, String shareHtml, String parentId) {
		new SceneCommentSaveTask(context, taskListener, sceneId, commentId, shareHtml, parentId).executeOnExecutor(executor, new Void[0]);
	}
	
	public static final void fetchSceneSubmitted(Context context, TaskListener lisstener, String shareCode, String commentId, String comment, String title) {
		// The constructor takes commentId before shareCode, the reverse of this method's parameter
		// order. Several adjacent String arguments make a swap invisible to the compiler.
		new DiySceneCommentSaveTask(context, lisstener, commentId, shareCode, comment, title).executeOnExecutor(executor, new Void[0]);
	}
	
	public static final void fetchSceneByKeyword(Context context, TaskListener taskListener, String keyword, String commentId, boolean uploaded) {
		new DiySceneVoteTask(context, taskListener, keyword, commentId, uploaded).executeOnExecutor(executor, new Void[0]);
	}
	
	public static final void fetchOwnedScenes(Context context, String userId, TaskListener taskListener) {
		new UploadTokenTask(context, taskListener, userId).executeOnExecutor(TaskExecutor.THREAD_POOL_EXECUTOR, new Void[0]);
	}
	
	public static final void fetchSceneWithOption(Context context, String optionSetting, ArticleListCallback articleListCallback, TaskListener taskListener) {
		new ArticleListTask(context, taskListener, optionSetting, articleListCallback).executeOnExecutor(TaskExecutor.THREAD_POOL_EXECUTOR, new Void[0]);
	}
	
	public static final void fetchSceneRanking(Context context, TaskListener taskListener, int page, int pageSize) {
		new SceneCommentListTask(context, taskListener, page, pageSize).executeOnExecutor(executor, new Void[0]);
	}
	
	public static final void fetchSceneByDesigner(Context context, String designerId, String sceneId, TaskListener taskListener) {
		new DeleteFileTask(context, taskListener, designerId, sceneId).executeOnExecutor(TaskExecutor.THREAD_POOL_EXECUTOR, new Void[0]);
	}
	
	public static final void fetchSceneData(Context context, String code, TaskListener taskListener) {
		new WidgetListTask(context, taskListener, code).executeOnExecutor(TaskExecutor.THREAD_POOL_EXECUTOR, new Void[0]);
	}
	
	public static final void shareScene(Context context, String userId, String userName, String sceneName, String intro,
			int privilege, String tags, String configPath, int minKernel, String resPath, String imagePath, int resSize,
			int rh, String diyCode, int rv, int sceneType, String avatarUrl, ShareCallback shareCallback, int version,
			TaskListener taskListener) {
		// The order differs from this method's parameters. version and shareCallback are passed
		// before avatarUrl, and sceneType follows rv. Any change to PutSceneTask's constructor
		// must be matched here.
		new PutSceneTask(context, taskListener, userId, userName, sceneName, intro, privilege, tags, configPath, minKernel,
				resPath, imagePath, resSize, rh, diyCode, rv, sceneType, version, shareCallback, avatarUrl)
				.executeOnExecutor(TaskExecutor.THREAD_POOL_EXECUTOR, new Void[0]);
	}
	
	public static final void updateSharedScene(Context context, String userId, String userName, String sceneName, String intro,
			int privilege, String tags, String configPath, int minKernel, String resPath, String imagePath, int resSize,
			String diyCode, String shareCode, String avatarUrl, String shareHtml, ShareCallback shareCallback, int rh, int rv,
			TaskListener taskListener) {
		// The order again differs from the parameters. shareCode moves to third place, and rh, rv
		// and shareCallback are passed before diyCode, avatarUrl and shareHtml.
		new UpdateSceneTask(context, taskListener, userId, userName, shareCode, sceneName, intro, privilege, tags,
				configPath, minKernel, resPath, imagePath, resSize, rh, rv, shareCallback, diyCode, avatarUrl, shareHtml)
				.executeOnExecutor(TaskExecutor.THREAD_POOL_EXECUTOR, new Void[0]);
	}
	
	/**
	 * A background request is sent only when the designer's code list is older than 24 hours or
	 * missing and checkRequirements returns false. The local cursor is returned in every non-null
	 * case, and the caller must close it. The selection compares code with "designer_" plus the
	 * designer code and excludes one scene id. For example, "42" and 7 give the arguments
	 * "designer_42" and "7". Rows are ordered by A.scene_state, highest first.
	 */
	public static final Cursor queryDesignerScenes(Activity activity, String designerCode, int excludedSceneId) {
		if (activity == null)
			return null;
		
		SharedPreferences sp = activity.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);
		
		long timeForCodes = sp.getLong("key_pref_designer_codes_updated_" + designerCode, 0L);
		if ((0L == timeForCodes || 24L < Math.abs(System.currentTimeMillis() - timeForCodes) / 1000L / 60L / 60L) &&
				!DialogHelper.checkRequirements(activity, R.string.brilezo_scence_data_title, true, false))
			HttpSender.getSortedSceneCodes(new DesignerCodeCallback(designerCode), designerCode, SceneCodeListByDesignerCodeResult.class);
		return activity.getContentResolver().query(ScenesByCategoryColumns.contentUri, SceneDatabase.sceneColumns,"code=? AND B.scene_id<>?", new String[]{"designer_" + designerCode, String.valueOf(excludedSceneId)},"A.scene_state DESC ");
	}
	
	/**
	 * Returns null for a null activity. A stale or missing banner time, with a 12-hour window,
	 * hands the new list to BannerCallback. Fresh data copies BannerManager's list for type 1
	 * instead, and a null list from it leaves the result empty.
	 */
	public static final List<AdInfo> loadBanners(Activity activity) {
		if (activity == null)
			return null;
		SharedPreferences sp = activity.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);	
		long timeForBanners = sp.getLong("key_pref_banner_updated", 0L);
		List<AdInfo> list = new ArrayList<AdInfo>();
		if (0L == timeForBanners || 12L < Math.abs(System.currentTimeMillis() - timeForBanners) / 1000L / 60L / 60L) {
			if (!DialogHelper.checkRequirements(activity, R.string.brilezo_scence_data_title, true, false))
				HttpSender.getBanner(new BannerCallback(list), 1, GetBannersResult.class);
		} else {
			List<AdInfo> infos = BannerManager.getInstance().getBannerList(1);
			if(null != infos) list.addAll(infos);
		}
		return list;
	}
	
	/**
	 * Each space-separated keyword, the author and the scene name go into the map as both key and
	 * value, so the map acts as a set and duplicates collapse. Empty pieces from repeated spaces
	 * are skipped. For example, "rain  night" splits into "rain", "" and "night", and adds only
	 * the first and last. scene_label is set only when the keys string is non-empty. The return
	 * value is the data's current version.
	 */
	public static final long fillSceneKeys(SceneKeywordData sceneKeyWords, ContentValues values, Map<String, String> map) {
		String str = sceneKeyWords.getSceneKeys();
		if (!TextUtils.isEmpty(str)) {
            for (String keyword : str.split(" ")) {
            	if(!TextUtils.isEmpty(keyword))map.put(keyword, keyword);
            }
            values.put("scene_label", str);
        }
        String sceneAuthor = sceneKeyWords.getSceneAuthor();
        map.put(sceneAuthor, sceneAuthor);
        String sceneName = sceneKeyWords.getSceneName();
        map.put(sceneName, sceneName);
        
        values.put("scene_id", Long.valueOf(sceneKeyWords.getSceneCode()));
        values.put("scene_name_cn", sceneName);
        values.put("scene_author_name", sceneAuthor);
        return sceneKeyWords.getCurrVersion();
	}
	
	/**
	 * state is always 1 and self 0. praise and comments are added only when non-zero, so a zero
	 * count leaves those columns out of the values entirely.
	 */
	public static final void fillBriefValues(DiySceneBrief briefData, ContentValues values) {
		values.put("share_code", briefData.getShareCode());
        values.put("author", briefData.getAuthorName());
        values.put("thumb_url", briefData.getImgUrl());
        values.put("scene_name", briefData.getSceneName());
        values.put("code", briefData.getDiyCode());
        values.put("head_rul", briefData.getAvatarUrl());
        values.put("state", Integer.valueOf(1));
        values.put("self", Integer.valueOf(0));
        values.put("down_people", briefData.getDownloads());
        if (briefData.getLikes().longValue() != 0L)
          values.put("praise", briefData.getLikes());
        if (briefData.getComments().longValue() != 0L)
          values.put("comments", briefData.getComments());
	}
	
	public static final void fillDiySceneValues(DiySceneData diySceneData, ContentValues values) {
		values.put("share_code", diySceneData.getShareCode());
        values.put("author", diySceneData.getAuthorName());
        values.put("scene_name", diySceneData.getSceneName());
        // Stamps the row with the local time of this fill, not with a time from the server.
        values.put("time", Long.valueOf(System.currentTimeMillis()));
        values.put("description", diySceneData.getIntro());
        values.put("thumb_url", diySceneData.getImgUrl());
        values.put("configUrl", diySceneData.getConfigUrl());
        values.put("resUrl", diySceneData.getResUrl());
        values.put("resSize", diySceneData.getResSize());
        values.put("createTime", Long.valueOf(diySceneData.getCreateTime()));
        values.put("updateTime", Long.valueOf(diySceneData.getUpdateTime()));
        values.put("tags", diySceneData.getTags());
        values.put("privilege", diySceneData.getPrivilege());
        values.put("minKernel", diySceneData.getMinKernel());
        String diyCode = diySceneData.getDiyCode();
        values.put("code", diyCode);
        try {
        	// The user id is the text after the first underscore. For example, "abc_123" gives
        	// "123", and a code without an underscore gives the whole code, since indexOf returns
        	// -1 and adding 1 gives 0. A null code throws, and the empty catch then skips the
        	// column.
        	values.put("upoad_user_id", diyCode.substring(diyCode.indexOf("_") + 1));
        } catch(Exception e) {}

        values.put("share_html", diySceneData.getShareHtml());
        values.put("rh", diySceneData.getRh());
        values.put("rv", diySceneData.getRv());
        values.put("head_rul", diySceneData.getAvatarUrl());
        values.put("state", Integer.valueOf(1));
        values.put("self", Integer.valueOf(0));
        values.put("down_people", diySceneData.getDownloads());
        values.put("praise", diySceneData.getLikes());
        values.put("comments", diySceneData.getComments());
	}
	
	/**
	 * Copies the widget's server fields and resets all local download state: client version 0, the
	 * two got flags false, download index 0, and the URL lists null. The update time is set to
	 * now.
	 */
	static void fillWidgetConfig(JsonDiyConfig config, WidgetData widgetData) {
		config.setCreatetime(widgetData.getCreateTime());
		config.setUpdatetime(System.currentTimeMillis());
		config.setIconstate(0);
		config.setState(0);
		config.setIconUrl(widgetData.getWidgetPicture());
		config.setName(widgetData.getWidgetName());
		config.setKernel(widgetData.getMinKernel());
		config.setRessize(widgetData.getResSize());
		config.setResid(widgetData.getWidgetCode());
		config.setResType(widgetData.getWidgetType());
		config.setsVer(widgetData.getResVersion());
		config.setcVer(0);
		config.setDownUrl(widgetData.getResUrl());
		config.setBinfile(widgetData.getBinFile());
		config.setInstr(widgetData.getIntr());
		config.setDatagot(false);
		config.setUrlgot(false);
		config.setDownIdx(0);
		config.setUrlList(null);
		config.setUrlsize(null);
		config.setUrlVer(null);
	}
	
	public static final void fillSceneValues(SceneV2Data sceneInfoData, ContentValues values) {
		
		values.put("scene_id", sceneInfoData.getSceneCode());
		values.put("scene_name_cn", sceneInfoData.getZhName());
        String str = sceneInfoData.getIconMicro();
        if (!TextUtils.isEmpty(str)) {
        	values.put("scene_icon_micro", str);
        	// The local file name is the last path segment with ".jpg" replaced by ".jg". For
        	// example, "img/sky.jpg" gives "sky.jg". replace changes every occurrence, not only
        	// the suffix.
        	values.put("scene_small_icon_name", str.substring(str.lastIndexOf("/") + 1, str.length()).replace(".jpg", ".jg"));
        }
        values.put("scene_type", sceneInfoData.getSceneType());
        values.put("scene_update_time", Long.valueOf(sceneInfoData.getUpdateTime()));
        values.put("scene_fun_type", sceneInfoData.getFuncType());
        values.put("scene_res_ver", Integer.valueOf(sceneInfoData.getResVersion()));
	}
	
	/**
	 * Besides filling values, this has two side effects. It commits the vote time and vote count
	 * for the scene to preferences synchronously, and it inserts the embedded app row, if any,
	 * into the scene-app provider.
	 */
	public static final void fillSceneDetailValues(SceneDetailData sceneData, ContentValues values) {
		values.put("scene_id", Long.valueOf(sceneData.getSceneCode()));
        values.put("scene_name_cn", sceneData.getZhName());
        values.put("scene_name_en", sceneData.getEnName());
        values.put("scene_author_id", sceneData.getAuthorId());
        values.put("scene_author_name", sceneData.getAuthorName());
        String str1 = sceneData.getPreviewPicUrl();
        if (!TextUtils.isEmpty(str1)) {
        	values.put("scene_icon_micro", str1);
        	values.put("scene_small_icon_name", str1.substring(str1.lastIndexOf("/") + 1, str1.length()).replace(".jpg", ".jg"));
        }
        String str2 = sceneData.getDetailPictUrl();
        if (!TextUtils.isEmpty(str2)) {
        	values.put("scene_icon_hd_url", str2);
        	values.put("scene_big_icon_name", str2.substring(str2.lastIndexOf("/") + 1, str2.length()).replace(".jpg", ".jg"));
        }
        values.put("scene_fun_type", Integer.valueOf(sceneData.getFuncType()));
        values.put("scene_down_count", sceneData.getnCount());
        values.put("scene_update_count", sceneData.getuCount());
        values.put("scene_res_ver", Long.valueOf(sceneData.getResVersion()));
        values.put("scene_size", sceneData.getTotalSize());
        values.put("scene_fairy", Integer.valueOf(sceneData.isHasFairy() ? 1 : 0));
        values.put("scene_update_time", sceneData.getUpdateTime());
        values.put("scene_type", Integer.valueOf(sceneData.getSceneType()));
        values.put("scene_intro", sceneData.getIntro());
        values.put("scene_get_time", Long.valueOf(System.currentTimeMillis()));
        values.put("scene_channel", sceneData.getChannel());
        
        FLockerApp.appContext.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).edit()
				.putLong("key_pref_votes_updated_" + sceneData.getSceneCode(), System.currentTimeMillis())
				.putInt("key_pref_votes_numbers_" + sceneData.getSceneCode(), sceneData.getVotes())
				.commit();
		
		// save embedded app info
		SceneEmbedAppData embedAppData = sceneData.getEmbedAppData();
		if (embedAppData != null) {
			// The capacity of seven matches the seven columns put below.
			ContentValues embedAppValues = new ContentValues(7);
			embedAppValues.put("img_url", embedAppData.getImgUrl());
			embedAppValues.put("menu_item", embedAppData.getMenuItem());
			embedAppValues.put("link_url", embedAppData.getLinkUrl());
			embedAppValues.put("scene_code", Long.valueOf(sceneData.getSceneCode()));
			embedAppValues.put("introduction", embedAppData.getIntroduction());
			embedAppValues.put("package_name", embedAppData.getAppPackage());
			embedAppValues.put("large_img_url", embedAppData.getHdImgUrl());
			FLockerApp.appContext.getContentResolver().bulkInsert(SceneAppContract.contentUri, new ContentValues[]{ embedAppValues });
		}
	}
	
    /**
     * Once the all-votes preference is true, no vote task is started again from here.
     */
    public static final void voteScene(Context context, String commentId) {
		if (context == null)
			return;
		SharedPreferences sp = context.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);
		
		if (sp.getBoolean("key_pref_all_scene_votes_by_user", false))
			return;
		new SceneVoteListTask(context, commentId).executeOnExecutor(executor, new Void[0]);
	}
    
    /**
     * Uses "lockscreen_shared_prefs" and has no Math.abs. A stored time in the future makes the
     * difference negative, so without force nothing refreshes until the clock passes it. Otherwise
     * each active entry with a name and a URL whose file is missing is downloaded. If any download
     * returns true, one replace broadcast is sent after the loop.
     */
    public static final void refreshSubjectSceneImages(Context context, int subjectId, long lastModified, boolean force) {
    	boolean exist = true;
		if (context == null)
			return;
        long updateTime = context.getSharedPreferences("lockscreen_shared_prefs", Context.MODE_PRIVATE).getLong("prefs_subject_scene_image_time_" + subjectId, 0L);
        List<AdStat> list = null;
        // 86400000 ms is 24 hours.
        if (force || System.currentTimeMillis() - updateTime > 86400000L) {
            new ThemeImgTimelyTask(context, subjectId, context, lastModified, force).executeOnExecutor(executor, new Void[0]);
        } else {
        	list = SceneStore.getActiveScenes(FLockerApp.appContext, subjectId);
        	if(null != list) {
	        	for(AdStat adStat: list) {
	        		if(null!=adStat) {
	        			String name = adStat.getName();
	        			String url = adStat.getUrl();
	        			// The url value is checked as a local file path with File.exists before
	        			// the download is attempted.
	        			if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)
	        				&& !new File(url).exists()
	        				&& Downloader.download(FLockerApp.appContext, adStat.getName(), url, 0, 0)) exist = false;
	        		}
	        	}
        	}
        	if(!exist) {
        		FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.scence.diy.replace"));
        	}
        }
    }
    
    public static final void voteDiyScene(Context context, String shareCode) {
		if (context == null)
			return;
		SharedPreferences sp = context.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);
		// Same guard as voteScene, but uses the DIY-scene preference key.
		if (sp.getBoolean("key_pref_all_diy_scene_votes_by_user", false))
			return;
		new DiySceneVoteListTask(context, shareCode).executeOnExecutor(executor, new Void[0]);
	}
    
	public static final void fetchDiySceneByDesigner(Context context, String shareCode, TaskListener taskListener) {
		new SceneBriefTask(context, taskListener, shareCode).executeOnExecutor(executor, new Void[0]);
	}
	
	/**
	 * Same logic as refreshSceneComments, with the timestamp keyed by share code instead of scene
	 * id.
	 */
	public static final boolean refreshDiySceneComments(Context context, String shareCode) {
		if (context == null)
			return false;
		SharedPreferences sp = context.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);
		long timeForSceneComment = sp.getLong("key_pref_diy_scene_comment_updated_" + shareCode, 0L);
		cacheHit = false;
		if (0L == timeForSceneComment || 12 < (int)(Math.abs(System.currentTimeMillis() - timeForSceneComment) / 1000L / 60L / 60L))
			HttpSender.getShareSceneComments(new DiySceneCommentCacheCallback(shareCode), DiySceneCommentListResult.class, shareCode, 1, 10);
		else
			cacheHit = true;
		return cacheHit;
	}
}
