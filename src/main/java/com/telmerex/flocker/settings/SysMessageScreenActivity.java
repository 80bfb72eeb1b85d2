/*
 * Lists stored system messages and runs a message's action when it is tapped. onCreate cancels
 * notification 200, reads the messages from MessageStore and clears the store at once, keeping
 * only messages whose action is 10000 or at most 9 and copying each into a PlanInfo row. A tap
 * reports that row's message id to StatisticsReporter and passes the action code and its
 * parameters to FlockerFunction.doAction.
 */
package com.telmerex.flocker.settings;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.common.data.AdMessage;
import com.telmerex.flocker.common.data.MessageStore;
import com.telmerex.flocker.settings.adapter.ModuleListAdapter;
import com.telmerex.flocker.settings.function.FlockerFunction;
import com.telmerex.flocker.settings.model.PlanInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 通告信息列表页面
 */
public class SysMessageScreenActivity extends BaseSettingActivity implements AdapterView.OnItemClickListener {
    
    private ModuleListAdapter adapter;
    private List<PlanInfo> messages;
    private ListView listView;
    
    @Override
    protected final void initContentView() {
        super.initContentView();
        setContentView(R.layout.messages_screen_view_activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 当打开本Activity后，通知已读了
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (null != notificationManager) {
                notificationManager.cancel(200);
            }
        } catch (Exception e) {
        }
        
        messages = new ArrayList<PlanInfo>();
        List<AdMessage> adList = MessageStore.getMessages(this);
        // The store is emptied right after reading, so the rows exist only in this activity's list
        // and are gone once it is destroyed.
        MessageStore.clearMessages(this);
        if (null != adList && adList.size() > 0) {
            for (AdMessage adMessage : adList) {
                if (null != adMessage 
                        && ((adMessage.getAction() == 10000 || adMessage.getAction() <= 9))) {
                    PlanInfo planInfo = new PlanInfo();
                    // PlanInfo fields carry the message: timestamp is the message id, planName the
                    // title, planUrl the content, state the action code and planKey the action
                    // parameters.
                    planInfo.setTimestamp(adMessage.getMsgId());
                    planInfo.setPlanName(adMessage.getTitle());
                    planInfo.setPlanUrl(adMessage.getContent());
                    planInfo.setState(adMessage.getAction());
                    planInfo.setPlanKey(adMessage.getActionParams());
                    messages.add(planInfo);
                }
                
            }
        }
        ((TextView) findViewById(R.id.title_head_txt)).setText(R.string.sync_content_system_messages_title);
        listView = (ListView) findViewById(R.id.message_list);
        adapter = new ModuleListAdapter(this, messages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the rows and views; messages is null after this.
        if (null != messages) {
            messages.clear();
        }
        listView = null;
        adapter = null;
        messages = null;
    }
    
    @Override
    public void onItemClick(AdapterView<?> view, View convertView, int position, long id) {
        // Ignores positions outside the list, such as a header or footer position.
        if (position >= 0 && position < messages.size()) {
            final PlanInfo planInfo = messages.get(position);
            StatisticsReporter.reportMessageOpened(planInfo.getTimestamp());
            FlockerFunction.doAction(SysMessageScreenActivity.this, planInfo.getState(), planInfo.getPlanKey());
        }
    }
}
