/*
 * Base for the setting screens that are not preference screens. onCreate binds CoreService in the
 * com.brilezo.lock package with auto-create, then calls initContentView for the subclass layout
 * and wires the back view. coreBinder is exposed to subclasses. coreListener is the callback that
 * onDestroy unregisters from the binder before unbinding.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;

import com.brilezo.lock.R;
import com.telmerex.flocker.lockscreen.ICoreServiceCallback;
import com.telmerex.flocker.lockscreen.ICoreService;

/**
 * 所有其它设置页面的基类
 */
public abstract class BaseSettingActivity extends BaseActivity {
    ICoreServiceCallback coreListener = new SettingCallback(this);

    protected ICoreService coreBinder;

    private ServiceConnection coreConnection = new PrefsServiceConnection(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent("com.telmerex.flocker.START_CORE_SERVICE");
        intent.setClassName("com.brilezo.lock",
        "com.telmerex.flocker.lockscreen.CoreService");
        // The connection is delivered asynchronously, so coreBinder is not set during onCreate.
        bindService(intent, coreConnection, BIND_AUTO_CREATE);
        initContentView();
        View view = findViewById(R.id.iv_back);
        if (view != null) {
            // Wired only when the layout from initContentView contains a back view.
            view.setOnClickListener(new SettingFinishClickListener(this));
        }
    }

    protected void initContentView() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // coreBinder may still be null if the service never connected; any exception is
            // swallowed so unbinding still runs.
            coreBinder.unregisterCallback(coreListener);
        } catch (Exception e) {
        }
        unbindService(coreConnection);
    }

    protected void onExitAction(String action) {
    }
}
