/*
 * Lets the user pick a city from a fixed grid, from a search screen, or from the last located
 * city, and saves the choice in shared preferences. Tapping the location row asks coreBinder for a
 * location and shows a prompt. The result comes back through onExitAction, which matches it to a
 * city, broadcasts it, shows it on the location button and closes the prompt. The search screen is
 * started with request code 1, and its return finishes this screen too.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.LocationHelper;
import com.telmerex.flocker.common.data.CityTable;
import com.telmerex.flocker.common.data.LauncherItem;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.app.CustomDialog;
import com.telmerex.lib.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 城市选择
 *
 */
public class ChooseCitySettingActivity extends BaseSettingActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Prompt shown while a location request is pending. onClick sets it, and it is dismissed and
     * nulled either in onExitAction or when the request throws.
     */
    private CustomDialog loadingDialog;
    TextView gpsCityView;
    private GridView cityGridView;
    /**
     * Located city name, read once in onCreate from "prefs_city_gpsname"; while it is empty the
     * location button does nothing.
     */
    private String gpsCityName;

    /**
     * Looks the name up in CityTable and maps its type to the city code and its order to the
     * parent code. Choosing the code already saved writes and sends nothing. Without a network the
     * prefs are still written, but a toast is shown in place of the broadcast.
     */
    private void saveCity(final String cityName) {
        LauncherItem city = CityTable.queryCityByName(this, cityName);
        final int cityCode = city.getType();
        if (FlockerUtils.getPrefs(this).getInt("prefs_city_code", 0) != cityCode) {
            SharedPreferences.Editor edit = FlockerUtils.getPrefs(this).edit();
            edit.putInt("prefs_city_code", cityCode);
            edit.putInt("prefs_city_parent_code", city.getOrder());
            edit.putString("prefs_city_name", city.getTitle());
            edit.commit();
            if (AppUtils.isNetworkConnected(getApplicationContext())) {
                Intent intent = new Intent("com.brilezo.lock.city.change").putExtra("citycode", cityCode);
                sendBroadcast(intent);
            } else {
                DialogHelper.showToastResource(this, R.string.tip_network_not_connected);
            }
        }
    }

    /**
     * The prompt is dismissed after the try block, so it closes even when matching throws or no
     * city matches. The label is set through runOnUiThread so it lands on the UI thread whichever
     * thread calls this.
     */
    @Override
    protected final void onExitAction(String cityName) {
        try {

            LauncherItem matchCity = LocationHelper.matchCity(this, cityName);
            if (matchCity != null) {
                final String resultRealCityName = matchCity.getTitle();
                final int cityCode = matchCity.getType();
                Intent intent = new Intent("com.brilezo.lock.city.change").putExtra("citycode", cityCode);
                sendBroadcast(intent);
                /**把定位的城市也写入设置界面*/
                runOnUiThread(new CityTextRunnable(this, resultRealCityName));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected final void initContentView() {
        super.initContentView();
        setContentView(R.layout.settings_choose_city);
    }

    /**
     * Any return from request 1, the search screen, finishes this screen whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.city_gps_info) {
            // The location request is made only when checkRequirements returns false.
            if (!DialogHelper.checkRequirements(this, R.string.tip_check_network, false, true)) {

                getString(R.string.tip_city_getting);
                loadingDialog = DialogHelper.createPromptDialog(this, getString(R.string.tip_city_now_getting), true);
                try {
                    // If the request fails, no location result will arrive, so the prompt
                    // dialog is closed here instead of in onExitAction.
                    coreBinder.requestLocation(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            }
        } else if (v.getId() == R.id.action_search) {

            startActivityForResult(new Intent(this, FindCitySettingActivity.class), 1);
        } else if ((v.getId() == R.id.gps_city_btn) && !TextUtils.isEmpty(gpsCityName)) {
            saveCity(gpsCityName);
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.city_gps_info).setOnClickListener(this);
        ImageView viewById = (ImageView) findViewById(R.id.action_search);
        viewById.setOnClickListener(this);
        viewById.setImageResource(R.drawable.ic_search);
        viewById.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setText(R.string.title_choose_city);
        // Each grid cell is a map with one "cityName" key bound to R.id.city_name; onItemClick
        // reads the same key back.
        String[] cityName = getResources().getStringArray(R.array.array_city);
        ArrayList<HashMap<String, Object>> gridData = new ArrayList<HashMap<String, Object>>();
        for (String city : cityName) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("cityName", city);
            gridData.add(item);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, gridData, R.layout.settings_choose_city_item,
                new String[]{"cityName"}, new int[]{R.id.city_name});
        cityGridView = (GridView) findViewById(R.id.settings_gv_city);
        cityGridView.setAdapter(adapter);
        cityGridView.setOnItemClickListener(this);
        /**加载GPS定位的城市*/
        gpsCityView = (TextView) findViewById(R.id.gps_city_btn);
        gpsCityName = FlockerUtils.getPrefs(this).getString(
                "prefs_city_gpsname", "");
        // With no stored located city the button shows the no-city text, while gpsCityName stays
        // empty so clicks on it are ignored.
        String cityDefaultText = TextUtils.isEmpty(gpsCityName) ? getString(R.string.no_city) : gpsCityName;
        gpsCityView.setText(cityDefaultText);
        gpsCityView.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds the maps built in onCreate, whose values are city strings, so reading
        // them as String works. The screen finishes even when saving fails.
        try {
            @SuppressWarnings("unchecked")
            HashMap<String, String> item = (HashMap<String, String>) cityGridView.getAdapter().getItem(position);
            final String cityName = item.get("cityName");
            saveCity(cityName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

}
