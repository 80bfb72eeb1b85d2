/*
 * Lets the user pick a city from the city content provider, listed in pinyin order and shown as
 * "name - province". searchCities, driven by the search box's text watcher, swaps the adapter's
 * cursor for prefix matches. Tapping a row looks the city up by name. If the city differs from the
 * saved one, its codes and name are stored in preferences and the change is broadcast when a
 * network is connected. The activity then closes.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.CityTable;
import com.telmerex.flocker.common.data.LauncherItem;
import com.telmerex.flocker.common.provider.CityContract;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.util.AppUtils;

public class FindCitySettingActivity extends BaseSettingActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    SimpleCursorAdapter adapter;
    EditText searchBox;
    ImageView clearButton;

    /**
     * CursorAdapter requires the _id column. The third column joins name and province under the
     * alias ShowName, which is the only column the list displays.
     */
    String[] projection = new String[] { "_id", "name", "name||' - '||province As ShowName" };

    /**
     * Appends % so each term matches as a prefix of full pinyin, name or title pinyin; "bei"
     * becomes "bei%". changeCursor closes the previous cursor. A failed query is printed and the
     * old results stay.
     */
    public final void searchCities(String name) {
    	name = name+"%";
    	try {
    		Cursor csr = getContentResolver().
            		query(CityContract.contentUri, projection,
            		"quan_pinyin LIKE ? OR name LIKE ? OR title_pinyin LIKE ? OR quan_pinyin LIKE ? ",
            				new String[]{name,name,name,name}, "quan_pinyin" );
    		adapter.changeCursor(csr);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
	protected final void initContentView() {
		setContentView(R.layout.setting_city_finder_screen);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Result code 1 is set first, so it is returned however the activity finishes.
        setResult(1);
        searchBox = (EditText) findViewById(R.id.findcityname);
        searchBox.addTextChangedListener(new CitySearchTextWatcher(this));
        clearButton = (ImageView) findViewById(R.id.city_search_clear);
        clearButton.setOnClickListener(new CitySearchClearClickListener(this));
    	// The clear button starts hidden.
    	clearButton.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.listView1);
        listView.setOnItemClickListener(this);

        // Starts with every city, unfiltered.
        Cursor csr = getContentResolver().
        		query(CityContract.contentUri, projection, null, null, "quan_pinyin");
        adapter = new SimpleCursorAdapter(this, R.layout.setting_city_finder_item, csr, 
        		new String[] { "ShowName" }, new int[] { R.id.City_Name });
        listView.setAdapter(adapter);
    } 
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		try {
	        // Passing null closes the current cursor.
	        adapter.changeCursor(null);
	        listView = null;
	        searchBox = null;
	        clearButton = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
	        InputMethodManager manager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
	        manager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 游标需移到被点击的行
		Cursor cursor = adapter.getCursor();
		// Column 1 is "name" in the projection, so the row's city name is read from it.
		cursor.moveToPosition(position);
		String cityName = cursor.getString(1);
		// The city's getType value is used as its code, getOrder as the parent code and getTitle
		// as the stored name.
		LauncherItem city = CityTable.queryCityByName(this, cityName);
		int citycode = FlockerUtils.getPrefs(this).getInt("prefs_city_code", 0);
		// Nothing is written or broadcast when the saved code already matches; the saved code
		// defaults to 0.
		if(citycode!=city.getType()){
			SharedPreferences.Editor editor = FlockerUtils.getPrefs(this).edit();
			editor.putInt("prefs_city_code", city.getType());
			editor.putInt("prefs_city_parent_code", city.getOrder());
			editor.putString("prefs_city_name", city.getTitle());
			editor.commit();
			// Without a connection the new city is still saved, but only a toast is shown instead
			// of the broadcast.
			if(AppUtils.isNetworkConnected(getApplicationContext())){
	    		Intent intent = new Intent();
				intent.putExtra("citycode", city.getType());
	    		intent.setAction("com.brilezo.lock.city.change");
	    		sendBroadcast(intent);
        	} else 
				DialogHelper.showToastResource(this, R.string.city_change_want_connection);
		}
	    finish();
	}
}
