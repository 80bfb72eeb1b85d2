/*
 * Result callback that inserts fetched greetings into the saying content provider and adds their
 * number to the stored count for the type, which the next fetch sends. Exceptions and failures are
 * ignored, and a response of another type or with a null list changes nothing.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.content.Context;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.provider.SayingContract;
import com.telmerex.locker.api.dtd.QueryGreetingsByTypeResult;
import com.brilezo.lock.prefs.DownwordsStore;

import java.util.List;

final class GreetingInsertCallback implements ResultCallback {
	final GreetingFetchJob owner;

	GreetingInsertCallback(GreetingFetchJob fetchJob) {
		this.owner = fetchJob;
	}

	@Override
	public final void onException(Exception exception) {
	}

	@Override
	public final void onSuccess(Object response) {
		QueryGreetingsByTypeResult queryGreetingsByTypeResult;
		if (!(response instanceof QueryGreetingsByTypeResult))
			return;
		queryGreetingsByTypeResult = (QueryGreetingsByTypeResult) response;
		if (queryGreetingsByTypeResult != null) {
			List<String> greetingsList = queryGreetingsByTypeResult.getGreetingsList();
			if (greetingsList != null) {
				Context context = FLockerApp.appContext;
				int type = this.owner.greetingType;
				// One row per greeting, each with word set to the text, num 0 and the owner job's
				// type; an empty list gives an empty array.
				ContentValues[] valuesArray = new ContentValues[greetingsList.size()];
				java.util.Iterator<String> iterator = greetingsList.iterator();
				int i = 0;
				while (iterator.hasNext()) {
					String str = iterator.next();
					valuesArray[i] = new ContentValues();
					valuesArray[i].put("word", str);
					valuesArray[i].put("num", Integer.valueOf(0));
					valuesArray[i].put("type", type);
					i += 1;
				}

				// All rows go in one bulkInsert call, before the count is raised.
				context.getContentResolver().bulkInsert(
						SayingContract.contentUri, valuesArray);

				DownwordsStore downwordsStore = new DownwordsStore(
						FLockerApp.appContext);
				// Counts add up: a stored 20 plus 5 new greetings stores 25.
				int saying = downwordsStore.getDownword(this.owner.greetingType) + greetingsList.size();
				downwordsStore.setDownword(this.owner.greetingType, saying);
				downwordsStore.close();
			}
		}
	}

	@Override
	public final void onFailure(Object response) {
	}
}
