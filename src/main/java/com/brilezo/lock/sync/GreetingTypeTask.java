/*
 * Loads greeting channel types from the server, stores them in the channel provider and mirrors
 * them into a caller-owned list of name and code maps. The list first gets an "all" entry with
 * code "0", named from a string resource, then one map per type in server order. The channel sync
 * time is saved only when the insert reports rows.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.provider.ChannelColumns;
import com.telmerex.locker.api.dtd.SystemGreetingTypeData;
import com.telmerex.locker.api.dtd.SystemGreetingTypeResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class GreetingTypeTask extends LoadTask {

    /**
     * Context used only to read the label of the "all" entry; the one passed to the base class is
     * separate.
     */
    final Context context2;

    /**
     * Caller-owned list; onResult appends maps with "name" and "code" keys, so the caller reads
     * the result from here.
     */
    final List typeList;

    GreetingTypeTask(Context context1, Context context2, List typeList) {
        // A null listener is passed to the base task.
        super(context1, null);

        this.context2 = context2;
        this.typeList = typeList;
    }

    @Override
    protected final void runInBackground() {
        HttpSender.getGreetingChannels(this, SystemGreetingTypeResult.class);
    }

    @Override
    protected final void onResult(final Object resultObject) {
        super.onResult(resultObject);
        if (resultObject instanceof SystemGreetingTypeResult) {
            SystemGreetingTypeResult result = (SystemGreetingTypeResult) resultObject;
            if (result != null) {
                List<SystemGreetingTypeData> list = result.getGreetingTypeList();
                // With a null or empty reply neither the list nor the provider changes, and no
                // error code is set.
                if (list != null && list.size() != 0) {
                    ContentValues[] valuesArray = new ContentValues[list.size()];
                    Map<String, String> item = new HashMap<String, String>();
                    item.put("name", context2
                            .getString(R.string.scence_channel_all));
                    item.put("code", "0");
                    // The "all" entry goes in before any type, so two server types give three
                    // maps: all, then the two types.
                    typeList.add(item);
                    int startIdx = 0;
                    for (SystemGreetingTypeData data : list) {
                        ContentValues values = new ContentValues();
                        values.put("name",
                                data.getGreetingsTypeName());
                        values.put("code",
                                data.getGreetingsTypeNumber());
                        valuesArray[startIdx++] = values;
                        item = new HashMap<String, String>();
                        item.put("name", data.getGreetingsTypeName());
                        item.put("code", String.valueOf(data
                                .getGreetingsTypeNumber()));
                        // typeList is filled even if the insert below later reports no rows.
                        typeList.add(item);
                    }
                    int insertedNum = FLockerApp.appContext
                            .getContentResolver().bulkInsert(
                                    ChannelColumns.contentUri, valuesArray);
                    if (insertedNum > 0) {
                        SharedPreferences sp = FLockerApp.appContext
                                .getSharedPreferences(
                                        "default_shared_prefs",
                                        Context.MODE_PRIVATE);
                        sp
                                .edit()
                                .putLong(
                                        "prefs_scene_channel_updated",
                                        System.currentTimeMillis()).commit();
                    }
                }
            }
        }
    }
}
