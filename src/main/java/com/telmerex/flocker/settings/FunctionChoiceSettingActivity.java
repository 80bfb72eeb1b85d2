/*
 * Lets the user choose which functions are enabled from a fixed set of nine, shown as a grid of
 * checkable items. onCreate reads the comma-separated ids from preferences and lists the selected
 * ones first, in saved order. The unselected ones follow in table order. Each tap toggles an item
 * and rewrites the preference string. It then broadcasts the string and resets the
 * FunctionSwitches store, refilling it from the selected ids.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.brilezo.lock.prefs.FunctionSwitches;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.adapter.CheckItemAdapter;
import com.telmerex.flocker.settings.model.SettingItem;
import com.telmerex.lib.log.PackageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FunctionChoiceSettingActivity extends BaseSettingActivity implements AdapterView.OnItemClickListener {

    private GridView gridView;

    private int selectedCount = 0;

    private TextView countView;

    /**
     * Index i of this array, iconResIds and the setting_items title array all describe one
     * function, so the three must stay in the same order.
     */
    private static final int[] settingValues = new int[] {
            1, 6, 5, 2, 7, 4, 3, 10, 11
    };

    private static final int[] iconResIds = new int[] {
            R.drawable.setting_unlock, R.drawable.setting_message, R.drawable.setting_private,
            R.drawable.setting_costs, R.drawable.setting_silence, R.drawable.setting_lockscreen,
            R.drawable.setting_flag, R.drawable.setting_gallery, R.drawable.setting_camera
    };

    private com.telmerex.flocker.settings.adapter.CheckItemAdapter functionAdapter;

    private List<SettingItem> items;

    private String[] titles = null;

    private String selectedValues = "";

    /**
     * This list holds the current selection in memory; it is written back as "id,id," with a
     * trailing comma.
     */
    private List<String> selectedIds = null;

    @Override
    public final void initContentView() {
        super.initContentView();
        setContentView(R.layout.setting_gallery_fragment_content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titles = getResources().getStringArray(R.array.setting_items);
        countView = (TextView) findViewById(R.id.tv_selected_count);
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.setting_function_choice);

        selectedIds = new ArrayList<String>();
        selectedValues = FlockerUtils.getPrefs(FunctionChoiceSettingActivity.this).getString(
                "prefs_function_select", AppFeatures.defaultFunctions);

        // Only a value containing a comma is parsed, so a saved value with one id and no comma
        // counts as no selection. The trailing comma written by onItemClick keeps single
        // selections parseable, and split drops the trailing empty piece: "6,3," yields ["6","3"]
        // and a count of 2.
        if (!TextUtils.isEmpty(selectedValues) && selectedValues.contains(",")) {
            String[] functions = selectedValues.split(",");
            selectedCount = functions.length;
            Collections.addAll(selectedIds, functions);
        } else {
            selectedCount = 0;
        }
        countView.setText(String.format(getString(R.string.function_selected_count), selectedCount));
        items = new ArrayList<SettingItem>();
        // Maps each saved id to its table position. For example, id 5 sits at index 2, so
        // titles[2] and iconResIds[2] are used. Ids not in the table are skipped, and a
        // non-numeric id makes parseInt throw.
        for (String functionKey : selectedIds) {
            int function = Integer.parseInt(functionKey);
            int pos = 0;
            for (int funcitons : settingValues) {
                if (funcitons == function) {
                    SettingItem item = new SettingItem();
                    item.setTitle(titles[pos]);
                    item.setIcon(getResources().getDrawable(iconResIds[pos]));
                    item.setFunctionId(settingValues[pos]);
                    item.setChecked(true);
                    items.add(item);
                    break;
                }
                pos++;
            }
        }
        // When every function is already selected, nothing is added. Otherwise unchecked items
        // follow, skipping selected ids and function 3 on type-22 devices. With no selection the
        // skip test is not run, so all nine appear unchecked, function 3 included. A saved "6,1,"
        // gives 6 and 1 checked, then 5, 2, 7, 4, 3, 10 and 11.
        if (selectedCount != settingValues.length) {
            int pos = 0;
            for (int funcitons : settingValues) {
                boolean chosen = false;
                if (selectedCount > 0) {
                    for (String functionKey : selectedIds) {
                        if (funcitons == Integer.parseInt(functionKey)) {
                            chosen = true;
                            break;
                        }
                    }
                    if (chosen || AppFeatures.isDeviceType22 && funcitons == 3) {
                        pos++;
                        continue;
                    }
                }
                SettingItem item = new SettingItem();
                item.setTitle(titles[pos]);
                item.setIcon(getResources().getDrawable(iconResIds[pos]));
                item.setFunctionId(settingValues[pos]);
                items.add(item);
                pos++;
            }
        }

        gridView = (GridView) findViewById(R.id.gv_function_content);
        functionAdapter = new CheckItemAdapter(this, items);
        gridView.setAdapter(functionAdapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores clicks beyond the list.
        if (position < items.size()) {

            boolean checked = items.get(position).isChecked();
            items.get(position).setChecked(!checked);
            // Checking appends the id to the end of the selection; unchecking removes the first
            // equal id string.
            if (!checked) {
                selectedCount++;
                selectedIds.add(String.valueOf(items.get(position).getFunctionId()));
            } else {
                selectedCount--;
                selectedIds.remove(String.valueOf(items.get(position).getFunctionId()));
            }
            countView
                    .setText(String.format(getString(R.string.function_selected_count), selectedCount));
            if (selectedIds != null) {
                // Builds the same "1,6," form that onCreate parses.
                StringBuilder selectedIdsBuilder = new StringBuilder();
                for (String selectedId : selectedIds) {
                    selectedIdsBuilder.append(selectedId);
                    selectedIdsBuilder.append(",");
                }
                FlockerUtils.getPrefs(FunctionChoiceSettingActivity.this).edit()
                        .putString("prefs_function_select", selectedIdsBuilder.toString())
                        .commit();

                Intent intent = new Intent();
                intent.setAction("com.brilezo.lock.function.change");
                intent.putExtra("prefs_function_select", selectedIdsBuilder.toString());
                sendBroadcast(intent);
                // 同步function_switches数据
                FunctionSwitches switches = new FunctionSwitches(this);
                switches.saveSwitches(false, false, false, false, false, false, false, false, false);
                if (selectedIds.size() > 0) {
                    switches.beginEdit();
                    for (String selectedId : selectedIds) {
                        switches.setSwitchTrue(PackageUtils.parseInt(selectedId, -1));
                    }
                    switches.endEdit();
                }
                switches.close();
            }
            // Redraws the check marks only; item order is not rearranged until the screen is
            // opened again.
            functionAdapter.notifyDataSetChanged();
        }
    }

}
