package com.sydenix.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.sydenix.core.storage.DataStore;
import com.sydenix.log.dtd.result.EventCollectRuleResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The statistics SDK the app talks to: it keeps the user id and the network policy, saves records
 * in its {@link DataStore} and sends them to the statistics server on its own thread: the
 * records right away, the error records on request ({@link #upload}), the collection rules and a
 * status report now and then.
 */
public final class EventTracker {

	private static final String PREFS = "sydenix_tracker";

	private static EventTracker instance;

	/** Period of the rule fetch, as MaintenanceHandler schedules it. */
	static final long CONFIG_PERIOD = 259200000L;

	/** Longest period of the status report, as MaintenanceHandler schedules it. */
	static final long REPORT_PERIOD = 28800000L;

	final Context context;

	/** Folder of the SDK's files, ending with '/'. */
	final String baseDir;

	/** The same folder, under the name some tasks use. */
	final String dataDir;

	ConfigFile configFile;

	/** Which of the three kinds of timely records (events, counters, errors) are being sent. */
	boolean[] sendFlags = new boolean[3];

	/** Kinds of records (0 events, 1 counters, 2 errors) not kept when sending them fails. */
	boolean[] skipCacheTypes = new boolean[3];

	/** Collection rules by event type: {start, end}. */
	SparseArray<int[]> ruleMap = new SparseArray<int[]>();

	volatile boolean sending;
	volatile boolean saving;
	boolean retryEnabled;
	int retryCount;
	long timeOffset;
	long serverTimeOffset;
	final String appKey;

	/** Runs the SDK's work, one task after the other. */
	final Handler handler;

	private SendCallback pendingCallback;

	private EventTracker(Context context) {
		this.context = context;
		File dir = new File(context.getFilesDir(), "sydenix");
		dir.mkdirs();
		baseDir = dir.getAbsolutePath() + "/";
		dataDir = baseDir;
		appKey = context.getPackageName();
		HandlerThread thread = new HandlerThread("EventTracker");
		thread.start();
		handler = new Handler(thread.getLooper(), new MaintenanceHandler(this));
		// The rules are fetched every three days and the status report sent at least every eight
		// hours; the first run comes when the last one is that old.
		DataStore store = new DataStore(context);
		long now = System.currentTimeMillis();
		handler.sendEmptyMessageDelayed(100, Math.max(0L, store.getConfigRefreshTime() + CONFIG_PERIOD - now));
		handler.sendEmptyMessageDelayed(200, Math.max(0L, store.getReportTime() + REPORT_PERIOD - now));
	}

	/** @return the tracker of this application */
	public static synchronized EventTracker getInstance() {
		if (instance == null) {
			instance = new EventTracker(currentApplication());
		}
		return instance;
	}

	@SuppressLint("PrivateApi")
	private static Context currentApplication() {
		try {
			Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			return (Context) app;
		} catch (Exception e) {
			throw new IllegalStateException("No application", e);
		}
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	// ------------------------------------------------------------------ the app's calls

	/** Forgets the user: nothing is sent until a user id is set again. */
	public void resetUser() {
		prefs().edit().remove("user_id").commit();
	}

	public void setUserId(String userId) {
		prefs().edit().putString("user_id", userId).commit();
	}

	/** Starts a new session: a new session start time is sent with the records. */
	public void resetSession() {
		prefs().edit().putLong("session_start", System.currentTimeMillis()).commit();
	}

	/** Goes back to sending over any network. */
	public void resetNetworkPolicy() {
		prefs().edit().remove("wifi_only").commit();
	}

	public void setWifiOnly(boolean wifiOnly) {
		prefs().edit().putBoolean("wifi_only", wifiOnly).commit();
	}

	/** @return whether error records are waiting to be uploaded */
	public boolean hasPending() {
		DataStore store = new DataStore(context);
		return !TextUtils.isEmpty(store.getErrors()) || !TextUtils.isEmpty(store.getPendingErrors());
	}

	/**
	 * Uploads the saved error records (over Wi-Fi) and tells the callback how it went: 0 busy,
	 * 1 no Wi-Fi, 2 no user, 3 and 6 no file, 4 sent, 5 refused.
	 */
	public void upload(SendCallback callback) {
		handler.post(new ErrorDataSender(this, callback, null));
	}

	/** Sends the saved records and then saves the records that waited meanwhile. */
	public void flushPending() {
		handler.post(new SaveDataTask(this));
	}

	// ------------------------------------------------------------------ the tasks' calls

	String getUseId() {
		return prefs().getString("user_id", null);
	}

	boolean isSending() {
		return sending;
	}

	boolean isWifiOnly() {
		return prefs().getBoolean("wifi_only", false);
	}

	/** @return the records sent right away, marking their kinds as being sent */
	String getTimelyData() {
		DataStore store = new DataStore(context);
		sendFlags[0] = !TextUtils.isEmpty(store.getEvents());
		sendFlags[1] = !TextUtils.isEmpty(store.getCounters());
		sendFlags[2] = !TextUtils.isEmpty(store.getErrors());
		return store.getTimelyRecords();
	}

	/** @return the header sent with a record: app, user, session and the time offset to the server */
	String buildRequestHeader() {
		return appKey + "|" + (getUseId() == null ? "" : getUseId()) + "|" + prefs().getLong("session_start", 0L)
				+ "|" + serverTimeOffset;
	}

	/**
	 * Writes data to the file name in the SDK's folder.
	 * @param replace true to replace the file, false to add to it
	 */
	boolean saveToFile(String data, String name, boolean replace) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(baseDir, name), !replace);
			out.write(data.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	/** Sends the timely records, to url (null for the usual one). */
	void sendImmediate(String url) {
		if (isWifiOnly() && !EventUtils.isWifiConnected(context)) {
			return;
		}
		handler.post(new ImmediateDataSender(this, url));
	}

	/** Fetches the collection rules again, from url. */
	void retryRule(String url) {
		handler.post(new EventRuleFetcher(this, url));
	}

	/** Fetches the collection rules (url null for the usual one). */
	void refreshConfig(String url) {
		new EventRuleFetcher(this, url).run();
	}

	/** Uploads the error records again, to url. */
	void retrySend(SendCallback callback, String url) {
		handler.post(new ErrorDataSender(this, callback, url));
	}

	/** Sends one record again, to url. */
	void resendImmediate(int type, String params, String id, String url) {
		handler.post(new ImmediateSendTask(this, id, type, params, url));
	}

	/** Sends the status report: the saved reports, as timely data; they are kept if not sent. */
	void sendStatusReport(String url) {
		DataStore store = new DataStore(context);
		if (sendReportData(store.getReports().replace("\r\n", "<>"))) {
			store.clearReports();
			store.save();
		}
	}

	boolean sendEventData(String records) {
		return sendRecords(records);
	}

	boolean sendPageData(String records) {
		return sendRecords(records);
	}

	boolean sendReportData(String records) {
		return sendRecords(records);
	}

	boolean sendVisitData(String records) {
		return sendRecords(records);
	}

	/** @return true when the server took the records */
	private boolean sendRecords(String records) {
		if (TextUtils.isEmpty(records) || TextUtils.isEmpty(getUseId()) || EventUtils.getNetworkInfo(context) == null
				|| (isWifiOnly() && !EventUtils.isWifiConnected(context))) {
			return false;
		}
		String response = StatisticsHttpClient.send(getUseId(), records, null, null);
		if (!"ok".equals(EventUtils.parseResponse(response).get("content"))) {
			Statistics.getInstance().onSendFailed();
			return false;
		}
		return true;
	}

	/** @return the error records of the store, waiting ones included */
	static String buildErrData(EventTracker sender) {
		DataStore store = new DataStore(sender.context);
		String data = store.getErrors() + store.getPendingErrors();
		store.clearErrors();
		store.clearPendingErrors();
		store.save();
		return data;
	}

	/** Tells the callback of the running timely send that it is over. */
	static void notifyCallback(EventTracker sender, SendCallback callback) {
		SendCallback c = callback != null ? callback : sender.pendingCallback;
		sender.pendingCallback = null;
		if (c != null) {
			c.onResult(4);
		}
	}

	static EventCollectRuleResult parseRule(String response) {
		return new Gson().fromJson(response, EventCollectRuleResult.class);
	}

	static void resetRetryState(EventTracker sender) {
		sender.retryEnabled = false;
		sender.retryCount = 0;
	}

	static void resetTimelyFlags(EventTracker sender) {
		sender.sendFlags[0] = false;
		sender.sendFlags[1] = false;
		sender.sendFlags[2] = false;
	}

	/** Keeps the rules the server sent in the config file. */
	static void saveRules(EventTracker sender, String response) {
		if (sender.configFile == null) {
			sender.configFile = new ConfigFile(sender.baseDir + "/ConfigData/config.ini");
		}
		sender.configFile.put("rules", response);
		sender.configFile.save();
	}

	static void setSendingState(EventTracker sender, boolean sending) {
		sender.sending = sending;
	}
}
