/*
 * Reads and writes font records in the DIY fonts content provider, mapping font_code, ttf_name,
 * image_url, font_size and font_url to and from FontData. Every method is static synchronized on
 * the class, so calls from different threads in this process run one at a time. Exceptions are
 * printed instead of thrown: a lookup returns null, a listing returns the rows read so far, and an
 * insert returns false.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telmerex.flocker.common.provider.DiyFontsContract;
import com.telmerex.locker.api.dtd.diy.FontData;

import java.util.ArrayList;
import java.util.List;

public final class FontTable {

    /**
     * Returns the first row whose font_code matches. The result is null when the provider gives no
     * cursor or no row matches. If a column read fails after the object is created, the partly
     * filled FontData is returned.
     */
    public static synchronized FontData queryFont(final Context context, final int fontCode) {
        FontData fontData = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(DiyFontsContract.contentUri, null,
                            "font_code =? ",
                            new String[] { String.valueOf(fontCode) }, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {

                    fontData = new FontData();
                    fontData.setFontCode(cursor.getInt(cursor
                            .getColumnIndex("font_code")));
                    fontData.setTtfName(cursor.getString(cursor
                            .getColumnIndex("ttf_name")));
                    fontData.setImageUrl(cursor.getString(cursor
                            .getColumnIndex("image_url")));
                    fontData.setFontlibSize(cursor.getLong(cursor
                            .getColumnIndex("font_size")));
                    fontData.setFontlibUrl(cursor.getString(cursor
                            .getColumnIndex("font_url")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fontData;
    }

    // Returns null if the provider gives no cursor.
    public static synchronized List<FontData> listFonts(Context context) {
        // The list is created before the query, so an exception while reading returns the rows
        // gathered so far rather than null.
        List<FontData> fonts = new ArrayList<FontData>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(DiyFontsContract.contentUri, null, null, null, null);
            if (cursor == null) {
                return null;
            }

            while (cursor.moveToNext()) {

                FontData fontData = new FontData();

                fontData.setFontCode(cursor.getInt(cursor
                        .getColumnIndex("font_code")));
                fontData.setTtfName(cursor.getString(cursor
                        .getColumnIndex("ttf_name")));
                fontData.setImageUrl(cursor.getString(cursor
                        .getColumnIndex("image_url")));
                // font_size is read as a long, the same type insertFont stores.
                fontData.setFontlibSize(cursor.getLong(cursor
                        .getColumnIndex("font_size")));
                fontData.setFontlibUrl(cursor.getString(cursor
                        .getColumnIndex("font_url")));

                fonts.add(fontData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fonts;
    }

    /**
     * Builds one row from the arguments and inserts it. The Uri returned by insert is ignored, so
     * true means only that no exception was thrown.
     */
    public static synchronized boolean insertFont(final Context context, final int fontCode,
            final String ttfName, final String imageUrl, long fontSize, String fontUrl) {
        boolean succeed = false;
        try {
            ContentValues values = new ContentValues();
            values.put("font_code", fontCode);
            values.put("ttf_name", ttfName);
            values.put("image_url", imageUrl);
            values.put("font_size", fontSize);
            values.put("font_url", fontUrl);
            context.getContentResolver().insert(DiyFontsContract.contentUri, values);
            succeed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succeed;
    }
}
