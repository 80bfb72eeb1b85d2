/*
 * Uploads local unlock records whose status is 0 and marks them as submitted once the server
 * accepts them. run() reads every status-0 row, joins columns 1 and 2 of each row as "x|y" pairs
 * separated by commas into the earns parameter, records the highest rowid it read in sentMaxRowId,
 * and sends the request with an acid hash and the cached appid. On a reply with code 0,
 * UnlockHandler sets status to -1 on status-0 rows up to that rowid, so rows inserted after the
 * query stay pending for a later run.
 */
package com.daldarix.upsdk.net.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.daldarix.upsdk.db.UnlockImpl;
import com.daldarix.upsdk.net.UpsHttpManager;
import com.daldarix.upsdk.net.request.UpsHttpRunnableTask;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.daldarix.upsdk.utils.common.MD5;
import com.daldarix.upsdk.utils.common.SecurityUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 解锁数据
 * 
 * 
 */
public class UnlockTaskRunnable implements Runnable {
    
    Context context;
    
    /**
     * UnlockHandler's constructor calls the no-argument Handler constructor, so the handler is
     * tied to the Looper of the thread that builds this runnable and the reply is handled on that
     * thread.
     */
    private UnlockHandler handler = new UnlockHandler(this);
    
    /**
     * Highest rowid among the rows sent in the last request.
     */
    volatile long sentMaxRowId = -1;
    
    public UnlockTaskRunnable(Context context) {
        
        this.context = context;
    }
    
    static class UnlockHandler extends Handler {
        
        /**
         * Gives the handler the context and the sentMaxRowId written by run().
         */
        final UnlockTaskRunnable runnable;
        
        UnlockHandler(UnlockTaskRunnable runnable) {
            
            this.runnable = runnable;
        }
        
        @Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
            
                case 200:
                    try {
                        String s = msg.obj.toString();
                        
                        if (!TextUtils.isEmpty(s)) {
                            JSONObject jsonObject = new JSONObject(s);
                            
                            // optInt yields 0 for a missing code, so such a body is also treated
                            // as a successful submission.
                            int code = jsonObject.optInt("code");
                            
                            if (code == 0) {
                                // 提交成功
                                UnlockImpl unlockImpl = new UnlockImpl(runnable.context);
                                
                                unlockImpl.open();
                                
                                ContentValues values = new ContentValues();
                                
                                // -1 marks the rows as submitted. Only rows still at 0 that were
                                // sent are changed.
                                values.put("status", -1);
                                
                                // The rowid bound keeps rows added after run() queried the table
                                // from being marked, even though they also have status 0. Example:
                                // rows 5, 7 and 9 sent give sentMaxRowId 9; a row 10 inserted
                                // meanwhile stays at 0. With sentMaxRowId -1 no row matches.
                                String whereClause = "status=? and rowid<=?";
                                
                                String whereArgs[] = {"0", String.valueOf(runnable.sentMaxRowId)};
                                
                                try {
                                    // A failed update is only printed; the rows keep status 0 and
                                    // are sent again on the next run.
                                    unlockImpl.getDatabase().update("unlock", values, whereClause, whereArgs);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                                
                                // Reached whether or not the update threw, so the database is
                                // closed in both cases.
                                unlockImpl.close();
                                
                            }
                            
                        }
                    }
                    catch (JSONException e) {
                    }
                    break;
            }
        }
    }
    
    @Override
    public void run() {
        HashMap<String, String> param = new HashMap<String, String>();
        
        String appId = Proxy_Common_CacheManager.getString(context, "ups_appid", "");
        
        // acid is the MD5 of the appid concatenated with the installation id.
        param.put("acid", MD5.md5(appId + SecurityUtils.getInstallationId()));
        param.put("appid", appId);
        
        StringBuilder sb = new StringBuilder();
        
        UnlockImpl unlockImpl = new UnlockImpl(context);
        unlockImpl.open();
        
        // rowid is selected after all table columns, so it is read at index getColumnCount() - 1.
        Cursor cursor = unlockImpl.query("select *, rowid from unlock where status = ?", new String[] {"0"});
        
        long maxRowId = -1;
        
        while (cursor.moveToNext()) {
            // Keeps the largest rowid seen rather than the last one, since the query has no ORDER
            // BY.
            maxRowId = Math.max(maxRowId, cursor.getLong(cursor.getColumnCount() - 1));
            // Each row adds column1|column2 and a comma; two rows give "a|1,b|2," before the
            // trailing comma is removed below.
            sb.append(cursor.getString(1) + "|" + cursor.getString(2)).append(",");
        }
        
        cursor.close();
        
        // Written before the request goes out so the handler, which may run on another thread,
        // sees the bound for this batch; with no rows it stays -1.
        sentMaxRowId = maxRowId;
        
        // 删除最后一个","
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        
        unlockImpl.close();
        
        param.put("earns", sb.toString());
        // The request is sent even when no pending rows were found.
        UpsHttpRunnableTask task = new UpsHttpRunnableTask(context,
            "http://api.service.example/reward/unlock", param, handler);
        
        // 开始请求
        UpsHttpManager.getInstance(context).execute(task);
    }
}
