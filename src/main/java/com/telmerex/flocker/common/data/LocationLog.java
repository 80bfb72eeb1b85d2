/*
 * Exports the location records held by the user data provider to a UTF-8 text file in the log
 * directory, and adds new records to that provider. exportLocations gets every row through
 * queryLocations, writes one formatted line per record, and returns the count, 0 or -1.
 * insertLocation writes a LocationRecord through its own ContentValues conversion.
 */
package com.telmerex.flocker.common.data;

import android.content.Context;
import android.database.Cursor;

import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.provider.UserDataServiceColumns;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class LocationLog {

    // Returns the number of exported records, 0 if there are none, -1 on failure.
    public static int exportLocations(Context context, String filePath) {
        // Stays 0 when there are no records, so an empty table writes no file and returns 0
        // without checking storage.
        int items = 0;
        List<LocationRecord> records = queryLocations(context);
        if (records.size() > 0) {
            if (FlockerUtils.isStorageAvailable()) {
                try {
                    OutputStreamWriter outstream;
                    BufferedWriter buffWrite;

                    // Keeps only the last path segment, slash included: "/a/b/loc.txt" becomes
                    // "/loc.txt", which File(logsDir, ...) puts inside logsDir. With no slash,
                    // lastIndexOf gives -1, Math.max turns it into 0, and the whole name is kept.
                    filePath = filePath.substring(Math.max(0, filePath.lastIndexOf("/")), filePath.length());
                    File logsDir = FlockerUtils.getOrCreateDir("/DockLock_Full/Log/");
                    File file = new File(logsDir, filePath);
                    // Deleting an existing file first means the export holds only this run's
                    // records.
                    if (file.exists()) {
                        file.delete();
                    }
                    outstream = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                    buffWrite = new BufferedWriter(outstream);
                    try {
                    for (LocationRecord record : records) {
                        // Fields are minute section, latitude, longitude, cell id, speed and the
                        // time as an MM/dd/yy date from %tD, with each line ending in CRLF.
                        String item = String.format("P:%1$s,O:%2$s,A:%3$s,B:%4$s,S:%5$s,T:%6$s\r\n",
                                record.getMinuteSection(),
                                record.getLatitude(),
                                record.getLongitude(),
                                record.getCellId(),
                                record.getSpeed(),
                                String.format("%tD", new Date(record.getTime())));
                        buffWrite.write(item);
                    }
                    buffWrite.flush();
                    } finally {
                    buffWrite.close();
                    outstream.close();
                    }
                    // The count is set only after every line has been written and flushed.
                    items = records.size();
                } catch (IOException e1) {
                    items = -1;
                    e1.printStackTrace();
                }
            } else {
                items = -1;
            }
        }
        return items;
    }

    /**
     * Reads every row with no filter, in provider order. A row whose columns fail to read is still
     * added with the fields set before the failure. A failed query yields an empty or partial
     * list, never null, and exportLocations relies on this when it calls size().
     */
    private static List<LocationRecord> queryLocations(final Context context) {
        List<LocationRecord> list = new ArrayList<LocationRecord>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(UserDataServiceColumns.contentUri,
                    null,
                    null,
                    null,
                    null);
            while (cursor.moveToNext()) {
                LocationRecord record = new LocationRecord();
                try {
                    record.setCellId(cursor.getInt(cursor.getColumnIndex("cell_id")));
                    record.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                    record.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                    record.setSpeed(cursor.getString(cursor.getColumnIndex("speed")));
                    record.setMinuteSection(cursor.getInt(cursor.getColumnIndex("minute_section")));
                    record.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                list.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * True when the provider returns a row Uri. Resolver exceptions are not caught here.
     */
    public static boolean insertLocation(final Context context, final LocationRecord locationRecord) {
        return context.getContentResolver().insert(UserDataServiceColumns.contentUri,
                locationRecord.toContentValues()) != null;
    }
}
