/*
 * Persists the lock screen's settings in one preference file, mostly as one value per key and in a
 * few places as comma-joined lists. A global id list lives under int key 131078, and each game
 * id's resource ids live under "131077_<gameid>_resid". addResItem, addResId, removeResId and
 * removeId read, edit and rewrite these strings, and removeResId drops a game id from the global
 * list once its own list is empty. Per-index item settings use "22284xx_<index>" keys, scale
 * settings use a prefix plus baseKey(key), and float settings also update a stored version number.
 */
package com.brilezo.lock.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.log.PackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有设置的获取和保存。
 * 
 */
public final class LockSettings {

	/**
	 * PrefStore对象，实际的操作函数在PrefStore类中实现。
	 */
    private PrefStore store;

    public LockSettings() {
		this(FLockerApp.appContext);
	}

    private LockSettings(Context context) {
        store = new PrefStore(context, "brilezo_lock@DiyRmsv01");
    }

    /**
     * 判断一个指定的item是否已经保存在了相应的key的id资源列表中。<br>
     * 如果在，则返回true并从列表中删除该item，如果不在，则返回false。
     * @param id 要删除的item
     * @return 如果该item在列表中，返回true，否则返回false。
     */
    private boolean removeId(String id) {
        // Starts false and turns true on any match; every copy of id is dropped, so removing "a"
        // from "a,b,a" leaves ["b"] and returns true.
        boolean isRemoved = false;
        String resIds = store.getString(131078, "");
        // With nothing stored, nothing is written and the result is false.
        if (!TextUtils.isEmpty(resIds)) {
            List<String> oList = new ArrayList<String>();
            String[] stringArray = resIds.split(",");
            for (String temp : stringArray) {
                if (id.equals(temp)) {
                    isRemoved = true;
                } else {
                    oList.add(temp);
                }
            }
            // The list is rewritten even when id was not found, then with the same entries.
            setIdList(oList);
        }
        return isRemoved;
    }

    /**
     * Stores the entries under 131078 as one comma-joined string, skipping empty ones; the comma
     * depends on position, so ["a","b"] gives "a,b" while ["a",""] gives "a,".
     */
    private void setIdList(List<String> id) {
        // An empty list stores "" rather than removing the key.
        if (id.size() == 0) {
            store.putString(131078, "");
        } else {
            int len = id.size();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; i++) {
                String extra = "";
                if (!TextUtils.isEmpty(id.get(i))) {
                    extra = id.get(i) + (i == len - 1 ? "" : ",");
                    sb.append(extra);
                }
            }
            String idStr = sb.toString();

            store.putString(131078, idStr);
        }
    }

    /**
     * Uses the same joining rule as setIdList, written to the per-game key and committed at once;
     * gameid "g1" uses "131077_g1_resid".
     */
    private void setResList(String gameid, List<String> resid) {
        if (resid.size() == 0) {
            store.edit().putString("131077_" + gameid + "_resid", "").commit();
        } else {
            int len = resid.size();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; i++) {
                String extra = "";
                if (!TextUtils.isEmpty(resid.get(i))) {
                    extra = resid.get(i) + (i == len - 1 ? "" : ",");
                    sb.append(extra);
                }
            }
            String idStr = sb.toString();

            store.edit().putString("131077_" + gameid + "_resid", idStr).commit();
        }
    }

    /**
     * The key is "131079_<key>_<index>_resid", so setResValue("g1", 5, "n") writes
     * "131079_g1_5_resid", the only index getResValue reads.
     */
    private void setResValue(String key, int index, String value) {
        store.edit().putString("131079_" + key + "_" + String.valueOf(index) + "_resid", value).commit();
    }

    public final String getResValue(String key, String def) {
        // Reads index 5 only; names stored under other indexes are not returned here.
        return store.getPreferences().getString("131079_" + key + "_5_resid", def);
    }

    /**
     * 原始的添加已应用资源列表功能的实现。<br>
     * 先判断该item id 是否已经在列表中，如果不在，则添加并且为该item id添加响应的name。
     * @param item 要添加的item id。
     * @param index 添加name时使用的索引。
     * @param name 要与该item id相关联的name名字。
     */
    public final void addResItem(String item, int index, String name) {
        boolean isAdded = false;
        // An empty string splits into [""], so oList starts with an empty entry that setIdList
        // skips; adding "7" to nothing stores "7".
        String resIds = store.getString(131078, "");
        List<String> oList = new ArrayList<String>();
        String[] stringArray = resIds.split(",");
        for (String temp : stringArray) {
            if (item.equals(temp)) {
                isAdded = true;
            }
            oList.add(temp);
        }
        // An item already in the list keeps its old name, because neither the list nor the name is
        // rewritten.
        if (!isAdded) {
            oList.add(item);
            setIdList(oList);

            setResValue(item, index, name);
        }
    }

    /**
     * 判断一个指定的item是否已经保存在了相应的gameid的id资源列表中。<br>
     * 如果在，直接返回，如果不在，则添加。
     * @param gameid 要添加的item 关联的gameid。
     * @param id 要添加的item id。
     * 
     */
    public final void addResId(String gameid, String id) {
        boolean isAdded = false;
        // Nothing stored splits into [""], and that empty entry is dropped again when setResList
        // joins the list.
        String resIds = store.getPreferences().getString("131077_" + gameid + "_resid", "");

        List<String> oList = new ArrayList<String>();
        String[] stringArray = resIds.split(",");
        int length = stringArray.length;
        for (int i = 0; i < length; i++) {
            if (id.equals(stringArray[i])) {
                isAdded = true;
            }
            oList.add(stringArray[i]);
        }

        // 只添加编号大于 100000 的资源 id
        if (!isAdded && !TextUtils.isEmpty(id) && PackageUtils.toInt(id) > 100000) {
            oList.add(id);
            setResList(gameid, oList);
        }
    }

    public final List<String> getResIdList() {
        // Returns null, not an empty list, when nothing is stored, so callers must check for null.
        List<String> oList = null;
        String resIds = store.getString(131078, "");
        if (!TextUtils.isEmpty(resIds)) {
            oList = new ArrayList<String>();
            String[] stringArray = resIds.split(",");
            int length = stringArray.length;
            for (int i = 0; i < length; i++) {
                // Skips empty entries, such as the middle one in "a,,b".
                if (!TextUtils.isEmpty(stringArray[i])) {
                    oList.add(stringArray[i]);
                }
            }
        }
        return oList;
    }

    public final List<String> getResList(String gameid) {
        // Follows the same null-for-empty rule as getResIdList.
        List<String> oList = null;
        String resIds = store.getPreferences().getString("131077_" + gameid + "_resid", "");
        if (!TextUtils.isEmpty(resIds)) {
            oList = new ArrayList<String>();
            String[] stringArray = resIds.split(",");
            int length = stringArray.length;
            for (int i = 0; i < length; i++) {
                // Entries whose PackageUtils.toInt value is not above 100000 are left out of the
                // result but stay in the stored string.
                if (!TextUtils.isEmpty(stringArray[i])
                        && PackageUtils.toInt(stringArray[i]) > 100000) {
                    oList.add(stringArray[i]);
                }
            }
        }
        return oList;
    }

    /**
     * 从列表中删除一个该item，如果删除后，该列表为空，则同时删除资源name和id。
     * @param gameid 要删除的资源id 与id 关联的gameid。
     * @param id 要删除的id。
     */
    public final void removeResId(String gameid, String id) {
        String resIds = store.getPreferences().getString("131077_" + gameid + "_resid", "");
        if (!TextUtils.isEmpty(resIds)) {
            List<String> oList = new ArrayList<String>();
            String[] stringArray = resIds.split(",");
            int length = stringArray.length;
            for (int i = 0; i < length; i++) {
                // Removes every copy of id and rewrites the list, even when id was absent.
                if (!id.equals(stringArray[i])) {
                    oList.add(stringArray[i]);
                }
            }
            setResList(gameid, oList);
        }

        // Reads back through getResList, so remaining entries that fail the 100000 filter also
        // count as empty; then gameid leaves the global list and its index-5 name, the one
        // getResValue reads, is cleared to "".
        List<String> oList = getResList(gameid);
        if ((oList == null || oList.size() == 0)) {
            removeId(gameid);
            setResValue(gameid, 5, "");
        }
    }

    /**
     * Setter names do not pair with getters by suffix: setItemText writes the key getItemString
     * reads, and setItemInt2 writes the key getItemText reads.
     */
    public final String getItemString(int index) {
        return store.getPreferences().getString("2228489_" + index, "");
    }

    public final void setItemText(String item, int index) {
        // commit() writes synchronously before returning, so each setter that goes through edit()
        // does its own blocking write.
        store.edit().putString("2228489_" + index, item).commit();
    }

    public final String getItemText(int index) {
        return store.getPreferences().getString("2228481_" + index, "");
    }

    public final void setItemInt2(String item, int index) {
        store.edit().putString("2228481_" + index, item).commit();
    }

    /**
     * 删除指定索引下的所有条目设置。
     * @param index 条目索引。
     */
    public final void removeItem(int index) {
        // One editor and one commit clear all eight per-index keys used by the item getters and
        // setters, including the font size key 2228482.
        SharedPreferences.Editor editor = store.edit();
        editor.remove("2228489_" + index);
        editor.remove("2228488_" + index);
        editor.remove("2228487_" + index);
        editor.remove("2228486_" + index);
        editor.remove("2228485_" + index);
        editor.remove("2228483_" + index);
        editor.remove("2228482_" + index);
        editor.remove("2228481_" + index);
        editor.commit();
    }

    public final int getIndexValue(int index) {
        // Defaults to -1 here and in getIndexValue2, while getIndexValue3 and getIndexValue4
        // default to 0.
        return store.getPreferences().getInt("2228483_" + index, -1);
    }

    public final void setIndexValue(int item, int index) {
        // A negative index is ignored with no write; setIndexValue2, setIndexValue3, setItemIndex
        // and setItemFloat share this guard, but the text setters do not.
        if (index >= 0) {
            store.edit().putInt("2228483_" + index, item).commit();
        }
    }

    public final int getIndexValue2(int index) {
        return store.getPreferences().getInt("2228488_" + index, -1);
    }

    public final void setIndexValue2(int item, int index) {
        if (index >= 0) {
            store.edit().putInt("2228488_" + index, item).commit();
        }
    }

    public final int getIndexValue3(int index) {
        return store.getPreferences().getInt("2228485_" + index, 0);
    }

    public final void setIndexValue3(int item, int index) {
        if (index >= 0) {
            store.edit().putInt("2228485_" + index, item).commit();
        }
    }

    public final int getIndexValue4(int index) {
        return store.getPreferences().getInt("2228486_" + index, 0);
    }

    public final void setItemIndex(int item, int index) {
        if (index >= 0) {
            store.edit().putInt("2228486_" + index, item).commit();
        }
    }

    public final float getItemFloat(int index) {
        return store.getPreferences().getFloat("2228487_" + index, -1);
    }

    public final void setItemFloat(float item, int index) {
        if (index >= 0) {
            store.edit().putFloat("2228487_" + index, item).commit();
        }
    }

    public final float getTimeFontZoom(int index) {
        // Time font settings use "2229248_timedata_<field>_<index>"; zoom defaults to 1.0, light
        // size and colors to -1, and name and data to "".
        return store.getPreferences().getFloat("2229248_timedata_font_zoom_" + String.valueOf(index), 1.0f);
    }

    public final float getTimeFontLightSize(int index) {
        return store.getPreferences().getFloat("2229248_timedata_font_light_size_" + String.valueOf(index), -1);
    }

    public final void setTimeFontLightSize(int index, float size) {
        store.edit().putFloat("2229248_timedata_font_light_size_" + String.valueOf(index), size).commit();
    }

    public final int getTimeFontColor(int index) {
        return store.getPreferences().getInt("2229248_timedata_font_color_" + String.valueOf(index), -1);
    }

    public final void setTimeFontColor(int index, int color) {
        store.edit().putInt("2229248_timedata_font_color_" + String.valueOf(index), color).commit();
    }

    public final int getTimeFontLightColor(int index) {
        return store.getPreferences().getInt("2229248_timedata_font_light_color_" + String.valueOf(index), -1);
    }

    public final void setTimeFontLightColor(int index, int color) {
        store.edit().putInt("2229248_timedata_font_light_color_" + String.valueOf(index), color).commit();
    }

    public final String getTimeFontName(int index) {
        return store.getPreferences().getString("2229248_timedata_font_name_" + String.valueOf(index), "");
    }

    public final void setTimeFontName(int index, String name) {
        store.edit().putString("2229248_timedata_font_name_" + String.valueOf(index), name).commit();
    }

    public final String getTimeDataBin(int index) {
        return store.getPreferences().getString("2229248_timedata_bin_" + String.valueOf(index), "");
    }

    public final void setTimeDataBin(int index, String data) {
        store.edit().putString("2229248_timedata_bin_" + String.valueOf(index), data).commit();
    }

    public final int getScaleIndex(int def, String key) {
        // baseKey makes "clock_big" and "clock_small" share the key "2293761_clock", and a null or
        // empty key gives "2293761_".
        return store.getPreferences().getInt("2293761_" + baseKey(key), def);
    }

    public final void setScaleIndex(int index, String key) {
        store.edit().putInt("2293761_" + baseKey(key), index).commit();
    }

    public final float getScaleFloatValue(String key) {
        return store.getPreferences().getFloat("2293766_" + baseKey(key), 1.0f);
    }

    /**
     * Reads the 2293766 key that setScaleFloat3 writes, with default 1.0, not the 2293762 key that
     * setScaleFloat writes.
     */
    public final float getScaleFloat(String key) {
        return getScaleFloatValue(key);
    }

    public final float getScaleFloat(float def, String key) {
        return store.getPreferences().getFloat("2293762_" + baseKey(key), def);
    }

    public final void setScaleFloat(float value, String key) {
        store.edit().putFloat("2293762_" + baseKey(key), value).commit();
    }

    public final float getScaleFloat2(float def, String key) {
        return store.getPreferences().getFloat("2293764_" + baseKey(key), def);
    }

    public final void setScaleFloat2(float value, String key) {
        store.edit().putFloat("2293764_" + baseKey(key), value).commit();
    }

    public final void setScaleFloat3(float value, String key) {
        store.edit().putFloat("2293766_" + baseKey(key), value).commit();
    }

    public final String getItemValue(int index, String name, String def, String key) {
        // Index 2, name "color" and key "clock_1" give the key "2293765_clock_2_color".
        return store.getPreferences().getString("2293765_" + baseKey(key) + "_" + index + "_" + name, def);
    }

    public final void setItemValue(int index, String name, String value, String key) {
        store.edit().putString("2293765_" + baseKey(key) + "_" + index + "_" + name, value).commit();
    }

    public final int getIndexScale(int def, String key) {
        return store.getPreferences().getInt("2293763_" + baseKey(key), def);
    }

    public final void setIndexScale(int index, String key) {
        store.edit().putInt("2293763_" + baseKey(key), index).commit();
    }

    public final String getPrefString(String key) {
        // There is no separator after the prefix, so key "abc" becomes "65536abc".
        return store.getPreferences().getString("65536" + key, "");
    }

    public final void setPrefString(String key, String value) {
        store.edit().putString("65536" + key, value).commit();
    }

    public final int getIntSetting(String key) {
        // Defaults to -1 when unset.
        return store.getPreferences().getInt("2359299" + key, -1);
    }

    public final void setIntSetting(String key, int index) {
        store.edit().putInt("2359299" + key, index).commit();
    }

    /**
     * Version number shared by both float-setting families; getVersion reads 12 when none is
     * stored.
     */
    private void saveVersion(int version) {
        store.edit().putInt("65537", version).commit();
    }

    private int getVersion() {
        return store.getPreferences().getInt("65537", 12);
    }

    public final float getFloatSetting(String key) {
        return store.getPreferences().getFloat("2359298" + key, 1.0f);
    }

    public final void setFloatSetting(String key, float index) {
        // Passes version 12, the same value as the getVersion default.
        setFloatSettingWithVersion(key, index, 12);
    }

    public final void setFloatSettingWithVersion(String key, float index, int version) {
        // Only raises or rewrites the stored version: stored 10 with version 12 saves 12, while
        // stored 15 keeps 15. The float is written either way.
        if (getVersion() <= version) {
            saveVersion(version);
        }
        store.edit().putFloat("2359298" + key, index).commit();
    }

    public final float getFloatSettingV(String key) {
        // Defaults to 0, unlike getFloatSetting, which defaults to 1.0.
        return store.getPreferences().getFloat("2359297" + key, 0f);
    }

    public final void setFloatSetting2(String key, float index) {
        setFloatSettingWithVersion2(key, index, 12);
    }

    public final void setFloatSettingWithVersion2(String key, float index, int version) {
        if (getVersion() <= version) {
            saveVersion(version);
        }
        store.edit().putFloat("2359297" + key, index).commit();
    }

    /**
     * 取key中第一个“_”之前的部分作为基础key。
     */
    private static String baseKey(String key) {
        String oKey = "";
        // A null or empty key yields "", and "a_b_c" yields "a".
        if (!TextUtils.isEmpty(key)) {
            int index = key.indexOf("_");
            oKey = (index == -1 ? key : key.substring(0, index));
        }
        return oKey;
    }

    public final float getItemFontSize(int index) {
        // The font size defaults to 32.
        return store.getPreferences().getFloat("2228482_" + index, 32);
    }

    public final String getSceneText() {
        // Returns null when unset, so callers must check for null.
        return store.getString(2228738, null);
    }

    public final void setSceneText(String editSceneText) {
        store.putString(2228738, editSceneText);
    }

    public final String getSceneText2() {
        return store.getString(2228737, null);
    }

    public final void setSceneText2(String text) {
        store.putString(2228737, text);
    }

    public final String getDefaultCode() {
        return store.getString(131073, "200000");
    }

    public final void setLogoText2(String text) {
        // Writes key 131073, the value getDefaultCode reads with default "200000".
        store.putString(131073, text);
    }

    public final String getDefaultCode2() {
        return store.getString(131074, "100000");
    }

    public final void setDefaultCode2(String text) {
        store.putString(131074, text);
    }

    public final String getBinString(int index, String def) {
        return store.getPreferences().getString("131076_" + index + "_bin", def);
    }

    public final void setBinString(int index, String data) {
        store.edit().putString("131076_" + index + "_bin", data).commit();
    }

    public final String getBinText() {
        return store.getString(131076, null);
    }

    public final void setBinText(String data) {
        store.putString(131076, data);
    }

    public final String getResIdString(int index, String def) {
        return store.getPreferences().getString("131074_" + String.valueOf(index) + "_resid", def);
    }

    public final int getMaxResIndex(String gameid) {
        // Stays -1 when the list is null or empty; ["100005", "100020"] gives 100020.
        int maxId = -1;
        try {
            List<String> oList = getResList(gameid);
            if (oList != null && oList.size() > 0) {
                for (String temp : oList) {
                    // If Integer.valueOf throws on an entry, the catch returns the largest value
                    // parsed before it.
                    maxId = (Integer.valueOf(temp) > maxId ? Integer.valueOf(temp) : maxId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxId;
    }

    public final void setResIdString(int index, String data) {
        store.edit().putString("131074_" + String.valueOf(index) + "_resid", data).commit();
    }

    public final String getResIdText() {
        // Returns this file name when nothing is stored.
        return store.getString(131075, "diy_unlock_v10.bin");
    }

    public final void setResIdText(String data) {
        store.putString(131075, data);
    }

    public final String getTimeDateLevels() {
        return store.getString(131090, null);
    }

    public final void setTextH(String text) {
        // Writes 131090, the key getTimeDateLevels reads.
        store.putString(131090, text);
    }

    public final void setListOfIds(int version, List<String> ids) {
        // The format is the version followed by each id, each with a trailing comma. Version 3
        // with ids [a, b] gives "3,a,b,", and null ids give "3,". getItemIdList reads this back.
        StringBuilder sb = new StringBuilder();
        sb.append(version).append(",");
        if (ids != null) {
            for (String temp : ids) {
                sb.append(temp).append(",");
            }
        }
        store.putString(2228496, sb.toString());
    }

    public final String getItemIdList() {
        return store.getString(2228496, null);
    }

    /** The DIY items' id list is stored. */
    public final boolean hasDiyItems() {
        return !TextUtils.isEmpty(getItemIdList());
    }

    public final boolean getFlagA() {
        // The flag getters default to true, except isUnlockEffectEnabled, which defaults to false.
        return store.getBoolean(2162689, true);
    }

    public final void setFlagA(boolean flag) {
        store.putBoolean(2162689, flag);
    }

    public final boolean getFlagP() {
        return store.getBoolean(2228484, true);
    }

    public final boolean getFlagB() {
        return store.getBoolean(2162690, true);
    }

    public final void setFlagB(boolean flag) {
        store.putBoolean(2162690, flag);
    }

    public final boolean getFlagC() {
        return store.getBoolean(2162691, true);
    }

    public final void setFlagC(boolean flag) {
        store.putBoolean(2162691, flag);
    }

    public final boolean getFlagD() {
        return store.getBoolean(2162692, true);
    }

    public final void setFlagD(boolean flag) {
        store.putBoolean(2162692, flag);
    }

    public final boolean isUnlockEffectEnabled() {
        return store.getBoolean(2229008, false);
    }

    public final void setUnlockEffectEnabled(boolean enabled) {
        store.putBoolean(2229008, enabled);
    }

    public final String getSecondaryText() {
        return store.getPreferences().getString("2229250", "");
    }

    public final void setSecondaryText(String primary) {
        // Key 2229250 pairs with getSecondaryText; setExtraText writes 2229249 for getExtraText.
        store.edit().putString("2229250", primary).commit();
    }

    public final String getExtraText() {
        return store.getPreferences().getString("2229249", "");
    }

    public final void setExtraText(String secondary) {
        store.edit().putString("2229249", secondary).commit();
    }

    /**
     * 关闭偏好设置对象，并将其置空。
     */
    public final void close() {
        // After close, any other call dereferences the null store and throws NullPointerException.
        if (store != null) {
            store.close();
        }
        this.store = null;
    }

}
