/*
 * Uploads each stored record kind, clearing a kind only when its send call reports success, then
 * appends the pending records to the stored lists and saves. Events, counters and errors go
 * through sendEventData; pages, launches and durations through sendPageData; reports and visits
 * through their own senders. While the owner's saving flag is set, a run returns at once; the flag
 * is cleared after the uploads and also in the catch block.
 */
package com.sydenix.core;

import android.util.Log;

import com.sydenix.core.storage.DataStore;

/**
 * Uploads the stored records (the ones not sent stay), then moves the pending records into the store.
 * */
final class SaveDataTask implements Runnable {
	final EventTracker owner;
	
	SaveDataTask(EventTracker tracker) {
		this.owner = tracker;
	}
	
	@Override
	public final void run() {
		try {
			if (this.owner.saving)
				return;
			if (DebugFlags.enabled)
				Log.i("", "saveSQLDataByRMS start ...................");
			this.owner.saving = true;

			DataStore dataStore = new DataStore(this.owner.context);
			// Stored entries are separated by CRLF; replacing it with "<>" makes one line, e.g.
			// "a\r\nb" becomes "a<>b".
			String closeEventPieces = dataStore.getEvents().replace("\r\n", "<>");
			if (this.owner.sendEventData(closeEventPieces))
				dataStore.clearEvents();

			closeEventPieces = dataStore.getCounters().replace("\r\n", "<>");
			if (this.owner.sendEventData(closeEventPieces))
				dataStore.clearCounters();

			closeEventPieces = dataStore.getErrors().replace("\r\n", "<>");
			if (this.owner.sendEventData(closeEventPieces))
				dataStore.clearErrors();

			closeEventPieces = dataStore.getPages().replace("\r\n", "<>");
			if (this.owner.sendPageData(closeEventPieces))
				dataStore.clearPages();

			closeEventPieces = dataStore.getLaunches().replace("\r\n", "<>");
			if (this.owner.sendPageData(closeEventPieces))
				dataStore.clearLaunches();

			closeEventPieces = dataStore.getDurations().replace("\r\n", "<>");
			if (this.owner.sendPageData(closeEventPieces))
				dataStore.clearDurations();

			closeEventPieces = dataStore.getReports().replace("\r\n", "<>");
			if (this.owner.sendReportData(closeEventPieces))
				dataStore.clearReports();

			closeEventPieces = dataStore.getVisits().replace("\r\n", "<>");
			if (this.owner.sendVisitData(closeEventPieces))
				dataStore.clearVisits();

			this.owner.saving = false;

			// Records put in the pending lists are moved only after the uploads, so they are sent
			// on the next run; each pending list is cleared right after its copy.
			dataStore.addEvent(dataStore.getPendingEvents());
			dataStore.clearPendingEvents();
			dataStore.addCounter(dataStore.getPendingCounters());
			dataStore.clearPendingCounters();
			dataStore.addError(dataStore.getPendingErrors());
			dataStore.clearPendingErrors();
			dataStore.addPage(dataStore.getPendingPages());
			dataStore.clearPendingPages();
			dataStore.addLaunch(dataStore.getPendingLaunches());
			dataStore.clearPendingLaunches();
			dataStore.addDuration(dataStore.getPendingDurations());
			dataStore.clearPendingDurations();
			dataStore.addReport(dataStore.getPendingReports());
			dataStore.clearPendingReports();
			dataStore.addVisit(dataStore.getPendingVisits());
			dataStore.clearPendingVisits();
			dataStore.save();

			if (DebugFlags.enabled)
				Log.i("", "");
		} catch (Throwable e) {
			e.printStackTrace();
			// Cleared here as well, so a failure does not leave later runs returning early.
			this.owner.saving = false;
		}
	}
}
