/*
 * Scene search screen with a text box, a history list and a grid of hot words. The history list is
 * a cursor over HotKeyColumns rows whose key_type is "1", ordered by key_times, and queryHistory
 * narrows it to names containing a key. The hot-word grid is filled by SceneSuggestTask. doSearch
 * hides the keyboard, passes the key to SceneSearchFragment, shows the fragment container in place
 * of the history list and reports the search. After recreation, the fragment already in
 * content_frame is reused.
 */
package com.telmerex.flocker.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.brilezo.lock.stats.StatisticsReporter;
import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.provider.HotKeyColumns;
import com.telmerex.flocker.settings.adapter.TagListAdapter;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SceneSearchActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	TagListAdapter hotAdapter;

	List<Map<String, Object>> hotWords;

	SimpleCursorAdapter historyAdapter;

	ImageView clearButton;

	ListView resultList;

	EditText searchEdit;

	LinearLayout historyLayout;

	private GridView hotGrid;

	private SceneSearchFragment searchFragment;

	View fragmentContainer;

	/**
	 * Column 1 is name, which onItemClick reads from the cursor.
	 */
	String[] projection = {
			"_id", "name", "key_times"
	};

	final void doSearch(String key) {
		try {
			InputMethodManager imm = (InputMethodManager) this.getApplicationContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The search runs only when a fragment exists, but it is reported in either case.
		if (null != searchFragment) {
			searchEdit.setText(key);
			searchFragment.search(key);
			fragmentContainer.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.GONE);
		}
		StatisticsReporter.reportSearch(key);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();

			break;
		case R.id.search_button:
			// An empty box starts no search.
			String text = searchEdit.getText().toString();
			if (!TextUtils.isEmpty(text)) {
				doSearch(text);
			}
			break;
		case R.id.clear:
			try {
				// Clearing hides the clear button and shows the history layout. Errors are
				// ignored.
				searchEdit.setText(null);
				clearButton.setVisibility(View.GONE);
				historyLayout.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
			break;
		default:
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scene_search_layout);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		findViewById(R.id.back).setOnClickListener(this);

		findViewById(R.id.search_button).setOnClickListener(this);

		Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// A fragment restored in content_frame is reused. A new one is added only when none was
		// there, so there is never a second copy.
		searchFragment = restored != null ? (SceneSearchFragment) restored : SceneSearchFragment.newInstance();
		this.fragmentContainer = findViewById(R.id.content_frame);
		if (null == searchFragment) {
			finish();
		} else {
			if (restored == null) {
				getSupportFragmentManager().beginTransaction().add(R.id.content_frame, searchFragment).commit();
			}
			// The results container stays hidden until the first search.
			fragmentContainer.setVisibility(View.GONE);

			searchEdit = (EditText) findViewById(R.id.search_edit);
			searchEdit.addTextChangedListener(new SearchTextWatcher(this));
			searchEdit.setFocusable(true);
			searchEdit.setFocusableInTouchMode(true);
			searchEdit.requestFocus();

			// The keyboard is shown by ShowKeyboardRunnable 500 ms after creation.
			new Handler().postDelayed(new ShowKeyboardRunnable(this), 500);

			clearButton = (ImageView) findViewById(R.id.clear);
			clearButton.setOnClickListener(this);
			clearButton.setVisibility(View.GONE);

			resultList = (ListView) findViewById(R.id.result_list);
			resultList.setOnItemClickListener(this);
			ContentResolver resolver = getContentResolver();
			Cursor cursor;

			cursor = resolver.query(HotKeyColumns.contentUri, projection,
					"key_type=?", new String[] {"1"}, "key_times DESC ");
			// Fetch the keywords from the server when there are none stored yet.
			if ((null == cursor || 0 == cursor.getCount()) && AppUtils.isNetworkAvailable(this)) {
				SceneLoader.fetchSceneDetail(this, 0L);
			}

			// SimpleCursorAdapter accepts a null cursor, so a failed query leaves an empty list
			// instead of crashing here.
			historyAdapter = new SimpleCursorAdapter(this, R.layout.scene_search_item_layout, cursor,
					new String[] {
						"name"
					}, new int[] {
						R.id.search_item
					});
			resultList.setAdapter(historyAdapter);

			// The history list and its layout both start hidden.
			resultList.setVisibility(View.GONE);
			historyLayout = (LinearLayout) findViewById(R.id.history_layout);
			hotGrid = (GridView) findViewById(R.id.hot_grid);
			hotWords = new ArrayList<Map<String, Object>>();
			hotAdapter = new TagListAdapter(this, hotWords);

			historyLayout.setVisibility(View.GONE);
			hotGrid.setAdapter(hotAdapter);
			hotGrid.setOnItemClickListener(new SuggestionClickListener(this));

			// Runs on SceneLoader's executor instead of the default AsyncTask one.
			new SceneSuggestTask(this).executeOnExecutor(SceneLoader.executor);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Reads the name column from the adapter's cursor at its current position. Any failure
			// is logged and no search runs.
			doSearch(historyAdapter.getCursor().getString(1));
		} catch (Exception e) {
			FileLogger.error("FL.App", "scene search onItemClick failed", e);
		}
	}

	public final void queryHistory(String key) {
		// Wrapped for a substring LIKE match: "sea" becomes "%sea%" and matches "seaside". A % or
		// _ typed by the user also acts as a wildcard.
		key = "%" + key + "%";

		ContentResolver resolver = getContentResolver();
		try {
			Cursor cursor = resolver.query(HotKeyColumns.contentUri, projection, "name LIKE ? AND key_type=? ",
					new String[] {key, "1"}, "key_times DESC ");
			// changeCursor closes the old cursor, so repeated queries do not leak cursors.
			historyAdapter.changeCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != historyAdapter) {
			// Passing null closes the current cursor when the screen is destroyed.
			historyAdapter.changeCursor(null);
		}
	}

}
