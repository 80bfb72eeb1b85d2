package com.sydenix.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's saved records, by kind (events, counters, errors, pages, launches, durations,
 * reports, visits), one record a line. Records saved while an upload runs wait as pending ones
 * until the upload is over. Changes are kept until save().
 */
public class DataStore {

	private static final String PREFS = "sydenix_data";

	private final SharedPreferences prefs;
	protected final Map<String, Object> edits = new HashMap<String, Object>();

	public DataStore(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	protected String get(String key) {
		Object v = edits.containsKey(key) ? edits.get(key) : prefs.getString(key, "");
		return v == null ? "" : String.valueOf(v);
	}

	/** Adds a record (a line) to the kind; empty text adds nothing. */
	protected void append(String key, String record) {
		if (record == null || record.length() == 0) {
			return;
		}
		String old = get(key);
		edits.put(key, old + record + (record.endsWith("\r\n") ? "" : "\r\n"));
	}

	public void addEvent(String record) {
		append("events", record);
	}

	public String getEvents() {
		return get("events");
	}

	public void clearEvents() {
		edits.put("events", "");
	}

	public String getPendingEvents() {
		return get("pending_events");
	}

	public void clearPendingEvents() {
		edits.put("pending_events", "");
	}

	public void addCounter(String record) {
		append("counters", record);
	}

	public String getCounters() {
		return get("counters");
	}

	public void clearCounters() {
		edits.put("counters", "");
	}

	public String getPendingCounters() {
		return get("pending_counters");
	}

	public void clearPendingCounters() {
		edits.put("pending_counters", "");
	}

	public void addError(String record) {
		append("errors", record);
	}

	public String getErrors() {
		return get("errors");
	}

	public void clearErrors() {
		edits.put("errors", "");
	}

	public String getPendingErrors() {
		return get("pending_errors");
	}

	public void clearPendingErrors() {
		edits.put("pending_errors", "");
	}

	public void addPage(String record) {
		append("pages", record);
	}

	public String getPages() {
		return get("pages");
	}

	public void clearPages() {
		edits.put("pages", "");
	}

	public String getPendingPages() {
		return get("pending_pages");
	}

	public void clearPendingPages() {
		edits.put("pending_pages", "");
	}

	public void addLaunch(String record) {
		append("launches", record);
	}

	public String getLaunches() {
		return get("launches");
	}

	public void clearLaunches() {
		edits.put("launches", "");
	}

	public String getPendingLaunches() {
		return get("pending_launches");
	}

	public void clearPendingLaunches() {
		edits.put("pending_launches", "");
	}

	public void addDuration(String record) {
		append("durations", record);
	}

	public String getDurations() {
		return get("durations");
	}

	public void clearDurations() {
		edits.put("durations", "");
	}

	public String getPendingDurations() {
		return get("pending_durations");
	}

	public void clearPendingDurations() {
		edits.put("pending_durations", "");
	}

	public void addReport(String record) {
		append("reports", record);
	}

	public String getReports() {
		return get("reports");
	}

	public void clearReports() {
		edits.put("reports", "");
	}

	public String getPendingReports() {
		return get("pending_reports");
	}

	public void clearPendingReports() {
		edits.put("pending_reports", "");
	}

	public void addVisit(String record) {
		append("visits", record);
	}

	public String getVisits() {
		return get("visits");
	}

	public void clearVisits() {
		edits.put("visits", "");
	}

	public String getPendingVisits() {
		return get("pending_visits");
	}

	public void clearPendingVisits() {
		edits.put("pending_visits", "");
	}

	/** @return the records sent right away: the events, counters and errors */
	public String getTimelyRecords() {
		return getEvents() + getCounters() + getErrors();
	}

	/** Drops the records sent right away, once the server took them, and writes that at once. */
	public void remove() {
		clearEvents();
		clearCounters();
		clearErrors();
		save();
	}

	public long getConfigRefreshTime() {
		return edits.containsKey("config_refresh_time") ? (Long) edits.get("config_refresh_time")
				: prefs.getLong("config_refresh_time", 0L);
	}

	public void setConfigRefreshTime(long time) {
		edits.put("config_refresh_time", time);
	}

	public long getReportTime() {
		return edits.containsKey("report_time") ? (Long) edits.get("report_time") : prefs.getLong("report_time", 0L);
	}

	public void setReportTime(long time) {
		edits.put("report_time", time);
	}

	/** Writes the changes. */
	public void save() {
		SharedPreferences.Editor e = prefs.edit();
		for (Map.Entry<String, Object> entry : edits.entrySet()) {
			if (entry.getValue() instanceof Long) {
				e.putLong(entry.getKey(), (Long) entry.getValue());
			} else {
				e.putString(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		e.commit();
		edits.clear();
	}
}
