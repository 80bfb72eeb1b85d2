/*
 * Keeps a flat map of string key-value pairs, read from an asset, a stream or a file of key=value
 * lines, and writes it back in the same format. Each constructor runs one loader and records
 * success in loaded. A finally block empties the map whenever loading did not succeed, so a failed
 * read never leaves partial entries. Map access locks on the map object, and saveToFile, save,
 * reload and getValue(String) also lock the instance. clear() releases the map entirely, after
 * which isReleased returns true.
 */
package com.brilezo.lock.resource;

import android.content.Context;
import android.text.TextUtils;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

public class PropertyFile {
    /**
     * Parsed pairs. clear() sets this to null. getValue copes with null, but setValue, size,
     * saveToFile and the file loaders must not run after that.
     */
    private HashMap<String, String> entries = new HashMap<String, String>();
    /**
     * True after a successful load or save. clearEntries and reload set it back to false.
     */
    public boolean loaded = false;
    /**
     * Source path for the file and asset constructors. save and reload treat it as a file system
     * path. It stays null for the stream constructor.
     */
    public String path;
    private static final String LINE_SEPARATOR = System
		.getProperty("line.separator");

    /**
     * A null stream makes loadStream return false, so loaded stays false and the map stays empty.
     * A printed IOException also leaves it empty.
     */
    public PropertyFile(InputStream inputStream) {
        try {
            this.loaded = loadStream(inputStream);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (this.loaded == false)
                this.entries.clear();
        }
    }

    /**
     * A missing file is not an error here: loadFile returns false and the instance starts empty
     * with loaded false. Read errors also go to the file log.
     */
    public PropertyFile(String path) {
        try {
            this.loaded = false;
            this.path = path;
            this.loaded = loadFile(this.path);
            return;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            FileLogger.error(ioe);
            if (AppFeatures.debugLog)
                FileLogger.error("file", "FileData ioe:" + ioe);
            return;
        } finally {
            if (this.loaded == false)
                this.entries.clear();
        }
    }

    /**
     * loaded becomes true only if loadAssets returns without throwing; for example, a missing
     * asset makes open throw and leaves the map empty.
     */
    public PropertyFile(String path, Context context) {
        try {
            this.loaded = false;
            this.path = path;
            loadAssets(this.path, context);
            this.loaded = true;
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (this.loaded == false)
                this.entries.clear();
        }
    }

    /**
     * Unlike the other loaders, this one replaces the map instead of clearing it. It also reads
     * with the platform default charset rather than UTF-8.
     */
    private void loadAssets(String path, Context context) throws IOException {
        synchronized (this.entries) {
            this.entries = new HashMap<String, String>();
            InputStream inputStream = context.getAssets().open(path);
            InputStreamReader isr = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(isr);
            while (true) {
                String str = bufferedReader.readLine();
                // Reading stops at end of input (readLine returns null) or at the first empty
                // line, so nothing after a blank line is read.
                if (TextUtils.isEmpty(str))
                    break;
                // Only lines that split into exactly two parts are kept. 'a=b' is stored. 'a=b=c'
                // gives three parts and 'k=' gives one, because split drops the trailing empty
                // piece, so both are skipped. A later duplicate key overwrites an earlier one.
                String[] pair = str.split("=");
                if ((pair != null) && (pair.length == 2))
                    this.entries.put(pair[0], pair[1]);
            }
            bufferedReader.close();
            isr.close();
            inputStream.close();
        }
    }

    /**
     * Returns false only for a null stream. It closes the caller's stream after reading.
     */
    private boolean loadStream(InputStream is) throws IOException {
        boolean bool = true;
        synchronized (this.entries) {
            if (is != null) {
                this.entries.clear();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "utf-8"));
                while (true) {
                    String str = bufferedReader.readLine();
                    if (TextUtils.isEmpty(str))
                        break;
                    String[] pair = str.split("=");
                    if ((pair != null) && (pair.length == 2))
                        this.entries.put(pair[0], pair[1]);
                }
                bufferedReader.close();
                is.close();
            } else {
                bool = false;
            }
        }
        return bool;
    }

    /**
     * Returns false when the file does not exist, after the map has already been cleared.
     */
    private boolean loadFile(String path) throws IOException {
        boolean bool = true;
        synchronized (this.entries) {
            this.entries.clear();
            File file = new File(path);
            if (file.exists() == true) {
                FileInputStream fileInputStream = new FileInputStream(file);
                DataInputStream dataInputStream = new DataInputStream(fileInputStream);
                BufferedReader reader = new BufferedReader(new InputStreamReader(dataInputStream, "utf-8"));
                while (true) {
                    String str = reader.readLine();
                    if (TextUtils.isEmpty(str))
                        break;
                    String[] pair = str.split("=");
                    if ((pair != null) && (pair.length == 2))
                        this.entries.put(pair[0], pair[1]);
                }
                reader.close();
                dataInputStream.close();
                fileInputStream.close();
            } else {
                bool = false;
            }
        }
        return bool;
    }

    /**
     * Parses the same way as loadFile, but a missing file throws FileNotFoundException instead of
     * returning false.
     */
    private synchronized void reloadFile(String path) throws IOException {
        synchronized (this.entries) {
            this.entries.clear();
            File file = new File(path);
            FileInputStream fileInputStream = new FileInputStream(file);
            DataInputStream dataInputStream = new DataInputStream(fileInputStream);
            BufferedReader reader = new BufferedReader(new InputStreamReader(dataInputStream, "utf-8"));
            while (true) {
                String str = reader.readLine();
                if (TextUtils.isEmpty(str))
                    break;
                String[] pair = str.split("=");
                if ((pair != null) && (pair.length == 2))
                    this.entries.put(pair[0], pair[1]);
            }
            reader.close();
            dataInputStream.close();
            fileInputStream.close();
        }
    }

    /**
     * Writes to the given path without changing this.path, after first creating any missing parent
     * folders.
     */
    public final synchronized void saveToFile(String path) throws IOException {
        File file = new File(path);
        File parentFile = file.getParentFile();
        try {
            if (parentFile != null) {
                if (!parentFile.exists()) {
                    // retry creating the folder a few times, waiting 200 ms between attempts
                    byte tries = 5;
                    // mkdirs is tried at most six times, with five waits between tries. If it
                    // still fails, nothing is reported here and the FileOutputStream below throws
                    // instead.
                    while (!parentFile.mkdirs()) {
                        tries = (byte) (tries - 1);
                        if (tries < 0)
                            break;
                        try {
                            long then = System.currentTimeMillis();
                            while (System.currentTimeMillis() - then < 200L)
                                Thread.yield();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        StringBuffer content = new StringBuffer();
        // The first line is a single space, not an empty line, so the loaders read past it; it
        // splits into one part and is skipped.
        content.append(" " + LINE_SEPARATOR);
        synchronized (this.entries) {
            for (Map.Entry<String, String> entry : this.entries.entrySet()) {
                content.append(entry.getKey());
                content.append("=").append(entry.getValue()).append(LINE_SEPARATOR);
            }
        }
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            OutputStreamWriter writer = new OutputStreamWriter(outputStream, "utf-8");
            writer.write(content.toString());
            writer.flush();
            // Forces the written bytes to the device before the streams are closed.
            outputStream.getFD().sync();
            writer.close();
        } finally {
            outputStream.close();
        }
        if (!this.loaded)
            this.loaded = true;
    }

    /**
     * Both null and the literal string "null" are stored as an empty string. Such an entry is
     * saved as 'key=', which the loaders skip.
     */
    public void setValue(String key, String value) {
        synchronized (this.entries) {
            if ("null".equals(value))
                this.entries.put(key, "");
            else if (value == null)
                this.entries.put(key, "");
            else
                this.entries.put(key, value);
        }
    }

    /**
     * Re-reads this.path into the same map. On an IOException, loaded stays false, and nothing
     * here clears the pairs parsed before the error.
     */
    public synchronized boolean reload() {
        try {
            this.loaded = false;
            reloadFile(this.path);
            this.loaded = true;
            return this.loaded;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this.loaded;
    }

    /**
     * A missing key returns defValue, which may be null. A stored "null" returns an empty string.
     * With a released map, it returns defValue, or an empty string when defValue is null. The
     * field is read once into a local so the null check and the lock use the same map.
     */
    public String getValue(String key, String defValue) {
        String str;
        HashMap<String, String> map = this.entries;
        if (map == null) {
            if (defValue == null) {
                str = "";
            } else {
                str = defValue;
            }
        } else {
            synchronized (map) {
                str = map.get(key);
                if (str == null)
                    str = defValue;
                else if (str.equals("null"))
                    str = "";
            }
        }
        return str;
    }

    public final synchronized void save() throws IOException {
        saveToFile(this.path);
    }

    /**
     * Passes an empty default, so this overload never returns null.
     */
    public synchronized String getValue(String key) {
        return getValue(key, "");
    }

    public final void clear() {
        if (this.entries != null)
            this.entries.clear();
        this.entries = null;
        this.path = null;
        this.loaded = false;
    }

    /**
     * Empties the map but keeps both the map and path, so reload can fill it again. An empty or
     * released map is left alone, and loaded is not reset in that case.
     */
    public void clearEntries() {
        if ((this.entries != null) && (this.entries.size() != 0)) {
            synchronized (this.entries) {
                this.entries.clear();
                this.loaded = false;
            }
        }
    }

    public final boolean isReleased() {
        return this.entries == null;
    }

    public final int size() {
        return this.entries.size();
    }
}
