/*
 * Lists system messages and runs the action attached to a tapped one. onCreate cancels
 * notification 200, loads messages from MessageManager, marks them read, and keeps those with
 * action id 10000 or at most 9 as MessageItem beans. The same list backs the adapter and is
 * indexed by onItemClick. A tap dispatches on the action id: 5 opens VersionDownloadActivity, 4
 * hands JSON-parsed FunctionData to FunctionRunner, 7 opens a URL, and 8 opens a URL with the
 * account id appended as a query parameter. Ids that pass the filter but have no case, such as
 * 10000, do nothing when tapped.
 */
package com.telmerex.flocker.settings;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brilezo.lock.R;
import com.telmerex.flocker.common.CommonUtils;
import com.telmerex.flocker.common.message.MessageInfo;
import com.telmerex.flocker.common.message.MessageManager;
import com.telmerex.flocker.settings.adapter.MessageListAdapter;
import com.telmerex.flocker.settings.bean.MessageItem;
import com.telmerex.flocker.settings.function.FunctionRunner;
import com.telmerex.flocker.settings.function.json.FunctionData;
import com.telmerex.flocker.settings.function.json.ParamUrlData;
import com.telmerex.flocker.settings.function.json.UrlData;
import com.telmerex.lib.log.Logger;
import com.telmerex.lib.util.RandomUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageScreenActivity extends BaseSettingActivity
        implements AdapterView.OnItemClickListener {
	private ListView listView;
	private MessageListAdapter adapter;
    private List<MessageItem> messages;

    @Override
    protected final void initContentView() {
        super.initContentView();
        // Runs after the base class's own setup, so this layout replaces whatever content the base
        // set.
        setContentView(R.layout.brilezo_sysmessage_screen_layout);
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 进入后取消通知栏
        try {
            // Any failure while cancelling is swallowed so the message list still opens.
            NotificationManager nm = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(200);
            }
        } catch (Exception e) {
        }
        messages = new ArrayList<MessageItem>();
    	List<MessageInfo> list = MessageManager.getMessages(this);
    	// Marking happens before filtering, so messages that are not displayed are marked read
    	// too.
    	MessageManager.markMessagesRead(this);
    	if (list != null && list.size() > 0) {
    		for (MessageInfo messageInfo : list) {
    			// Null entries are skipped, and any id up to 9, including negatives, is kept. For
    			// example, -1, 5 and 10000 are listed, while 10 and 12 are dropped.
    			if (messageInfo != null
                        && (messageInfo.getActionId() == 10000 
                        || messageInfo.getActionId() <= 9)) {
    	    		MessageItem temp = new MessageItem();
    	    		temp.setId(messageInfo.getId());
    	    		temp.setTitle(messageInfo.getTitle());
    	    		temp.setContent(messageInfo.getContent());
    	    		temp.setActionId(messageInfo.getActionId());
    	    		temp.setActionParams(messageInfo.getActionParams());
    	    		messages.add(temp);
    			}
    		}
    	}
        ((TextView) findViewById(R.id.activity_title)).setText(R.string.systemmsg_maintitle);
		listView = (ListView) findViewById(R.id.sysmessage_list);
        adapter = new MessageListAdapter(this, messages);
		listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (messages != null) {
		    messages.clear();
		}
		listView = null;
		adapter = null;
		messages = null;
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on positions outside the list are ignored.
        if (position < 0 || position >= messages.size()) return;
        MessageItem item = messages.get(position);
        int actionid = item.getActionId();
        String actionParms = item.getActionParams();
        if (this == null) {
            return;
        }

        switch (actionid) {
		case 5:
			Intent intent1 = new Intent(this, VersionDownloadActivity.class);
			intent1.putExtra("action", 5);
			startActivity(intent1);
			break;
		case 4:
            try {
                Gson gson = new Gson();
                // A null or empty string makes Gson return null, which the check below skips.
                // Malformed JSON throws and is logged by the catch.
                FunctionData data = gson.fromJson(actionParms, FunctionData.class);
                if (data != null) {
                    FunctionRunner.execute(this, data.operation);
                }
            } catch (Exception e1) {
                Logger.logError("FlockerFunction doAction(Activity mContext, int actionid,String actionParms) has an error:" + actionid);
                Logger.logException(e1);
            }
			break;
		case 7:
            try {
                Gson gson = new Gson();
                UrlData data = gson.fromJson(actionParms, UrlData.class);
                if (data != null) {
                    // Only strings starting with "http" are opened, which admits "https" as well.
                    // Anything else is ignored without a message.
                    if (!TextUtils.isEmpty(data.url) && data.url.startsWith("http")) {
                        RandomUtils.openUrl(this, data.url);
                    }
                }
            } catch (Exception e2) {
                Logger.logException(e2);
            }
		    break;
		case 8:
            try {
                Gson gson = new Gson();
                ParamUrlData data1 = gson.fromJson(actionParms, ParamUrlData.class);
                if (data1 != null) {
                    if (!TextUtils.isEmpty(data1.paramUrl) && data1.paramUrl.startsWith("http")) {
                        String paramUrl = data1.paramUrl;
                        // Without a parameter name, or when the account id is empty, the URL opens
                        // unchanged.
                        if (!TextUtils.isEmpty(data1.paramName)) {
                            String accountId = CommonUtils.getAccountId();
                            if (!TextUtils.isEmpty(accountId)) {
                                paramUrl += (paramUrl.contains("?") ? "&" : "?") + data1.paramName + "=" + accountId;
                            }
                        }
                        RandomUtils.openUrl(this, paramUrl);
                    }
                }
            } catch (Exception e3) {
                Logger.logException(e3);
            }
		    break;
		// Other action ids, including 10000 and 6, have no effect.
		default:
			break;
		}
    }
}
