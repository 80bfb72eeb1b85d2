/*
 * Pool job that requests greetings of one type from the server. It reads the stored count for that
 * type and passes it with the type to HttpSender; GreetingInsertCallback then stores the reply and
 * raises that count.
 */
package com.brilezo.lock.sync;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.locker.api.dtd.QueryGreetingsByTypeResult;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.brilezo.lock.prefs.DownwordsStore;

final class GreetingFetchJob implements TaskHandler {
	final GreetingSync owner;
	final int greetingType;

	GreetingFetchJob(GreetingSync greetingSync, int type) {
		this.owner = greetingSync;
		this.greetingType = type;
	}

	@Override
	public final void handle(TaskArgs taskArgs) {
		GreetingInsertCallback insertCallback = new GreetingInsertCallback(this);
		DownwordsStore downwordsStore = new DownwordsStore(FLockerApp.appContext);
		// The store is closed before the request starts; the callback reopens it to write the new
		// count.
		int downword = downwordsStore.getDownword(this.greetingType);
		downwordsStore.close();
		HttpSender.getSpiritGreetings(insertCallback,
				QueryGreetingsByTypeResult.class, downword, this.greetingType);
	}
}
