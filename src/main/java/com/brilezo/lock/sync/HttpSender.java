/*
 * Static helpers that call the app's HTTP endpoints and, for most calls, hand a parsed result to a
 * ResultCallback. Nearly every public method follows the same steps: it checks isNetworkAvailable,
 * fills a map of string parameters, logs the URL when AppFeatures.debugLog is on, sends the map
 * through request, logs the body, and passes the body to parseResponseByFlag or handleResponse.
 * handleResponse deserializes the JSON into the caller's resultType with Gson. It casts the result
 * to one of four BaseResult families chosen by a type byte and calls onSuccess, onFailure or
 * onException on the calling thread. When the up-front network check fails, no request is made and
 * the callback is not called. requestSceneResUpdate returns the raw body instead, and
 * syncSceneList writes the scenes it receives into a content provider.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brilezo.lock.prefs.SceneSyncPrefs;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.net.NetworkUtils;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.locker.api.dtd.BaseResult;
import com.telmerex.locker.api.dtd.SceneBriefListResult;
import com.telmerex.locker.api.dtd.SceneV2Data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state and every member is static. Each public method returns only after the
 * HTTP call has produced its body and any callback has run, so callers must invoke these methods
 * from a thread that may block.
 */
public final class HttpSender {

	/**
	 * Prefix for most endpoints; methods append a relative path such as locker/api/v2/scene/list.
	 * The share, store, weather and feed methods use their own absolute URLs, so changing this
	 * value does not move them.
	 */
	private static final String BASE_URL = "https://lock.vendor.example/";

	/**
	 * Log tag passed to every FileLogger.info and FileLogger.debug call in this class.
	 */
	private static final String TAG = "FL.HttpSender";

	/**
	 * Returns the resource update response as raw text, unparsed. There are three outcomes: null
	 * when isNetworkAvailable is false, because response keeps its initial value; whatever request
	 * returns on a completed call; and an empty string when anything inside the try throws. A
	 * caller can therefore tell a skipped call from a failed one.
	 */
	public static <T> String requestSceneResUpdate(long code, long iv, long mv,
			long av, long sv, long kernelCode, int resolution) {
		String response = null;
		try {
			// All parameters are converted with String.valueOf, so each long goes out as its
			// decimal text, for example 1024 as "1024".
			if (isNetworkAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("code", String.valueOf(code));
				params.put("iv", String.valueOf(iv));
				params.put("mv", String.valueOf(mv));
				params.put("av", String.valueOf(av));
				params.put("sv", String.valueOf(sv));
				params.put("kernelCode", String.valueOf(kernelCode));
				// resolution is optional. Only a positive value adds the key, so 0 or a negative
				// number leaves resolution out of the request entirely.
				if (resolution > 0) {
					params.put("resolution", String.valueOf(resolution));
					if (AppFeatures.debugLog) {
						FileLogger.info(
								TAG,
								"请求更新场景的资源包列表 url = "
										+ HttpSender.BASE_URL
										+ "locker/api/scene/update_res?code="
										+ code
										+ "&iv="
										+ iv
										+ "&mv="
										+ mv
										+ "&av="
										+ av
										+ "&sv="
										+ sv
										+ "&kernelCode="
										+ kernelCode);
					}
				} else {
					if (AppFeatures.debugLog) {
						FileLogger.info(TAG,
								"请求更新场景的资源包列表 url = "
										+ HttpSender.BASE_URL
										+ "locker/api/scene/update_res?code="
										+ code + "&iv=" + iv + "&mv=" + mv
										+ "&av=" + av + "&sv=" + sv
										+ "&kernelCode=" + kernelCode
										+ "&resolution=" + resolution);
					}
				}
				// Any exception from this call or from the logging below reaches the catch block,
				// which replaces the result with an empty string.
				response = request(HttpSender.BASE_URL
						+ "locker/api/scene/update_res", params);

				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "请求更新场景的资源包列表结果长度 = "
							+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "请求更新场景的资源包列表结果内容 = " + response);
				}
			}

		} catch (Exception e) {
			// The trace is printed and the error is otherwise swallowed; the empty-string return
			// is the only sign of failure a caller gets.
			e.printStackTrace();
			response = "";
		}
		return response;
	}

	/**
	 * Sends serverUrl with params through AppUtils.httpRequest, using the application context and
	 * 30000 for both timeout arguments, and returns only the body field. Parameterless methods
	 * call the four-argument httpRequest overload directly with the same timeouts, and
	 * getHostAddress passes a null map here. Callers feed the body to handleResponse, which
	 * reports a null or empty body through onException.
	 */
	private static String request(String serverUrl, Map<String, String> params) {
		return AppUtils.httpRequest(FLockerApp.appContext, serverUrl, params,
				30000, 30000).body;
	}

	/**
	 * Fire-and-forget counter update. The body is only logged and never parsed, and failures are
	 * printed and swallowed, so callers get no signal about whether the report reached the server.
	 */
	public static <T> void reportSceneDownload(int code, int type) {
		try {
			if (isNetworkAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("code", String.valueOf(code));
				params.put("type", String.valueOf(type));
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "更新场景下载次数 url = " + HttpSender.BASE_URL
							+ "locker/api/scene/update_download?code=" + code
							+ "&type=" + type);
				}
				// Return value used only for the debug log; with logging off, the response is
				// discarded.
				String response = request(HttpSender.BASE_URL
						+ "locker/api/scene/update_download", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "更新场景下载次数结果长度 = "
							+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "更新场景下载次数结果内容 = " + response);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one page of widgets for a category. code is put in the map as given, while kernel,
	 * pageNum and pageSize are converted with String.valueOf. The catch only prints, so if the
	 * request throws the callback hears nothing.
	 */
	public static <T> void listDiyWidgets(ResultCallback resultCallback,
			int pageNum, int pageSize, String code, int kernel,
			Class<T> resultType) {
		try {
			if (isNetworkAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("code", code);
				params.put("kernel", String.valueOf(kernel));
				params.put("pageNum", String.valueOf(pageNum));
				params.put("pageSize", String.valueOf(pageSize));
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "getDiyEleListByCategory  url = "
							+ HttpSender.BASE_URL
							+ "locker/api/v2/widget/listByCategory?pageNum="
							+ pageNum + "&pageSize=" + pageSize + "&code="
							+ code + "&kernel=" + kernel);
				}
				String response = request(HttpSender.BASE_URL
						+ "locker/api/v2/widget/listByCategory", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"getDiyEleListByCategory = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "getDiyEleListByCategory = " + response);
				}
				// flag true selects the locker-API BaseResult family, so resultType must extend
				// that class or handleResponse reports a ClassCastException through onException.
				parseResponseByFlag(resultCallback, response, resultType, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 获取广告接口 */
	public static <T> void getBanner(ResultCallback resultCallback,
			int position, Class<T> resultType) {
		// Only position comes from the caller; productType and vendorCode are constant strings. If
		// the request throws, the catch prints the trace and the callback is not told.
		try {
			if (isNetworkAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("productType", "1");
				params.put("vendorCode", "15");
				params.put("position", String.valueOf(position));
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"获取广告 url = "
									+ HttpSender.BASE_URL
									+ "locker/api/banner/get_new?productCode=1&vendorCode=15&position="
									+ position);
				}
				String response = request(HttpSender.BASE_URL
						+ "locker/api/banner/get_new", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "获取广告结果长度 = "
							+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "获取广告结果内容 = " + response);
				}
				parseResponseByFlag(resultCallback, response, resultType, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 获取系统消息接口 */
	public static <T> void getSystemMessages(ResultCallback callback,
			long sinceId, Class<T> resultType) {
		// Arguments come in the order callback, sinceId, resultType, unlike the many methods here
		// that take resultType second. sinceId is sent as decimal text next to the same constant
		// productType and vendorCode used by getBanner. A failed request is printed only.
		try {
			if (isNetworkAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("sinceId", String.valueOf(sinceId));
				params.put("productType", "1");
				params.put("vendorCode", "15");
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "系统消息 url = " + HttpSender.BASE_URL
							+ "locker/api/v2/message/get_new?sinceId="
							+ sinceId + "&productType=1&vendorCode=15");
				}
				String response = request(HttpSender.BASE_URL
						+ "locker/api/v2/message/get_new", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"系统消息 结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "系统消息结果内容 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Has no query parameters, so it calls the four-argument AppUtils.httpRequest overload instead
	 * of request, with the same 30000 timeout arguments. Only the body is logged, not its length.
	 * Exceptions are printed without informing the callback.
	 */
	public static <T> void getDiyCategories(ResultCallback resultCallback,
			Class<T> resultType) {
		try {
			if (isNetworkAvailable()) {
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "getDiyCategorys  url = "
							+ HttpSender.BASE_URL
							+ "locker/api/v2/widget/category");
				}

				// The .body field is read directly from the call result, as in request.
				String response = AppUtils.httpRequest(FLockerApp.appContext, HttpSender.BASE_URL
						+ "locker/api/v2/widget/category",
						30000,
						30000).body;
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "getDiyCategorys = " + response);
				}

				parseResponseByFlag(resultCallback, response, resultType, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 获取场景详细信息 */
	public static <T> void getSceneDetail(ResultCallback callback,
			Class<T> resultType, int sceneCode) {
		try {
			if (isNetworkAvailable()) {
				// rh is two thirds of the screen width, truncated to int. A 1080-pixel width gives
				// 1080 * 0.6666667 ≈ 720.00004, sent as 720; a 720-pixel width gives 480. The same
				// formula is used by the other scene list methods and by syncSceneList.
				int rh = (int) (PackageUtils
						.getScreenWidth(FLockerApp.appContext) * 0.6666667F);
				Map<String, String> params = new HashMap<String, String>();
				params.put("sceneCode", String.valueOf(sceneCode));
				// kernelCode is a constant string shared with several other scene queries.
				// resolution goes out as rh + "", the same decimal text that String.valueOf
				// produces.
				params.put("kernelCode", "14");
				params.put("resolution", rh + "");
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "获取场景详细信息 url ="
							+ HttpSender.BASE_URL
							+ "locker/api/v2/scene/show?sceneCode=" + sceneCode
							+ "&kernelCode=14&resolution=" + rh);
				}
				String response = request(HttpSender.BASE_URL
						+ "locker/api/v2/scene/show", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "获取场景详细信息结果长度 = "
							+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "获取场景详细信息结果内容 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// This catch calls onException without a null check, so callback must be non-null for
			// the error path. On the normal path, handleResponse just returns for a null callback.
			callback.onException(e);
		}
	}

	/** 获取精灵物语 */
	public static <T> void getSpiritGreetings(ResultCallback callback,
			Class<T> resultType, int offset, int type) {
		// Requests a batch of greetings of one type, starting at the caller's offset.
		try {
			if (isNetworkAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", String.valueOf(type));
				// limit is fixed at 20, so callers step through results by changing offset; offset
				// is passed through unchanged.
				params.put("limit", "20");
				params.put("offset", String.valueOf(offset));
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "获取精灵物语 url = " + HttpSender.BASE_URL
							+ "locker/api/greetings/getGreetings?type=" + type
							+ "&limit=20&offset=" + offset);
				}
				String response = request(HttpSender.BASE_URL
						+ "locker/api/greetings/getGreetings", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"获取精灵物语结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "获取精灵物语结果内容 = " + response);
				}

				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Again called without a null check; callback must be non-null here.
			callback.onException(e);
		}
	}

	/** 获取场景评论接口 */
	public static <T> void getSceneComments(ResultCallback callback,
			Class<T> resultType, int sceneCode, int pageNum, int pageSize) {
		// Pages comments by sceneCode, with pageNum and pageSize passed as given. Unlike
		// getSceneDetail, the catch checks callback for null before reporting.
		try {
			if (isNetworkAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("sceneCode", String.valueOf(sceneCode));
				params.put("pageNum", String.valueOf(pageNum));
				params.put("pageSize", String.valueOf(pageSize));
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "获取场景评论 url =" + HttpSender.BASE_URL
							+ "locker/api/v2/sceneComment/listBySceneCode?"
							+ "sceneCode=" + sceneCode + "&pageNum=" + pageNum
							+ "&pageSize=" + pageSize);
				}
				String response = request(HttpSender.BASE_URL
						+ "locker/api/v2/sceneComment/listBySceneCode", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"获取场景评论结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "获取场景评论结果内容 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}
	}

	/** 获取分享场景列表 */
	public static <T> void getShareSceneList(ResultCallback callback,
			Class<T> resultType, int sort, int filter, long pageNum,
			long pageSize) {
		// Goes to a separate share host by absolute URL and, unlike the BASE_URL methods, writes
		// no debug log. The body is parsed with the share-API BaseResult family (TYPE_SHARE).
		try {
			if (isNetworkAvailable()) {
				// Same two-thirds screen width as getSceneDetail, but sent under the key rh rather
				// than resolution.
				int rh = (int) (PackageUtils
						.getScreenWidth(FLockerApp.appContext) * 0.6666667F);
				Map<String, String> params = new HashMap<String, String>();
				params.put("sort", String.valueOf(sort));
				params.put("filter", String.valueOf(filter));
				params.put("pageNum", String.valueOf(pageNum));
				params.put("pageSize", String.valueOf(pageSize));
				params.put("rh", String.valueOf(rh));

				// Absolute URL, so BASE_URL does not affect this call.
				String response = request("http://diy.vendor.example/share/getSceneList", params);
				handleResponse(callback, response, resultType, TYPE_SHARE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}
	}

	/**
	 * Sends a vote for sceneCode on behalf of userId. vote goes out as decimal text and its
	 * meaning is left to the server. userId is stored unchanged, so a null userId becomes a null
	 * value in the HashMap.
	 */
	public static <T> void voteScene(ResultCallback callback,
			Class<T> resultType, int sceneCode, String userId, int vote) {
		try {
			if (isNetworkAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("sceneCode", String.valueOf(sceneCode));
				params.put("userId", userId);
				params.put("vote", String.valueOf(vote));
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "场景点赞 url =" + HttpSender.BASE_URL
							+ "locker/api/v2/sceneVote/operate?" + "sceneCode="
							+ sceneCode + "&userId=" + userId + "&vote=" + vote);
				}
				String response = request(HttpSender.BASE_URL
						+ "locker/api/v2/sceneVote/operate", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"场景点赞结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "场景点赞结果内容 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}
	}

	/**
	 * Posts a comment for sceneCode. commentDetail and commenter go into the map without trimming
	 * or length checks, and the debug log writes them in plain text.
	 */
	public static <T> void submitSceneComment(ResultCallback callback,
			Class<T> resultType, int sceneCode, String userId,
			String commenter, String commentDetail) {
		try {
			if (isNetworkAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("sceneCode", String.valueOf(sceneCode));
				params.put("userId", userId);
				// Map insertion order does not matter for a HashMap; the keys are sent in whatever
				// order its iteration yields.
				params.put("commentDetail", commentDetail);
				params.put("commenter", commenter);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "提交场景评论 url =" + HttpSender.BASE_URL
							+ "locker/api/v2/sceneComment/save?" + "sceneCode="
							+ sceneCode + "&userId=" + userId
							+ "&commentDetail=" + commentDetail + "&commenter="
							+ commenter);
				}
				String response = request(HttpSender.BASE_URL
						+ "locker/api/v2/sceneComment/save", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"提交场景评论结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "提交场景评论结果内容 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}
	}

	/** 获取某专题下的场景列表 */
	public static <T> void getSubjectScenes(ResultCallback callback,
			Class<T> resultType, long subjectId) {
		// Lists the scenes of one subject. The debug line is written before the map is built, but
		// both use the same rh, vendorCode and kernelCode values.
		try {
			if (isNetworkAvailable()) {
				// Two-thirds screen width, computed as in getSceneDetail.
				int rh = (int) (PackageUtils
						.getScreenWidth(FLockerApp.appContext) * 0.6666667F);
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"获取某专题下的场景列表 url =" + HttpSender.BASE_URL
									+ "locker/api/v2/subject/scene/list?"
									+ "subjectId=" + subjectId + "&"
									+ "vendorCode=15" + "&kernelCode=14"
									+ "&resolution=" + rh);
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("vendorCode", "15");
				params.put("subjectId", String.valueOf(subjectId));
				params.put("kernelCode", "14");
				params.put("resolution", String.valueOf(rh));
				String response = request(HttpSender.BASE_URL
						+ "locker/api/v2/subject/scene/list", params);

				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"获取某专题下的场景列表结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "获取某专题下的场景列表结果内容 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}
	}

	/** 通过设计师获取场景列表 */
	public static <T> void getDesignerScenes(ResultCallback callback,
			Class<T> resultType, long designerCode, int pageNum, int pageSize) {
		// Pages scenes by designer. designerCode is a long here, while getSortedSceneCodes takes
		// the designer code as a String.
		try {
			if (isNetworkAvailable()) {
				int rh = (int) (PackageUtils
						.getScreenWidth(FLockerApp.appContext) * 0.6666667F);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"获取设计师场景 url =" + HttpSender.BASE_URL
									+ "locker/api/v2/scene/listByDesigner?"
									+ "designerCode=" + designerCode+"&vendorCode=15"
									+ "&kernelCode=14"+"&resolution="+rh
									+"&pageNum="+pageNum+"&pageSize="+pageSize);
				}
				Map<String, String> params = new HashMap<String, String>();
				// Six keys in total; vendorCode and kernelCode are constants, and the other four
				// come from the caller or from rh.
				params.put("designerCode", String.valueOf(designerCode));
				params.put("vendorCode", "15");
				params.put("kernelCode", "14");
				params.put("resolution", String.valueOf(rh));
				params.put("pageNum", String.valueOf(pageNum));
				params.put("pageSize", String.valueOf(pageSize));
				String response = request(HttpSender.BASE_URL
						+ "locker/api/v2/scene/listByDesigner", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"获取设计师场景列表2结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "获取设计师场景列表2结果内容 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}

	}
	
	/** 获得内核全部场景接口 */
	public static <T> void getAllKernelScenes(ResultCallback callback,
			Class<T> resultType, long pageNum, long pageSize) {
		// Pages through every scene for the constant vendorCode and kernelCode. pageNum and
		// pageSize are longs sent as decimal text; pageNum 2 with pageSize 30 sends "2" and "30".
		try {
			if (isNetworkAvailable()) {
				int rh = (int) (PackageUtils
						.getScreenWidth(FLockerApp.appContext) * 0.6666667F);
				Map<String, String> params = new HashMap<String, String>();
				params.put("vendorCode", "15");
				params.put("kernelCode", "14");
				// Page values are passed through unvalidated; zero or negative numbers go to the
				// server as they are.
				params.put("pageNum", String.valueOf(pageNum));
				params.put("pageSize", String.valueOf(pageSize));
				params.put("resolution", String.valueOf(rh));
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"获得内核全部场景 url =" + HttpSender.BASE_URL
									+ "locker/api/v2/scene/list?"
									+ "vendorCode=15&kernelCode=14" + "&pageNum="
									+ pageNum + "&pageSize=" + pageSize + "&resolution="
									+ String.valueOf(rh));
				}

				String response = request(HttpSender.BASE_URL
						+ "locker/api/v2/scene/list", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"获得内核全部场景结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "获得内核全部场景结果内容 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}

	}

	/** 获取某类型下场景列表 */
	public static <T> void getScenesByLabel(ResultCallback callback,
			Class<T> resultType, long labelCode, long pageNum, long pageSize) {
		// Same request shape as getAllKernelScenes with labelCode added, which narrows the list to
		// one label.
		try {
			if (isNetworkAvailable()) {
				int rh = (int) (PackageUtils
						.getScreenWidth(FLockerApp.appContext) * 0.6666667F);
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"获取某类型下的场景列表 url =" + HttpSender.BASE_URL
									+ "locker/api/v2/scene/by_label?"
									+ "labelCode=" + labelCode+"&kernelCode=14"
									+ "&pageNum=" +pageNum + "&pageSize=" + pageSize
									+ "&" + "vendorCode=15" 
									+ "&resolution=" + rh);
				}
				Map<String, String> params = new HashMap<String, String>();
				// labelCode is a long converted with String.valueOf, like the paging values.
				params.put("labelCode", String.valueOf(labelCode));
				params.put("vendorCode", "15");
				params.put("kernelCode", "14");
				params.put("pageNum", String.valueOf(pageNum));
				params.put("pageSize", String.valueOf(pageSize));
				params.put("resolution", String.valueOf(rh));
				String response = request(HttpSender.BASE_URL
						+ "locker/api/v2/scene/by_label", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"获取某类型下的场景列表结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "获取某类型下的场景列表结果内容 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}

	}
	/**获取实时天气接口*/
	public static <T> void getLiveWeather(ResultCallback callback,
			Class<T> resultType, String woeId) {
		// Uses an absolute weather URL and passes flag false, so the body is cast to the weather
		// module's BaseResult (TYPE_ONE) rather than the locker-API one. resultType must extend
		// that class.
		try {
			if (isNetworkAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("woeId", woeId);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "请求实时天气 url = " + "http://weather.vendor.example/weather/v2/weatherlive?woeId="+woeId);
				}
				String response = request("http://weather.vendor.example/weather/v2/weatherlive", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "请求实时天气结果长度 = "
							+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "请求实时天气结果内容 = " + response);
				}
				// false is the only thing that routes this call to the weather result family.
				parseResponseByFlag(callback, response, resultType,false);
			}
		} catch (Exception e) {
			// Unlike most methods here, the catch also writes the exception to FileLogger.error
			// when debug logging is on, before printing it.
			if (AppFeatures.debugLog) {
				FileLogger.error(e);
			}
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}
	}
	/**获取桌面logo接口*/
	public static <T> void getLauncherLogo(ResultCallback callback,
			Class<T> resultType, String id,int resolution) {
		// id and resolution both come from the caller rather than from the screen width;
		// vendorCode is the constant used elsewhere.
		try {
			if (isNetworkAvailable()) {
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"向服务器请求logo变化 url =" + HttpSender.BASE_URL
									+ "locker/api/base/launcher/"+"get_new?id="+id+"&resolution="+resolution);
				}
				Map<String, String> params = new HashMap<String, String>();
				// id is put in unchanged, while resolution is converted from int to decimal text.
				params.put("id", id);
				params.put("resolution", String.valueOf(resolution));
				params.put("vendorCode", "15");
				
				String response = request(HttpSender.BASE_URL
						+ "locker/api/base/launcher/get_new", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"向服务器请求logo变化结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "向服务器请求logo变化结果内容 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}

	}
	

	/** 获取某分享场景的评论列表 */
	public static <T> void getShareSceneComments(ResultCallback callback,
			Class<T> resultType, String shareCode, int pageNum, int pageSize) {
		// Share-host counterpart of getSceneComments, keyed by shareCode and written without debug
		// logging.
		try {
			if (isNetworkAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				// shareCode is a String, so String.valueOf resolves to the Object overload and
				// turns null into the text "null" instead of a null value.
				params.put("shareCode", String.valueOf(shareCode));
				params.put("pageNum", String.valueOf(pageNum));
				params.put("pageSize", String.valueOf(pageSize));

				String response = request("http://diy.vendor.example/api/scene/comment/listByShareCode", params);
				handleResponse(callback, response, resultType, TYPE_SHARE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}
	}

	/**
	 * 根据keys删除资源文件
	 */
	public static <T> void deleteStoreFiles(ResultCallback callback, Class<T> resultType,
			String userId, String keys) {
		// Skips the up-front isNetworkAvailable check, so the request is always sent.
		// handleResponse still checks the network itself and returns without calling the callback
		// if the check is false at that point. keys is sent as one string exactly as given.
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userId);
			params.put("keys", keys);

			if (AppFeatures.debugLog) {
				FileLogger.info(
						TAG,
						"根据keys删除资源文件 url =" + "https://diy.vendor.example/store/delete"
								+ "?userId=" + userId+"keys="+keys);
			}

			String response = request("https://diy.vendor.example/store/delete", params);

			if (AppFeatures.debugLog) {
				FileLogger.info(TAG,
						"根据keys删除资源文件 结果长度 = "
								+ (response == null ? 0 : response.length()));
				FileLogger.info(TAG, "根据keys删除资源文件 结果内容 = " + response);
			}
			// Parsed with the share-API family even though the URL is a store path.
			handleResponse(callback, response, resultType, TYPE_SHARE);
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}
	}

	/** 给场景点赞 */
	public static <T> void voteShareScene(ResultCallback callback,
			Class<T> resultType, String shareCode, String userId, int vote) {
		// Share-host vote keyed by shareCode. It writes no log, and the response is parsed with
		// the share-API BaseResult family.
		try {
			if (isNetworkAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("shareCode", shareCode);
				params.put("userId", userId);
				params.put("vote", String.valueOf(vote));
				
				String response = request("https://diy.vendor.example/api/scene/vote/operate", params);
				handleResponse(callback, response, resultType, TYPE_SHARE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}

	}

	/** 提交场景评论 */
	public static <T> void submitShareComment(ResultCallback callback, Class<T> resultType,
			String shareCode, String userId, String commenter,
			String commentDetail) {
		// Share-host counterpart of submitSceneComment. It writes no debug log and is parsed with
		// TYPE_SHARE.
		try {
			if (isNetworkAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				// String.valueOf turns a null shareCode into "null", while userId, commentDetail
				// and commenter go in unchanged, including null.
				params.put("shareCode", String.valueOf(shareCode));
				params.put("userId", userId);
				params.put("commentDetail", commentDetail);
				params.put("commenter", commenter);
				String response = request("https://diy.vendor.example/api/scene/comment/save", params);
				handleResponse(callback, response, resultType, TYPE_SHARE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}

	}

	// 上传场景接口
	public static <T> void uploadShareScene(ResultCallback callback,
			Class<T> resultType, String userId, String authorName,
			String sceneName, String intro, int privilege, String tags,
			String imgKey, int imgSize, String configKey, String resKey,
			int resSize, int minKernel, String diyCode, int rh, int rv,
			int picCount) {
		// Has no up-front isNetworkAvailable check: the request always goes out, and only
		// handleResponse's own check decides whether the callback hears back. Any exception from
		// building the map, logging or sending reaches onException when callback is non-null.
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userId);
			params.put("authorName", authorName);
			params.put("sceneName", sceneName);
			// intro and tags pass through FlockerUtils.nullToEmpty, and the converted values are
			// both sent and logged. Every other String goes in as given, and the numbers go in as
			// decimal text.
			final String strIntro = FlockerUtils.nullToEmpty(intro);
			params.put("intro", strIntro);
			final String strTags = FlockerUtils.nullToEmpty(tags);
			params.put("tags", strTags);
			params.put("imgKey", imgKey);
			params.put("configKey", configKey);
			params.put("resKey", resKey);
			params.put("privilege", String.valueOf(privilege));
			params.put("imgSize", String.valueOf(imgSize));
			params.put("resSize", String.valueOf(resSize));
			params.put("rh", String.valueOf(rh));
			params.put("rv", String.valueOf(rv));
			params.put("minKernel", String.valueOf(minKernel));
			// diyCode is already a String, so String.valueOf only changes a null into the text
			// "null".
			params.put("diyCode", String.valueOf(diyCode));
			params.put("picCount", String.valueOf(picCount));

			if (AppFeatures.debugLog) {
				FileLogger.info(
						TAG,
						"上传分享资源信息 url =" + "https://diy.vendor.example/share/putScene"
								+ "?userId=" + userId + "&authorName="
								+ authorName + "&sceneName=" + sceneName
								+ "&intro=" + strIntro + "&tags=" + strTags
								+ "&imgKey=" + imgKey + "&configKey="
								+ configKey + "&resKey=" + resKey
								+ "&privilege=" + privilege + "&imgSize="
								+ imgSize + "&resSize=" + resSize + "&rh="
								+ rh + "&rv=" + rv + "&minKernel=" + minKernel
								+ "&diyCode=" + diyCode + "&picCount="
								+ picCount);
			}

			String response = request("https://diy.vendor.example/share/putScene", params);

			if (AppFeatures.debugLog) {
				FileLogger.info(
						TAG,
						"上传分享资源信息 结果长度 = "
								+ (response == null ? 0 : response.length()));
				FileLogger.info(TAG, "上传分享资源信息 结果内容 = " + response);
			}
			handleResponse(callback, response, resultType, TYPE_SHARE);
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}
	}

	/** 修改分享资源信息 */
	public static <T> void updateShareScene(ResultCallback callback,
			Class<T> resultType, String userId, String authorName,
			String sceneName, String shareCode, String intro, int privilege,
			String tags, String imgKey, int imgSize, String configKey,
			String resKey, int resSize, int picCount, int minKernel) {
		// Takes the same fields as uploadShareScene without diyCode, rh and rv, plus shareCode to
		// name the scene being changed. It likewise sends without an up-front network check and
		// parses with TYPE_SHARE.
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userId);
			params.put("authorName", authorName);
			params.put("sceneName", sceneName);
			final String strIntro = FlockerUtils.nullToEmpty(intro);
			params.put("intro", strIntro);
			final String strTags = FlockerUtils.nullToEmpty(tags);
			params.put("tags", strTags);
			params.put("imgKey", imgKey);
			params.put("configKey", configKey);
			params.put("resKey", resKey);
			params.put("privilege", String.valueOf(privilege));
			params.put("imgSize", String.valueOf(imgSize));
			params.put("resSize", String.valueOf(resSize));
			// shareCode is stored unchanged here, unlike the String.valueOf used for shareCode in
			// submitShareComment.
			params.put("shareCode", shareCode);
			params.put("picCount", String.valueOf(picCount));
			params.put("minKernel", String.valueOf(minKernel));
			if (AppFeatures.debugLog) {
				FileLogger.info(
						TAG,
						"更新分享资源信息 url =" + "https://diy.vendor.example/share/updateScene"
								+ "?userId=" + userId + "&intro=" + strIntro
								+ "&tags=" + strTags + "&imgKey=" + imgKey
								+ "&configKey=" + configKey + "&resKey="
								+ resKey + "&privilege=" + privilege
								+ "&imgSize=" + imgSize + "&resSize="
								+ resSize + "&shareCode=" + shareCode
								+ "&picCount=" + picCount + "&minKernel="
								+ minKernel);
			}

			String response = request("https://diy.vendor.example/share/updateScene", params);

			if (AppFeatures.debugLog) {
				FileLogger.info(TAG,
						"修改分享资源信息 结果长度 = "
								+ (response == null ? 0 : response.length()));
				FileLogger.info(TAG, "修改分享资源信息 结果内容 = " + response);
			}
			handleResponse(callback, response, resultType, TYPE_SHARE);
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}
	}

	/** 获取反馈回复，通过userId */
	public static <T> void getSystemMessagesByUser(ResultCallback callback,
			String userId, long startId, Class<T> resultType) {
		// Fetches replies for one user, starting from startId, and parses them with the locker-API
		// family. Exceptions are printed only; the callback is not told.
		try {
			if (isNetworkAvailable()) {
				HashMap<String, String> params = new HashMap<String, String>();
				// String.valueOf on the String userId turns null into "null"; startId, a long,
				// becomes decimal text.
				params.put("userId", String.valueOf(userId));
				params.put("startId", String.valueOf(startId));
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "反馈回复 url = " + HttpSender.BASE_URL
							+ "locker/api/feedback/get_reply?userId=" + userId+"&startId="+startId);
				}
				String response = request(HttpSender.BASE_URL
						+ "locker/api/feedback/get_reply", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"反馈回复 结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "反馈回复 结果内容 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * imgVer is always "2". The catch prints only, so a failed request gives the callback nothing.
	 */
	public static <T> void getFontList(ResultCallback callback, String content,
			Class<T> resultType) {
		try {
			if (isNetworkAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("imgVer", "2");
				// content is added only when it is neither null nor empty, so in that case the key
				// is absent. The debug line still prints content=null or content= for those cases.
				if (!TextUtils.isEmpty(content)) {
					params.put("content", content);
				}
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "getFontList  url = " + HttpSender.BASE_URL
							+ "locker/api/v2/fontlib/list?content=" + content);
				}

				String response = request(HttpSender.BASE_URL
						+ "locker/api/v2/fontlib/list", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "getFontList结果长度 = "
							+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "getFontList结果内容 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the boolean used by most callers onto handleResponse's type byte: true selects
	 * TYPE_ZERO (locker-API BaseResult) and false selects TYPE_ONE (weather BaseResult). Only
	 * getLiveWeather and getWeatherForecast pass false.
	 */
	private static <T> void parseResponseByFlag(ResultCallback callback,
			String response, Class<T> resultType, boolean flag) {
			handleResponse(callback, response, resultType, flag ? TYPE_ZERO : TYPE_ONE);
	}

	/**
	 * Selectors for the BaseResult family that handleResponse casts to. TYPE_ZERO is reached
	 * through parseResponseByFlag(true) and getWidgetsByCodes, and TYPE_ONE through the two
	 * weather calls. TYPE_SHARE is used by the share and store methods, and TYPE_FEED only by
	 * getFeedArticles. A byte outside these four matches no case, so the callback would not be
	 * called.
	 */
	private static final byte TYPE_ZERO = 0;
	private static final byte TYPE_ONE = 1;
	private static final byte TYPE_SHARE = 2;
	private static final byte TYPE_FEED = 3;
	
    /**
     * Central parser. It returns silently when callback is null or when isNetworkAvailable is
     * false at this moment, so even a completed request can end with no callback. A non-empty body
     * ends in onSuccess or onFailure when parsing works and in onException otherwise. An exception
     * thrown by onSuccess or onFailure is caught by the same per-case block and is then also
     * reported through onException.
     */
    private static <T> void handleResponse(final ResultCallback callback, String response, 
    		final Class<T> resultType,final byte TYPE) {
		if (!isNetworkAvailable() || callback == null)
			return;
		try {
			// TextUtils.isEmpty is true for both null and "", and both go to the else branch
			// below.
			if (!TextUtils.isEmpty(response)) {
				// 解析结果非法，后面的解析会出现crash
				if (response.startsWith("<html>") || response.startsWith("<!DOCTYPE")) {
					callback.onException(new IllegalArgumentException(
							"Invalid Json text!"));
					return;
				}
				// A new Gson is created per call. resultType alone drives deserialization, and the
				// cast that follows only confirms that the object belongs to the expected family.
				Gson gson = new Gson();
				switch (TYPE) {
				case TYPE_ZERO:
					BaseResult br = null;
					try {
						// If resultType does not extend this BaseResult, the cast throws
						// ClassCastException, which the generic catch reports through onException.
						// A body of just null makes fromJson return null, so br.isSuccess() throws
						// and is reported the same way.
						br = (BaseResult) gson.fromJson(response, resultType);
						// isSuccess alone picks the branch, and onFailure still receives the
						// parsed object so the caller can read the server's failure fields.
						if (br.isSuccess()) {
							callback.onSuccess(br);
						} else {
							callback.onFailure(br);
						}
					} catch(JsonSyntaxException e) {
						e.printStackTrace();
						callback.onException(e);
					} catch(Exception e) {
						e.printStackTrace();
						callback.onException(e);
					}
					break;
				case TYPE_ONE:
					// Same flow as TYPE_ZERO, but against the weather module's BaseResult, a
					// different class with the same simple name, which is why the fully qualified
					// type is needed.
					com.telmerex.module.weather.dtd.json.BaseResult brb = null;
					try {
						brb = (com.telmerex.module.weather.dtd.json.BaseResult) gson.fromJson(response, resultType);
						if (brb.isSuccess()) {
							callback.onSuccess(brb);
						} else {
							callback.onFailure(brb);
						}
					} catch(JsonSyntaxException e) {
						e.printStackTrace();
						callback.onException(e);
					} catch(Exception e) {
						e.printStackTrace();
						callback.onException(e);
					}
					break;
				case TYPE_SHARE:
					// Share-API family; every call aimed at the share or store hosts lands here.
					com.telmerex.diyshare.api.dtd.BaseResult drb  = null;
					try {
						drb = (com.telmerex.diyshare.api.dtd.BaseResult) gson.fromJson(response, resultType);
						if (drb.isSuccess()) {
							callback.onSuccess(drb);
						} else {
							callback.onFailure(drb);
						}
					} catch(JsonSyntaxException e) {
						e.printStackTrace();
						callback.onException(e);
					} catch(Exception e) {
						e.printStackTrace();
						callback.onException(e);
					}
					break;
				case TYPE_FEED:
					com.telmerex.feed.dtd.result.BaseResult fbr = null;
					try {
						fbr = (com.telmerex.feed.dtd.result.BaseResult) gson.fromJson(response, resultType);
						// The feed case logs isSuccess before branching; apart from that it
						// mirrors the other cases.
						if (AppFeatures.debugLog) {
							FileLogger.debug(TAG, "瀑布流加载回调是否成功" + fbr.isSuccess());
						}
						if (fbr.isSuccess()) {
							callback.onSuccess(fbr);
						} else {
							callback.onFailure(fbr);
						}
					} catch(JsonSyntaxException e) {
						e.printStackTrace();
						callback.onException(e);
					} catch(Exception e) {
						e.printStackTrace();
						callback.onException(e);
					}
					break;
				}
			}else{
				// An empty or null body is reported as onException with a NullPointerException
				// built here, not thrown. callback is already known to be non-null because of the
				// guard at the top.
				if (callback != null) {
					try {
						callback.onException(new NullPointerException("the result is null"));
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch(Exception e) {
			// Last-resort catch for anything that escapes the per-case blocks, such as an
			// exception thrown by onException itself. It is printed and not passed on.
			e.printStackTrace();
		}
	}

	/**
	 * 版本升级
	 * 
	 * @param resultCallback
	 * @param versionCode
	 *            当前版本号
	 * @param language
	 *            默认语言
	 * @param resultType
	 *            返回类型
	 */
	public static <T> void checkVersionUpdate(ResultCallback resultCallback,
			String versionCode, String language, Class<T> resultType) {
		// versionCode is sent as num unchanged. Exceptions from the request are printed only, so
		// the callback is not told.
		try {
			if (isNetworkAvailable()) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("num", versionCode);
				// language becomes type only when non-empty; otherwise the key is absent, while
				// the debug line shows type=null or type=.
				if (!TextUtils.isEmpty(language)) {
					params.put("type", language);
				}
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "版本更新内容 url = " + HttpSender.BASE_URL
							+ "locker/api/client/update?num=" + versionCode
							+ "&type=" + language);
				}
				String response = request(HttpSender.BASE_URL
						+ "locker/api/client/update", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "版本更新内容结果长度 = "
							+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "版本更新内容结果内容 = " + response);
				}
				parseResponseByFlag(resultCallback, response, resultType, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 激活用户
	 * 
	 * @param resultCallback
	 *            回调函数
	 * @param deviceId
	 *            设备ID
	 * @param imsi
	 *            imsi 设备SIM卡
	 * @param pinfo
	 *            可选的 pinfo 参数，为空时不提交
	 * @param resultType
	 *            返回类型
	 */
	public static <T> void activateUser(ResultCallback resultCallback,
			String deviceId, String imsi, String pinfo, Class<T> resultType) {
		// deviceId and imsi are always put in the map, even when null. Failures from the request
		// are printed and the callback is not told.
		try {
			if (isNetworkAvailable()) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("deviceId", deviceId);
				params.put("imsi", imsi);

				// clientVer is a string constant in the code, not a value read from the installed
				// package at run time.
				params.put("clientVer", "3402");
				if (!TextUtils.isEmpty(pinfo)) {
					params.put("pinfo", pinfo);
				}
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"激活用户  url = " + HttpSender.BASE_URL
									+ "locker/api/user/activate?deviceId="
									+ deviceId + "&imsi=" + imsi + "&pinfo="
									+ pinfo);
				}
				String response = request(HttpSender.BASE_URL
						+ "locker/api/user/activate", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "激活用户结果长度 = "
							+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "激活用户结果内容 = " + response);
				}
				parseResponseByFlag(resultCallback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 意见反馈
	 * 
	 * @param resultCallback
	 *            回调函数
	 * @param userId
	 *            用户ID
	 * @param title
	 *            标题
	 * @param content
	 *            正文
	 * @param contact
	 *            联系方式
	 * @param verNum
	 *            版本号
	 * @param verType
	 *            版本说明
	 * @param phone
	 *            手机号码
	 * 
	 * @param resultType
	 *            返回类型
	 */
	public static <T> void sendFeedback(ResultCallback resultCallback,
			String userId, String title, String content, String contact,
			String verNum, String verType, String phone, Class<T> resultType) {
		// userId, title, content and verNum are always put in the map, even when null or empty;
		// the optional fields below are added only when non-empty. Exceptions are printed only.
		try {
			if (isNetworkAvailable()) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userId", userId);
				params.put("title", title);
				params.put("content", content);
				params.put("verNum", verNum);
				// Each optional field is tested on its own, so sending phone does not require
				// contact or verType.
				if (!TextUtils.isEmpty(contact)) {
					params.put("contact", contact);
				}
				if (!TextUtils.isEmpty(verType)) {
					params.put("verType", verType);
				}
				if (!TextUtils.isEmpty(phone)) {
					params.put("phone", phone);
				}
				// osVer comes from the running device's Build.VERSION.RELEASE. Like contact, it is
				// sent but does not appear in the debug URL.
				String osVer = Build.VERSION.RELEASE;
				if(!TextUtils.isEmpty(osVer)){
					params.put("osVer", osVer);
				}
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"意见反馈内容 url = " + HttpSender.BASE_URL
									+ "locker/api/feedback/send?userId="
									+ userId + "&title=" + title + "&content="
									+ content + "&verNum=" + verNum
									+ "&verType=" + verType + "&phone="
									+ phone);
				}
				String response = request(HttpSender.BASE_URL
						+ "locker/api/feedback/send", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "意见反馈内容结果长度 = "
							+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "意见反馈内容结果内容 = " + response);
				}
				parseResponseByFlag(resultCallback, response, resultType, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches brief data for the scenes named in sceneCodes. On success it records the sync time
	 * and bulk-inserts one ContentValues row per scene into NewSceneContract.contentUri. It takes
	 * no callback: an empty body, a false isSuccess or an exception before the preference write
	 * leaves both the stored rows and the sync time unchanged, and exceptions are only printed.
	 */
	public static void syncSceneList(String sceneCodes) {
		try {
			if (isNetworkAvailable()) {
				int rh = (int) (PackageUtils
						.getScreenWidth(FLockerApp.appContext) * 0.6666667F);
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"批量获取场景列表 url =" + HttpSender.BASE_URL
									+ "locker/api/v2/scene/listBySceneCodes?"
									+ "resolution=" + rh + "&sceneCodes="
									+ sceneCodes);
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("resolution", String.valueOf(rh));
				params.put("sceneCodes", sceneCodes);
				String response = request(HttpSender.BASE_URL
						+ "locker/api/v2/scene/listBySceneCodes", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"批量获取场景列表结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "批量获取场景列表内容 = " + response);
				}

				// An empty or null body ends the method quietly, with no retry and no record of
				// the attempt.
				if (!TextUtils.isEmpty(response)) {
					Gson gson = new Gson();
					// Parsed straight into SceneBriefListResult but held as BaseResult, so only
					// isSuccess is used until the scenes are read below. A body of null makes
					// result null and the next line throws into the catch.
					BaseResult result = gson.fromJson(response,
							SceneBriefListResult.class);
					if (result.isSuccess()) {
						// The sync time is written and flushed before any rows are built, so if
						// building rows or bulkInsert throws, the stored time has still moved
						// forward.
						SceneSyncPrefs prefs = new SceneSyncPrefs(FLockerApp.appContext);
						prefs.setLastSyncTime(System.currentTimeMillis());
						prefs.flush();
						// The JSON round trip yields a second object statically typed as
						// SceneBriefListResult, holding the same data as result, from which
						// getScenes is read.
						String vanStr = gson.toJson(result);
						SceneBriefListResult sceneBriefListResult = gson
								.fromJson(vanStr, SceneBriefListResult.class);
						List<SceneV2Data> scenes = sceneBriefListResult.getScenes();
						// One ContentValues per scene, filled by SceneLoader.fillSceneValues in
						// list order, with i tracking the slot. An empty list gives a zero-length
						// array that is still passed to bulkInsert.
						ContentValues[] array = new ContentValues[scenes.size()];
						int i = 0;
						ContentValues cv;
						for (SceneV2Data scene : scenes) {
							cv = new ContentValues();
							SceneLoader.fillSceneValues(scene, cv);
							array[i] = cv;
							i++;
						}
						// A single bulkInsert call; how rows that already exist are handled is up
						// to the provider behind NewSceneContract.contentUri.
						FLockerApp.appContext.getContentResolver().bulkInsert(
								NewSceneContract.contentUri, array);
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A policy gate rather than a connectivity probe, called both up front by the request methods
	 * and again inside handleResponse. Protected, so other code in the package can call it as
	 * well.
	 */
	protected static boolean isNetworkAvailable() {
		// Returns false when storage is low and the close-net preference is on. Low storage with
		// that preference off falls through to the checks below.
		if (FlockerUtils.isLowStorage()
				&& FlockerPreferences.isCloseNetEnabled(FLockerApp.appContext)) {
			return false;
		}

		// With the Wi-Fi-only preference on, the answer is whether Wi-Fi is connected. Otherwise
		// it returns true without checking any connection, so a device with no network still
		// passes and the request itself fails later.
		if (FlockerPreferences.isConnectByWifi(FLockerApp.appContext)) {
			return NetworkUtils.isWifiConnected(FLockerApp.appContext);
		} else {
			return true;
		}
	}

	/**
	 * 获取专题列表
	 * 
	 * @param resultCallback
	 *            回调函数
	 * @param isNew
	 *            是否是新用户
	 * @param resultType
	 *            返回类型
	 */

	public static <T> void getSubjectList(ResultCallback resultCallback,
			int isNew, Class<T> resultType) {
		// The catch calls onException without a null check, so resultCallback must be non-null for
		// the error path.
		try {
			if (isNetworkAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("vendorCode", "15");
				params.put("isNewPerson", isNew + "");
				// position is the literal "0,-1", sent as one value, and isNewPerson is isNew as
				// decimal text.
				params.put("position", "0,-1");
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"获得专题列表 url =" + HttpSender.BASE_URL
									+ "locker/api/v2/subject/list?"
									+ "vendorCode=15" + "&isNewPerson=" + isNew+"&position=0,-1");
				}

				String response = request(HttpSender.BASE_URL
						+ "locker/api/v2/subject/list", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"获得专题列表结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "获得专题列表结果内容 = " + response);
				}
				parseResponseByFlag(resultCallback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultCallback.onException(e);
		}
	}

	/**
	 * 获取updateQQ的内容
	 * 
	 * @param resultType
	 *            返回类型
	 */

	public static <T> void getUpdateQQInfo(ResultCallback resultCallback,
			Class<T> resultType) {
		// Has no parameters, so it uses the four-argument httpRequest overload like
		// getDiyCategories. Exceptions are printed only.
		try {
			if (isNetworkAvailable()) {
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "updateQQ介绍内容 url = " + HttpSender.BASE_URL
							+ "locker/api/qq/getUpdateInfo");
				}

				String response = AppUtils.httpRequest(FLockerApp.appContext, HttpSender.BASE_URL
						+ "locker/api/qq/getUpdateInfo",
						30000,
						30000).body;
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "updateQQ介绍内容结果长度 = "
							+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "updateQQ介绍内容结果内容 = " + response);
				}
				parseResponseByFlag(resultCallback, response, resultType, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**获取搜索标签*/
	public static <T> void getSearchTags(ResultCallback resultCallback,
			Class<T> resultType, long sinceVersion) {
		// sinceVersion is sent as decimal text with the constant vendorCode. Errors reach the
		// callback only when it is non-null.
		try {
			if (isNetworkAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("vendorCode", "15");
				params.put("sinceVersion", String.valueOf(sinceVersion));
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"获得搜索标签 url =" + HttpSender.BASE_URL
									+ "locker/api/v2/sceneKeyword/list?"
									+ "vendorCode=15" + "&sinceVersion="
									+ sinceVersion);
				}

				String response = request(HttpSender.BASE_URL
						+ "locker/api/v2/sceneKeyword/list", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"获得搜索标签 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "获得搜索标签 = " + response);
				}
				parseResponseByFlag(resultCallback, response, resultType, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (resultCallback != null) {
				resultCallback.onException(e);
			}
		}

	}

	/**获取天气预报接口*/
	public static <T> void getWeatherForecast(ResultCallback callback,
			Class<T> resultType, String woeId) {
		// Twin of getLiveWeather for the forecast path, with the same woeId parameter and flag
		// false, so resultType must extend the weather BaseResult. Its catch does not write to
		// FileLogger.error.
		try {
			if (isNetworkAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("woeId", woeId);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "请求预报天气 url = " + "http://weather.vendor.example/weather/v2/weatherprediction?woeId="+woeId);
				}
				String response = request("http://weather.vendor.example/weather/v2/weatherprediction", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "请求预报天气结果长度 = "
							+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "请求预报天气结果内容 = " + response);
				}
				// false routes the body to the weather result family, as in getLiveWeather.
				parseResponseByFlag(callback, response, resultType,false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}
	}
	
	/** 向服务器请求推荐 最潮应用详细数据 */
	public static <T> void getAppsByIds(ResultCallback callback,
			String ids, Class<T> resultType) {
		// Only ids is sent, as one string passed through unchanged; the query text in the debug
		// line is log text only.
		try {
			if (isNetworkAvailable()) {
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"向服务器请求最潮应用详细数据 url ="
									+ HttpSender.BASE_URL + "locker/api/app/listByIds" 
									+ "?productCode=206&vendorCode=15");
				}
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("ids", ids);
				String response = request(HttpSender.BASE_URL + "locker/api/app/listByIds"
						, params);
				
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"向服务器请求最潮应用详细数据结果长度 = "
							+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "向服务器请求最潮应用详细数据结果内容 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}
	}
	/** 获取二次确认 */
	public static <T> void confirmUser(ResultCallback resultCallback,
			String uid, String key, Class<T> resultType) {
		// uid and key go in unchanged and are written to the debug log in plain text. A failed
		// request is printed only, and the callback is not told.
		try {
			if (isNetworkAvailable()) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("key", key);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "激活二次确认 url = " + HttpSender.BASE_URL
							+ "locker/api/user/confirm?uid=" + uid + "&key="
							+ key);
				}
				String response = request(HttpSender.BASE_URL
						+ "locker/api/user/confirm", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "激活二次确认结果长度 = "
							+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "激活二次确认结果内容 = " + response);
				}
				parseResponseByFlag(resultCallback, response, resultType, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 获取场景吐槽图片和吐槽id */
	public static <T> void getFailyDrivels(ResultCallback callback,
			int sceneCode, Class<T> resultType) {
		// Only sceneCode is sent, as decimal text. Errors go to onException when callback is
		// non-null.
		try {
			if (isNetworkAvailable()) {
				
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"获取场景吐槽图片和吐槽id url ="
									+HttpSender.BASE_URL +"locker/api/v2/failyDrivel/listBySceneCode?sceneCode="+ sceneCode);
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("sceneCode", String.valueOf(sceneCode));
				String response = request(HttpSender.BASE_URL
						+ "locker/api/v2/failyDrivel/listBySceneCode", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"获取场景吐槽图片和吐槽id 结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "获取场景吐槽图片和吐槽id 结果内容 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}
	}

	/** 获取精灵说话频道 */
	public static <T> void getGreetingChannels(ResultCallback callback,
			Class<T> resultType) {
		// Sends only the constant productCode and vendorCode, nothing from the caller. The catch
		// prints only, so the callback hears nothing if the request throws.
		try {
			if (isNetworkAvailable()) {
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"精灵说话频道 url = "
									+ HttpSender.BASE_URL
									+ "locker/api/greetings/getValidGreetingTypeList");
				}

				Map<String, String> params = new HashMap<String, String>();
				params.put("productCode", "206");
				params.put("vendorCode", "15");
				String response = request(HttpSender.BASE_URL
						+ "locker/api/greetings/getValidGreetingTypeList", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "精灵说话频道结果长度 = "
							+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "精灵说话频道结果内容 = " + response);
				}

				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/** 获取一组场景简单信息 */
	public static <T> void getSceneBriefsByCodes(ResultCallback callback,
			Class<T> resultType, String sceneCodes) {
		// Same endpoint and parameters as syncSceneList, but hands the parsed result to the
		// callback instead of writing it to the content provider.
		try {
			if (isNetworkAvailable()) {
				int rh = (int) (PackageUtils
						.getScreenWidth(FLockerApp.appContext) * 0.6666667F);
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"批量获取场景列表 url =" + HttpSender.BASE_URL
									+"locker/api/v2/scene/listBySceneCodes?"
									+ "resolution=" + rh + "&sceneCodes="
									+ sceneCodes);
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("resolution", String.valueOf(rh));
				params.put("sceneCodes", sceneCodes);
				String response = request(HttpSender.BASE_URL
						+ "locker/api/v2/scene/listBySceneCodes", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"批量获取场景列表结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(
							TAG,
							"批量获取场景列表内容 = "
									+ response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}

	}
	/** 获取一批应用ID */
	public static <T> void getInterestAppIds(ResultCallback callback,
			String currVersion, Class<T> resultType) {
		// currVersion comes from the caller, while productCode, vendorCode and ad are constant
		// strings.
		try {
			if (isNetworkAvailable()) {
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"向服务器请求最潮应用 url ="
									+ HttpSender.BASE_URL + "locker/api/app/interest/ids" 
									+ "?productCode=206&vendorCode=15");
				}
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("productCode", "206");
				params.put("vendorCode", "15");
				params.put("currVersion", currVersion);
				// ad is always "1"; the debug line omits both ad and currVersion.
				params.put("ad", "1");
				String response = request(HttpSender.BASE_URL + "locker/api/app/interest/ids"
						, params);
				
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"向服务器请求最潮应用结果长度 = "
							+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "向服务器请求最潮应用结果内容 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}
	}
	/** 激活用户获取id接口 */
	public static <T> void loginUser(ResultCallback resultCallback,
			String deviceId, String imsi, Class<T> resultType) {
		// Sends the same deviceId and imsi pair as activateUser, without clientVer or pinfo.
		// Exceptions are printed only.
		try {
			if (isNetworkAvailable()) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("deviceId", deviceId);
				params.put("imsi", imsi);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "获取用户id url = " + HttpSender.BASE_URL
							+ "locker/api/user/login?deviceId=" + deviceId
							+ "&imsi=" + imsi);
				}
				String response = request(HttpSender.BASE_URL
						+ "locker/api/user/login", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG, "获取用户id结果长度 = "
							+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "获取用户id结果内容 = " + response);
				}
				parseResponseByFlag(resultCallback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 获取场景主题背景图片接口*/
	public static <T> void getThemeImgs(ResultCallback callback,
			int sceneCode, Class<T> resultType) {
		// Fetches theme images for one scene and parses them with the locker-API family.
		try {
			if (isNetworkAvailable()) {
				// Uses the full screen width as resolution, not the two-thirds value the scene
				// lists send. A 1080-pixel screen sends 1080 here but 720 from getSceneDetail.
				int resolution = PackageUtils
						.getScreenWidth(FLockerApp.appContext);
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"获取图片吐槽图片和吐槽id url ="
									+HttpSender.BASE_URL +"locker/api/v2/scene/theme/imgs?sceneCode="+ sceneCode+ "&resolution="+ resolution);
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("sceneCode", String.valueOf(sceneCode));
				params.put("resolution", String.valueOf(resolution));
				String response = request(HttpSender.BASE_URL
						+ "locker/api/v2/scene/theme/imgs", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"获取图片吐槽图片和吐槽id 结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "获取图片吐槽图片和吐槽id 结果内容 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}
	}
	/** 获取场景标签列表 */
	public static <T> void getLabelList(ResultCallback callback,
			Class<T> resultType) {
		try {
			if (isNetworkAvailable()) {
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"获得场景标签列表 url ="
									+ HttpSender.BASE_URL
									+ "locker/api/label/list");
				}
			
				// No parameters, so it uses the four-argument httpRequest overload with the same
				// 30000 timeout arguments as request.
				String response = AppUtils.httpRequest(FLockerApp.appContext, HttpSender.BASE_URL
						+ "locker/api/label/list",
						30000,
						30000).body;
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"获得场景标签列表结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "获得场景标签列表结果内容 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}
	}
	
	/** 更新激活用户接口*/
	public static <T> void checkinUser(ResultCallback callback,Class<T> resultType,String userId) {
		// Notifies the server that userId is still active. Neither early return calls the
		// callback, and exceptions are printed only.
		try {
			// The context null check comes first, so isNetworkAvailable, which reads preferences
			// through that context, is not reached when it is null.
			if (FLockerApp.appContext == null || !isNetworkAvailable()) {
				return;
			}

			// All fields except userId are constants.
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userId);
			params.put("kernelCode", "14");
			params.put("productCode", "206");
			params.put("productVer", "3.402");
			params.put("productVerNum", "3402");
			if (AppFeatures.debugLog) {
				FileLogger.info(TAG, "更新激活用户 url =" + HttpSender.BASE_URL +"locker/api/user/checkin?userId="+ userId+ "&kernelCode14"
						+"&productVerNum3402"+"&productVer=3.402"+"&productCode=206");
			}
			String response = request(HttpSender.BASE_URL + "locker/api/user/checkin", params);
			if (AppFeatures.debugLog) {
				FileLogger.info(TAG,"更新激活用户结果长度 = "
								+ (response == null ? 0 : response.length()));
				FileLogger.info(TAG, "更新激活用户结果内容 = " + response);
			}
			parseResponseByFlag(callback, response, resultType, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**根据设计师获得排序后的场景Code集合*/
	public static <T> void getSortedSceneCodes(ResultCallback callback,
			String designerCode, Class<T>resultType){
		// designerCode is a String here. The catch calls onException without a null check, so
		// callback must be non-null for the error path.
		try {
			if (isNetworkAvailable()) {
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"根据设计师获得排序后的场景Code集合 url =" + HttpSender.BASE_URL
									+ "locker/api/v2/scene/codeListByDesigner?"
									+"designerCode="+designerCode
									+ "&kernelCode=14"+"resolution="
									+PackageUtils.getScreenWidth(FLockerApp.appContext));
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("designerCode", designerCode);
				params.put("kernelCode", "14");
				// resolution is the full screen width, read again for the map rather than reusing
				// the value logged above.
				params.put("resolution",
						String.valueOf(PackageUtils.getScreenWidth(FLockerApp.appContext)));
				String response = request(HttpSender.BASE_URL + "locker/api/v2/scene/codeListByDesigner",
						params);
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"根据设计师获得排序后的场景Code集合 长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "根据设计师获得排序后的场景Code集合 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}
	
		} catch (Exception e) {
			e.printStackTrace();
			callback.onException(e);
		}

	}
	
	/** 获取设计师标签列表*/
	public static <T> void getDesignerLabelList(ResultCallback callback,
			Class<T> resultType) {
		// No parameters, so it uses the four-argument httpRequest overload. Errors go to the
		// callback only when it is non-null.
		try {
			if (isNetworkAvailable()) {
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"获得设计师标签列表 url ="
									+ HttpSender.BASE_URL
									+ "locker/api/v2/designer/list");
				}
			
				String response = AppUtils.httpRequest(FLockerApp.appContext, HttpSender.BASE_URL
						+ "locker/api/v2/designer/list",
						30000,
						30000).body;
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"获得设计师标签列表结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "获得设计师标签列表结果内容 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}
	}

	/** 获取用户点赞数 */
	public static <T> void getUserVoteCount(ResultCallback callback, Class<T> resultType,
			String userId) {
		// Only userId is sent, and the response is parsed with the locker-API BaseResult family.
		try {
			if (isNetworkAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", userId);
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"获取用户点赞数 url =" + HttpSender.BASE_URL
									+ "locker/api/v2/sceneVote/listByUserId?userId="
									+ userId);
				}

				String response = request(HttpSender.BASE_URL
						+ "locker/api/v2/sceneVote/listByUserId", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"获取用户点赞数结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "获取用户点赞数结果内容 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}

	}
	/** 根据精灵吐槽id串获得精灵吐槽列表*/
	public static <T> void getFailyDrivelsByIds(ResultCallback callback,
			String drivelIds, Class<T> resultType) {
		// drivelIds is passed as one string unchanged, together with the constant vendorCode.
		try {
			if (isNetworkAvailable()) {
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"根据精灵吐槽id串获得精灵吐槽列表 url ="
									+ HttpSender.BASE_URL
									+ "locker/api/v2/failyDrivel/list?drivelIds="
									+drivelIds
									+ "&vendorCode=15");
				}
			
				Map<String, String> params = new HashMap<String, String>();
				params.put("drivelIds", drivelIds);
				params.put("vendorCode", "15");
				String response = request(HttpSender.BASE_URL
						+ "locker/api/v2/failyDrivel/list", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"根据精灵吐槽id串获得精灵吐槽列表结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "根据精灵吐槽id串获得精灵吐槽列表结果内容 = "
							+ response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}
	}
	/** 获取服务器下载动态资源时的ip地址及带宽接口 */
	public static <T> void getHostAddress(ResultCallback callback,
			Class<T> resultType) {
		// The catch calls onException without a null check, so callback must be non-null for the
		// error path.
		try {
			if (isNetworkAvailable()) {
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"向服务器请求资源下载的ip地址及带宽 url ="
									+ HttpSender.BASE_URL
									+"locker/api/base/host");
				}
			
				// Passes null instead of a parameter map to request, whereas the other
				// parameterless methods call the four-argument overload.
				String response = request(HttpSender.BASE_URL
						+ "locker/api/base/host", null);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"向服务器请求资源下载的ip地址及带宽 结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "向服务器请求资源下载的ip地址及带宽 结果内容 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onException(e);
		}
	}
	/** 获取分享资源某用户的点赞集合 */

	public static <T> void  getShareVotesByUser(ResultCallback callback,
			Class<T> resultType,String userId) {
		// Share-host list of one user's votes. It writes no log and is parsed with the share-API
		// BaseResult family.
		try {
			if (isNetworkAvailable()) {

				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", userId);

				String response = request("https://diy.vendor.example/api/scene/vote/listByUserId", params);
				handleResponse(callback, response, resultType, TYPE_SHARE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}
	}
	/**根据图片id串获得主题背景*/
	public static <T> void  getThemeBackgroundsByIds(ResultCallback callback,
			String themeIds, Class<T> resultType) {
		// Uses the full screen width as resolution, like getThemeImgs; themeIds goes in unchanged.
		// callback must be non-null for the catch path.
		try {
			if (isNetworkAvailable()) {
				int resolution = PackageUtils
						.getScreenWidth(FLockerApp.appContext);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"根据图片id串获得主题背景 url =" + HttpSender.BASE_URL
									+ "locker/api/v2/scene/theme/imgInfos?"
									+ "themeIds=" + themeIds+ "&resolution=" + resolution);
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("themeIds", themeIds);
				params.put("resolution", String.valueOf(resolution));
				String response = request(HttpSender.BASE_URL
						+ "locker/api/v2/scene/theme/imgInfos", params);
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"根据图片id串获得主题背景 结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "根据图片id串获得主题背景 结果内容 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onException(e);
		}
	}
	/** 向服务器请求推荐列表*/
	public static <T> void getRecommendApps(ResultCallback callback,
			Class<T> resultType) {
		// Sends only the constant productCode and vendorCode. The catch calls onException without
		// a null check, so callback must be non-null.
		try {
			if (isNetworkAvailable()) {
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"向服务器请求推荐应用  url ="
									+ HttpSender.BASE_URL + "locker/api/app/position/list"
									+ "?productCode=206&vendorCode=15");
				}
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("productCode", "206");
				params.put("vendorCode", "15");
				String response = request(HttpSender.BASE_URL + "locker/api/app/position/list"
						, params);
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"向服务器请求推荐应用= "
							+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "向服务器请求推荐应用 = " + response);
					
				}
				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onException(e);
		} 
	

	}
	
	/**
	 * 根据userId获得token.
	 */
	public static <T> void getStoreToken(ResultCallback callback,
			Class<T> resultType, String userId) {
		// Sent without an up-front isNetworkAvailable check and parsed with TYPE_SHARE, so
		// handleResponse's own network check decides whether the callback runs.
		try {
            Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userId);

			// The request URL and userId are logged in the clear; only the response body is masked
			// below.
			if (AppFeatures.debugLog) {
				FileLogger.info(
						TAG,
						"获得token值 url =" + "https://diy.vendor.example/store/getToken" + "?userId=" + userId);
			}

			String response = request("https://diy.vendor.example/store/getToken", params);

			if (AppFeatures.debugLog) {
				FileLogger.info(TAG,
						"获得token值 结果长度 = "
								+ (response == null ? 0 : response.length()));
				// 结果中含有token，不输出原文
				FileLogger.info(TAG, "获得token值 结果内容 = " + (response == null ? null : "***"));
			}
			handleResponse(callback, response, resultType, TYPE_SHARE);
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}
	}

	/**获得场景热门标签列表**/
	public static <T> void getHotKeywords(ResultCallback callback,
			Class<T> resultType) {
		try {
			if (isNetworkAvailable()) {
				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"获得场景热门标签列表 url ="
									+ HttpSender.BASE_URL
									+ "locker/api/v2/keyword/list");
				}
			
				String response = AppUtils.httpRequest(FLockerApp.appContext, HttpSender.BASE_URL
						+ "locker/api/v2/keyword/list",
						30000,
						30000).body;
				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"获得场景热门标签列表结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "获得场景热门标签列表结果内容 = " + response);
				}
				parseResponseByFlag(callback, response, resultType, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onException(e);
		}
	}

	/**根据shareCode获得场景**/
	public static <T> void getShareScene(ResultCallback callback,
			Class<T> resultType, String shareCode) {
		// Also skips the up-front network check. Its catch calls onException without a null check,
		// so callback must be non-null.
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("shareCode", shareCode);
			// kernel is a constant, sent next to the caller's shareCode.
			params.put("kernel", "14");

			if (AppFeatures.debugLog) {
				FileLogger.info(
						TAG,
						"根据shareCode获得场景 url =" + "http://diy.vendor.example/share/getScene" + "?shareCode=" + shareCode);
			}

			String response = request("http://diy.vendor.example/share/getScene", params);

			if (AppFeatures.debugLog) {
				FileLogger.info(TAG,
						"根据shareCode获得场景 结果长度 = "
								+ (response == null ? 0 : response.length()));
				FileLogger.info(TAG, "根据shareCode获得场景 结果内容 = " + response);
			}
			handleResponse(callback, response, resultType, TYPE_SHARE);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onException(e);
		}
	}

	/**根据resIds获得信息*/
	public static <T> void getWidgetsByCodes(ResultCallback callback,
			Class<T> resultType, String resIds) {
		// Fetches widget records for a set of resource ids.
		try {
			if (isNetworkAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				// resIds is sent under the key codes, not resIds.
				params.put("codes", resIds);
				params.put("kernel", "14");

				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"根据resIds获得信息 url =" + HttpSender.BASE_URL +"locker/api/v2/widget/listByCodes?codes=" +resIds + "&kernel=14");
				}

				String response = request(HttpSender.BASE_URL +"locker/api/v2/widget/listByCodes", params);

				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"根据resIds获得信息 结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "根据resIds获得信息 结果内容 = " + response);
				}
				// Passing TYPE_ZERO directly is the same choice parseResponseByFlag(..., true)
				// would make.
				handleResponse(callback, response, resultType, TYPE_ZERO);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}
	}

	/**获取瀑布流信息**/
	public static <T> void getFeedArticles(ResultCallback callback,
			Class<T> resultType, String userId) {
		// The only caller of TYPE_FEED, so resultType must extend the feed BaseResult.
		try {
			if (isNetworkAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", userId);
				// Despite the name rh, this is the full screen width as text, not the two-thirds
				// value used by the scene lists.
				String rh =String.valueOf(PackageUtils.getScreenWidth(FLockerApp.appContext));
				params.put("resolution", rh);

				if (AppFeatures.debugLog) {
					FileLogger.info(
							TAG,
							"获取瀑布流信息 url =" + "https://feed.vendor.example/feed/api/article/list" + "?userId=" + userId + "&resolution=" + rh);
				}

				String response = request("https://feed.vendor.example/feed/api/article/list", params);

				if (AppFeatures.debugLog) {
					FileLogger.info(TAG,
							"获取瀑布流信息 结果长度 = "
									+ (response == null ? 0 : response.length()));
					FileLogger.info(TAG, "获取瀑布流信息 结果内容 = " + response);
				}
				// Feed results get the extra isSuccess debug line inside handleResponse's
				// TYPE_FEED case.
				handleResponse(callback, response, resultType, TYPE_FEED);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onException(e);
			}
		}
	}
}
