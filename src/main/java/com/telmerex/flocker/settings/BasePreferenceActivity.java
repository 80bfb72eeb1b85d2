/*
 * Base for preference screens. Subclasses give the XML id through getXmlResId, which must also
 * assign xmlResId, because onCreate ignores its return value and loads xmlResId.
 * getSharedPreferences is overridden to return FlockerPreferences, while getPrefs opens a named
 * private file directly. Change events are listened for only between onResume and onPause, and
 * they reach onSettingChanged on the thread recorded in onCreate.
 */
package com.telmerex.flocker.settings;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilezo.lock.R;
import com.telmerex.flocker.common.FlockerPreferences;

public abstract class BasePreferenceActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    protected int xmlResId;
    /**
     * Return the ID of the preference pane's XML resource. Sub classes should implement this.
     *
     * @return resource ID of the preference pane's XML
     */
    protected abstract int getXmlResId();

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Ignores both the name and the mode and always returns the FlockerPreferences instance.
        return FlockerPreferences.getInstance(this);
    }
    public final SharedPreferences getPrefs(String name) {
        // Calls the superclass version, so the override above is bypassed.
        return super.getSharedPreferences(name, MODE_PRIVATE);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recorded so onSharedPreferenceChanged can tell whether a change arrives on another
        // thread.
        uiThread = Thread.currentThread();
        PreferenceManager pm = getPreferenceManager();
        // Set before any preferences are loaded from XML.
        pm.setSharedPreferencesMode(MODE_MULTI_PROCESS);

        // Called only for its side effect of assigning xmlResId.
        getXmlResId();
        try {
            final View contentView =  getLayoutInflater().inflate(R.layout.activity_settings, null);
            setContentView(contentView);
        } catch (Exception e) {
            // 防止此界面因内存不足等问题导致闪退
            finish();
            return;
        }
        addPreferencesFromResource(xmlResId);
        ((TextView)findViewById(R.id.tv_title)).setText(getTitle());
        ImageView viewBack = (ImageView) findViewById(R.id.iv_back);
        if (viewBack != null) {
            viewBack.setOnClickListener(new FinishOnClickListener(this));
        }

        // 添加消失应用的消息通知
        exitReceiver = new ExitActivityReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brilezo.lock.exit_activity");
        registerReceiver(exitReceiver,intentFilter);
    }

    BroadcastReceiver exitReceiver = null ;

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (exitReceiver != null) {
                unregisterReceiver(exitReceiver);
                exitReceiver = null;
            }
        } catch (Exception e) {
            // 防止此界面因内存不足,快速退出闪退
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no changes are handled while the screen is
        // paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Null or empty keys are dropped before dispatch.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // 不在UI线程时切换到UI线程处理
        if(Thread.currentThread() == uiThread){
            onSettingChanged(sharedPreferences, key);
        } else {
            // Changes from other threads are posted with their preferences and key to run
            // onSettingChanged on the UI thread.
            runOnUiThread(new ApplyPreferenceRunnable(this, sharedPreferences, key));
        }
    }

    /**
     * Does nothing by default; subclasses override it to react to specific keys.
     */
    protected void onSettingChanged(SharedPreferences sharedPreferences, String key){
    }

    private Thread uiThread;
}
