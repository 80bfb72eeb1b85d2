/*
 * Adds a registry of shared instances keyed by path, with reference counts, and parsed views of
 * four resource kinds: image, sprite, script and media. Each kind has a version list, an address
 * table and a version index. loadFile and loadAssets strip the storage-path prefix to form the
 * key, reuse or create the instance, and count each call in refCount. Each clearEntries call
 * undoes one load, and the instance leaves the registry once the count reaches zero. The
 * constructors fill the map through the superclass, and loadAddresses then parses it into the
 * array fields. Setters update both the string entry and the field, and flush saves the map.
 */
package com.brilezo.lock.resource;

import android.content.Context;
import android.text.TextUtils;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import java.io.IOException;
import java.util.HashMap;

public final class ResourceConfig extends PropertyFile {
    /**
     * Registry keyed by path relative to the storage path. File-backed and asset-backed instances
     * share it, so whichever loader first sees a key decides how that instance is read.
     */
    public static HashMap<String, ResourceConfig> instances = new HashMap<>();
    /**
     * Version lists are comma-separated. Address tables join rows with ',' and cells with '#', so
     * "a#b,c#d" becomes {{a,b},{c,d}}.
     */
    public String[] imageVersionList;
    public String[][] imageAddress = null;
    public int imageVersionIdx;
    public String[] spriteVersionList;
    public String[][] spriteAddress = null;
    public int spriteVersionIdx;
    public String[] scriptVersionList;
    public String[][] scriptAddress = null;
    public int scriptVersionIdx;
    public String[] mediaVersionList;
    public String[][] mediaAddress = null;
    public int mediaVersionIdx;
    /**
     * Number of loadFile or loadAssets calls not yet matched by clearEntries. The call that
     * creates an instance leaves this at 1.
     */
    private int refCount = 0;

    /**
     * Receives the relative key and reads the file at the storage path plus that key.
     */
    private ResourceConfig(String path) {
        super(GlobalParam.getStoragePath() + path);
        loadAddresses();
    }

    /**
     * Reads the asset named by the relative key from the app's assets.
     */
    private ResourceConfig(String path, Context context) {
        super(path, context);
        loadAddresses();
    }

    public static ResourceConfig loadAssets(String path, Context context) {
        ResourceConfig config;
        if (path.startsWith(GlobalParam.getStoragePath()))
            path = path.substring(GlobalParam.getStoragePath().length());
        config = instances.get(path);
        if (config == null) {
            config = new ResourceConfig(path, context);
            instances.put(path, config);
        }
        config.refCount++;

        return config;
    }

    /**
     * A null or empty array gives an empty string. A null element is appended as the text "null".
     */
    private static String joinValues(String[] values, String separator) {
        if ((values == null) || (values.length == 0))
            return "";
        StringBuilder result = new StringBuilder();
        int length = values.length;
        for (int i = 0; i < length; i++) {
            String s = values[i];
            result.append(s);
            if (i < length - 1)
                result.append(separator);
        }
        return result.toString();
    }

    /**
     * Every row is written to the first row's length. A shorter later row throws
     * ArrayIndexOutOfBoundsException, and cells past that length in a longer row are left out.
     */
    private static String joinNestedValues(String[][] nestedValues, String outerSeparator, String innerSeparator) {
        if ((nestedValues == null) || (nestedValues.length == 0)) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        int outerLength = nestedValues.length;
        int innerLength = nestedValues[0].length;

        for (int i = 0; i < outerLength; i++) {
            for (int j = 0; j < innerLength; j++) {
                result.append(nestedValues[i][j]);
                if (j < innerLength - 1) {
                    result.append(innerSeparator);
                }
            }

            if (i < outerLength - 1) {
                result.append(outerSeparator);
            }
        }
        return result.toString();
    }

    /**
     * Empty input returns null, not an empty array. An empty segment, such as the middle of
     * "a,,b", becomes a null row, because splitValues returns null for an empty string.
     */
    private static String[][] splitNestedValues(String input, String outerSeparator, String innerSeparator) {
        String[][] result = (String[][]) null;

        if (!TextUtils.isEmpty(input)) {
            String[] values = splitValues(input, outerSeparator);
            int length = values == null ? 0 : values.length;
            if (length != 0) {
                result = new String[length][];

                for (int i = 0; i < length; i++) {
                    result[i] = splitValues(values[i], innerSeparator);
                    values[i] = null;
                }
            }
        }
        return result;
    }

    /**
     * For example, the storage path plus "res.cfg" and plain "res.cfg" both map to the key
     * "res.cfg" and return the same instance.
     */
    public static ResourceConfig loadFile(String path) {
        ResourceConfig config;
        if (path.startsWith(GlobalParam.getStoragePath()))
            path = path.substring(GlobalParam.getStoragePath().length());
        config = instances.get(path);
        if (config == null) {
            config = new ResourceConfig(path);
            instances.put(path, config);
        }
        config.refCount++;
        return config;
    }

    /**
     * Drops one trailing separator, so "1,2," splits to {1,2}. split treats the separator as a
     * regular expression, which matches ',' and '#' literally.
     */
    private static String[] splitValues(String target, String separator) {
        if (TextUtils.isEmpty(target))
            return null;
        if (TextUtils.isEmpty(separator)) {
            return new String[]{target};
        }
        if (target.endsWith(separator))
            target = target.substring(0, target.length() - separator.length());
        return target.split(separator);
    }

    /**
     * Every setter writes the encoded entry and the field together, so a later flush matches the
     * fields. The field keeps the caller's array.
     */
    public final void setImageVersionIdx(int value) {
        setValue("imageVersionIdx", String.valueOf(value));
        this.imageVersionIdx = value;
    }

    public final void setImageVersionList(String[] versionList) {
        setValue("imageVersionList", joinValues(versionList, ","));
        this.imageVersionList = versionList;
    }

    public final void setImageAddress(String[][] address) {
        setValue("imageAddress", joinNestedValues(address, ",", "#"));
        this.imageAddress = address;
    }

    public final void setScriptVersionIdx(int value) {
        setValue("scriptVersionIdx", String.valueOf(value));
        this.scriptVersionIdx = value;
    }

    public final void setScriptVersionList(String[] versionList) {
        setValue("scriptVersionList", joinValues(versionList, ","));
        this.scriptVersionList = versionList;
    }

    public final void setScriptAddress(String[][] address) {
        setValue("scriptAddress", joinNestedValues(address, ",", "#"));
        this.scriptAddress = address;
    }

    public final void setSpriteVersionIdx(int value) {
        setValue("spriteVersionIdx", String.valueOf(value));
        this.spriteVersionIdx = value;
    }

    public final void setSpriteVersionList(String[] versionList) {
        setValue("spriteVersionList", joinValues(versionList, ","));
        this.spriteVersionList = versionList;
    }

    public final void setSpriteAddress(String[][] address) {
        setValue("spriteAddress", joinNestedValues(address, ",", "#"));
        this.spriteAddress = address;
    }

    /**
     * Releases every registered instance regardless of refCount, so references held elsewhere
     * become released. Any exception quietly ends the loop before the registry is cleared.
     */
    public static void releaseAll() {
        synchronized (instances) {
            try {
                for (ResourceConfig config : instances.values()) {
                    config.clear();
                    config.scriptAddress = null;
                    config.spriteAddress = null;
                    config.imageAddress = null;
                    config.mediaAddress = null;
                }
                instances.clear();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs once per construction, after the superclass has read the map, and a missing key parses
     * to null. The indexes go through the setters, so they are written back into the map and
     * appear in the next save even if the source lacked them.
     */
    private void loadAddresses() {
        long then;
        then = System.currentTimeMillis();
        this.scriptAddress = splitNestedValues(getValue("scriptAddress", ""), ",", "#");
        this.spriteAddress = splitNestedValues(getValue("spriteAddress", ""), ",", "#");
        this.imageAddress = splitNestedValues(getValue("imageAddress", ""), ",", "#");
        this.mediaAddress = splitNestedValues(getValue("mediaAddress", ""), ",", "#");
        this.imageVersionList = splitValues(getValue("imageVersionList", ""), ",");
        this.scriptVersionList = splitValues(getValue("scriptVersionList", ""), ",");
        this.spriteVersionList = splitValues(getValue("spriteVersionList", ""), ",");
        this.mediaVersionList = splitValues(getValue("mediaVersionList", ""), ",");
        setImageVersionIdx(PackageUtils.toInt(getValue("imageVersionIdx", "")));
        setScriptVersionIdx(PackageUtils.toInt(getValue("scriptVersionIdx", "")));
        setSpriteVersionIdx(PackageUtils.toInt(getValue("spriteVersionIdx", "")));
        setMediaVersionIdx(PackageUtils.toInt(getValue("mediaVersionIdx", "")));
        if (AppFeatures.debugLog)
            FileLogger.info("file", new StringBuilder("initAddressList耗时：").append(System.currentTimeMillis() - then).toString());
    }

    /**
     * Undoes one load call. Only when the count reaches zero or below does it remove the registry
     * entry, and only if the entry still maps to this instance, so a newer instance under the same
     * key survives. It then empties the map.
     */
    @Override
    public final void clearEntries() {
        this.refCount = (-1 + this.refCount);
        if (this.refCount <= 0) {
            String path = this.path;
            if (path.startsWith(GlobalParam.getStoragePath()))
                path = path.substring(GlobalParam.getStoragePath().length());
            if (instances.get(path) == this)
                instances.remove(path);
            super.clearEntries();
        }
    }

    public final void setMediaVersionIdx(int value) {
        setValue("mediaVersionIdx", String.valueOf(value));
        this.mediaVersionIdx = value;
    }

    public final void setMediaVersionList(String[] versionList) {
        setValue("mediaVersionList", joinValues(versionList, ","));
        this.mediaVersionList = versionList;
    }

    public final void setMediaAddress(String[][] address) {
        setValue("mediaAddress", joinNestedValues(address, ",", "#"));
        this.mediaAddress = address;
    }

    /**
     * Sets every address and list entry to an empty string, and sets the indexes plus
     * downTotalSize and resState to 0. This happens in memory only, so flush must follow to keep
     * the changes.
     */
    public final void resetAll() {
        setImageAddress((String[][]) null);
        setScriptAddress((String[][]) null);
        setSpriteAddress((String[][]) null);
        setMediaAddress((String[][]) null);
        setImageVersionList((String[]) null);
        setScriptVersionList((String[]) null);
        setSpriteVersionList((String[]) null);
        setMediaVersionList((String[]) null);
        setImageVersionIdx(0);
        setScriptVersionIdx(0);
        setSpriteVersionIdx(0);
        setMediaVersionIdx(0);
        setValue("downTotalSize", "0");
        setValue("resState", "0");
    }

    /**
     * Writes the map to this.path through save.
     */
    public final void flush() throws IOException {
        super.save();
    }
}
