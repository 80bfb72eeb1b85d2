/*
 * Gathers offer tasks from three sources (YOUMI, DIANJOY, DOW) into one list of ZhuanTaskObject.
 * loadTasks and loadExecutableTasks each fetch the YOUMI list, then the DIANJOY list, then the DOW
 * list. Each list is turned into tasks by its parse method. Tasks that share a package name are
 * then dropped, and the rest are sorted by points, highest first. The parse methods and the
 * fetches read the static context, which getInstance sets, so getInstance must run before any
 * load. Both load methods are synchronized on the single instance and rebuild their list on every
 * call.
 */
package com.daldarix.upsdk.tasks;

import android.content.Context;

import com.daldarix.upsdk.entity.DianjoyObject;
import com.daldarix.upsdk.entity.DowTaskObject;
import com.daldarix.upsdk.rice.os.df.AppExtraTaskObject;
import com.daldarix.upsdk.rice.os.df.AppExtraTaskObjectList;
import com.daldarix.upsdk.rice.os.df.AppSummaryObject;
import com.daldarix.upsdk.rice.os.df.AppSummaryObjectList;
import com.daldarix.upsdk.rice.os.df.DiyOfferWallManager;
import com.daldarix.upsdk.rice.os.df.ErrorCodeException;
import com.daldarix.upsdk.rice.os.df.NetworkException;
import com.daldarix.upsdk.utils.UpsLogger;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 说明：
 *     任务加载类：将3个Sdk的任务封装到ArrayList
 */
public class ZhuanTaskLoadManager {
	private static ZhuanTaskLoadManager instance = null;
	private ArrayList<ZhuanTaskObject> allTasks; // 全部任务
	private ArrayList<ZhuanTaskObject> executableTasks; // 可执行任务
	/**
	 * Static and overwritten on every getInstance call, so the most recent context is the one all
	 * later loads use.
	 */
	private static Context appContext;

	private ZhuanTaskLoadManager() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized ZhuanTaskLoadManager getInstance(Context context) {
		appContext = context;
		if (instance == null) {
			instance = new ZhuanTaskLoadManager();
		}
		return instance;
	}

	// 过滤重复的包名任务
	private ArrayList<ZhuanTaskObject> removeDuplicates(
			ArrayList<ZhuanTaskObject> tasks) {
		// Tasks with equal package names compare as 0, so addAll keeps the first one added and
		// discards the rest. Because loads add YOUMI, then DIANJOY, then DOW, the earlier source
		// wins a clash. A null package name makes compareTo throw NullPointerException. The set
		// comes out in package-name order.
		Set<ZhuanTaskObject> uniqueTasks = new TreeSet<ZhuanTaskObject>(
				new Comparator<Object>() {
					@Override
					public int compare(Object a, Object b) {
						ZhuanTaskObject objectA = (ZhuanTaskObject) a;
						ZhuanTaskObject objectB = (ZhuanTaskObject) b;
						return objectA.getPackName().compareTo(
								objectB.getPackName());
					}
				});
		uniqueTasks.addAll(tasks);
		return new ArrayList<ZhuanTaskObject>(uniqueTasks);
	}

	/**
	 * Every key read here must be present, since toString on a missing value throws
	 * NullPointerException, which is not caught. Points and step numbers are scaled by the cached
	 * rate: point "20" with rate 1.5 gives points 30.0.
	 */
	private static ArrayList<ZhuanTaskObject> parseDowTasks(
			List<Map<String, Object>> dowList) {
		ArrayList<ZhuanTaskObject> tasks = new ArrayList<ZhuanTaskObject>();
		int size = dowList.size();
		if (size != 0) {
			// Read once per list, not once per entry. A cached value that is not a number throws
			// NumberFormatException.
			double rate = Double.valueOf(Proxy_Common_CacheManager.getString(
					appContext, "ups_wallratio_domob", "1.0"));
			for (int i = 0; i < size; i++) {
				Map<String, Object> map = dowList.get(i);
				ZhuanTaskObject task = new ZhuanTaskObject();
				task.setType(ZhuanTaskObject.TASK_TYPE.DOW);
				DowTaskObject dow = new DowTaskObject();
				dow.setTaskId(Integer.valueOf(map.get("id").toString()));
				task.setDowObject(dow);
				task.setIconUrl(map.get("logo").toString());
				task.setBriefDesc(map.get("brife_desc").toString());
				task.setPackName(map.get("pack_name").toString());
				task.setDescription(map.get("description").toString());
				task.setName(map.get("name").toString());
				task.setSize(map.get("size").toString());
				task.setSetupTips(map.get("setup_tips").toString());
				task.setThumbnail(map.get("thumbnail").toString());
				task.setPoints(Double.valueOf(map.get("point").toString())
						* rate);
				// task_index picks which step in "tasks" supplies amount and taskDesc. With steps
				// numbered 5 and 10, index 1 and rate 1.0, amount is 10.0. If the index is out of
				// range, amount stays 0.0 and taskDesc stays null.
				int index = Integer.valueOf(map.get("task_index").toString());
				boolean executable = Boolean.valueOf(map.get("executable")
						.toString());
				// If the "tasks" JSON is malformed, the failure is logged and the whole entry is
				// skipped, even when it is executable.
				try {
					JSONArray extend = new JSONArray(map.get("tasks")
							.toString());
					int extendSize = extend.length();
					ArrayList<ZhuanTaskExtend> extendList = new ArrayList<ZhuanTaskExtend>();
					for (int j = 0; j < extendSize; j++) {
						JSONObject json = extend.optJSONObject(j);
						ZhuanTaskExtend zhuanTaskExtend = new ZhuanTaskExtend();
						// Each extend gets only a name; the scaled step value is used only for the
						// indexed step.
						zhuanTaskExtend.setName(json.optString("desc"));
						double pointExtend = json.optDouble("number") * rate;
						if (index == j) {
							task.setAmount(pointExtend);
							task.setTaskDesc(json.optString("desc"));
						}
						extendList.add(zhuanTaskExtend);
					}
					task.setExtends(extendList);
					// Both the normal and the extend DOW lists are filtered to entries flagged
					// executable.
					if (executable) {
						tasks.add(task);
					}
				} catch (JSONException e) {
					UpsLogger.log("test_dow", e.toString());
				}
			}
		}
		return tasks;
	}

	/**
	 * A null list yields an empty result.
	 */
	private static ArrayList<ZhuanTaskObject> parseYoumiTasks(
			boolean executable, AppSummaryObjectList youmiList) {
		ArrayList<ZhuanTaskObject> tasks = new ArrayList<ZhuanTaskObject>();
		// Values here are in hundredths. For example, getFileSize() of 150 plus steps of 50 and 100 gives
		// points 3.0 and a starting amount of 1.5.
		int size = youmiList == null ? 0 : youmiList.size();
		if (size != 0) {
			for (int i = 0; i < size; i++) {
				ArrayList<ZhuanTaskExtend> extendList = new ArrayList<ZhuanTaskExtend>();
				ZhuanTaskObject task = new ZhuanTaskObject();
				AppSummaryObject object = youmiList.getItem(i);
				task.setType(ZhuanTaskObject.TASK_TYPE.YOUMI);
				task.setYoumiObject(object);
				task.setIconUrl(object.getSummary());
				task.setBriefDesc(object.getCategory());
				task.setPackName(object.getPackageName());
				task.setName(object.getIconUrl());
				task.setSize(object.getDeveloper());
				task.setSetupTips(object.getDetail());
				task.setThumbnail(object.getSummary());
				// points starts from the base value and gains every step's count, so it is the
				// total of the base and all steps.
				int points = object.getFileSize();

				task.setAmount((double) (object.getFileSize()) / 100);
				task.setTaskDesc(object.getDetail());

				boolean success = false;
				AppExtraTaskObjectList taskList = object.getTaskList();
				// A null task list counts as no steps, so success stays false, and with executable
				// true the task is dropped.
				int extendSize = taskList == null ? 0 : taskList.size();
				for (int j = 0; j < extendSize; j++) {
					AppExtraTaskObject extendObject = taskList.getItem(j);
					ZhuanTaskExtend zhuanTaskExtend = new ZhuanTaskExtend();
					zhuanTaskExtend.setName(extendObject.getTitle());
					zhuanTaskExtend
							.setAmount((double) (extendObject.getCount()) / 100);
					points += extendObject.getCount();
					extendList.add(zhuanTaskExtend);
					// When several steps have getType() equal to 1, the last of them sets amount and
					// taskDesc.
					if (extendObject.getType() == 1) {
						success = true;
						task.setAmount((double) (extendObject.getCount()) / 100);
						task.setTaskDesc(extendObject.getTitle());
					}
				}
				task.setPoints((double) points / 100);
				task.setExtends(extendList);
				// With executable true, a task is kept only if some step had getType() equal to 1. With
				// executable false, it is kept only if computeStyle() returns 1.
				if ((executable || object.computeStyle() == 1)) {
					if (executable) {
						if(success){
							tasks.add(task);
						}
					}else{
						tasks.add(task);
					}
				}
			}
		}
		return tasks;
	}

	/**
	 * With executable true, each task carries a DianjoyObject built from task_id and task_type.
	 * Description, thumbnail, setup tips, extends and points are left unset, so points stays 0.0.
	 * With executable false, those fields are filled instead. Every entry is added in both modes.
	 * A null list throws NullPointerException at size().
	 */
	private static ArrayList<ZhuanTaskObject> parseDianjoyTasks(
			boolean executable, List<HashMap<String, Object>> dianjoyList) {
		ArrayList<ZhuanTaskObject> tasks = new ArrayList<ZhuanTaskObject>();
		int size = dianjoyList.size();
		// An empty list returns an empty result.
		if (dianjoyList.size() == 0 || dianjoyList.isEmpty()) {
		} else {
			for (int i = 0; i < size; i++) {
				HashMap<String, Object> map = dianjoyList.get(i);
				ZhuanTaskObject task = new ZhuanTaskObject();
				task.setType(ZhuanTaskObject.TASK_TYPE.DIANJOY);
				if (executable) {
					DianjoyObject dianjoyObject = new DianjoyObject();
					dianjoyObject.setText(map.get("task_id").toString());
					dianjoyObject.setCount(Integer.valueOf(map
							.get("task_type").toString()));
					task.setDianjoyObject(dianjoyObject);
				}
				task.setIconUrl(map.get("icon").toString());
				task.setBriefDesc(map.get("text").toString());
				task.setPackName(map.get("pack_name").toString());
				task.setName(map.get("name").toString());
				task.setSize(map.get("size").toString());
				// In non-executable mode, points is number plus every step's step_rmb, in
				// hundredths. For example, number 100 with steps 50 and 150 gives amount 1.0 and
				// points 3.0.
				int points = Integer.valueOf(map.get("number").toString());

				task.setAmount((double) (Integer.valueOf(map.get("number")
						.toString())) / 100);
				task.setTaskDesc(map.get("text").toString());
				if (!executable) {
					task.setDescription(map.get("description").toString());
					task.setThumbnail(map.get("thumbnail").toString());
					task.setSetupTips(map.get("setup_tips").toString());
					// Overrides the taskDesc taken from "text" a few steps earlier.
					task.setTaskDesc(map.get("setup_tips").toString());
					try {
						JSONArray extend = new JSONArray(map.get("tasks").toString());
						int extendSize = extend.length();
						ArrayList<ZhuanTaskExtend> extendList = new ArrayList<ZhuanTaskExtend>();
						for (int j = 0; j < extendSize; j++) {
							JSONObject json = extend.optJSONObject(j);
							ZhuanTaskExtend zhuanTaskExtend = new ZhuanTaskExtend();
							zhuanTaskExtend.setName(json.optString("name"));
							zhuanTaskExtend
									.setAmount((double) (json.optInt("step_rmb")) / 100);
							points += json.optInt("step_rmb");
							extendList.add(zhuanTaskExtend);
						}
						task.setExtends(extendList);
					} catch (JSONException e) {
						UpsLogger.log("test_dianjoy", e.toString());
					}
					task.setPoints((double) (points) / 100);
				}
				tasks.add(task);
			}
		}
		return tasks;
	}

	/**
	 * 加载Sdk的所有赚金币任务。
	 */
	public final synchronized ArrayList<ZhuanTaskObject> loadTasks() throws ErrorCodeException, NetworkException {
		if (allTasks == null) {
			allTasks = new ArrayList<ZhuanTaskObject>();
		} else {
			allTasks.clear();
		}
		// youmi
		DiyOfferWallManager.getInstance(appContext);
		// The page size is set before the offers are loaded so that this load uses 100.
		DiyOfferWallManager.setPageSize(100);
		DiyOfferWallManager.getInstance(appContext);
		// An exception from this load propagates before DIANJOY and DOW are fetched, leaving
		// allTasks cleared.
		AppSummaryObjectList youmiList = DiyOfferWallManager.loadOffers(
				1, false);
		// Parsed with executable false, so a YOUMI offer is kept only when computeStyle() returns
		// 1.
		allTasks.addAll(parseYoumiTasks(false, youmiList));

		// dianjoy
		List<HashMap<String, Object>> dianList = DianjoyOfferWall.getInstance(
				appContext).fetchTaskList();
		allTasks.addAll(parseDianjoyTasks(false, dianList));

		// dow
		List<Map<String, Object>> dowList = DowOfferWall.getInstance(
				appContext).fetchNormalList();
		allTasks.addAll(parseDowTasks(dowList));

		// 去除重复大小排序
		allTasks = this.removeDuplicates(allTasks);
		Collections.sort(allTasks);
		return allTasks;
	}

	
	/**
	 * 加载Sdk所有可执行的任务，存入ZhuanTaskObject组中返回
	 * @return ArrayList<ZhuanTaskObject>
	 */
	public final synchronized ArrayList<ZhuanTaskObject> loadExecutableTasks() throws ErrorCodeException, NetworkException {
		// Works like loadTasks but uses loadOffers(101, false) and the extend lists, with
		// executable true. Only YOUMI offers with a step of type 1 and DOW entries flagged
		// executable survive. Every DIANJOY entry is kept and carries a DianjoyObject.
		if (executableTasks == null) {
			executableTasks = new ArrayList<ZhuanTaskObject>();
		} else {
			executableTasks.clear();
		}
		DiyOfferWallManager.getInstance(appContext);
		DiyOfferWallManager.setPageSize(100);
		DiyOfferWallManager.getInstance(appContext);
		AppSummaryObjectList youmiList = DiyOfferWallManager
				.loadOffers(101, false);
		executableTasks.addAll(parseYoumiTasks(true, youmiList));

		List<HashMap<String, Object>> dianList = DianjoyOfferWall.getInstance(
				appContext).fetchExtendList();
		executableTasks.addAll(parseDianjoyTasks(true, dianList));

		List<Map<String, Object>> dowList = DowOfferWall.getInstance(
				appContext).fetchExtendList();
		executableTasks.addAll(parseDowTasks(dowList));

		// The result is replaced by a new list, so the list cleared above is not the one returned.
		executableTasks = this.removeDuplicates(executableTasks);
		Collections.sort(executableTasks);

		return executableTasks;
	}

}
