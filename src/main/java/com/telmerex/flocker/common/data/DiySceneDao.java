/*
 * Reads and writes the locally saved DIY scene rows behind one content URI, each row keyed by its
 * code and often looked up by its share code. Every method builds its own ContentResolver query,
 * update or insert, and each method that opens a cursor closes it in a finally block. Beans go out
 * through toContentValues and whole rows come back through cursorToSceneData. The scene_select
 * flag marks the current scene: selectScene sets it, and getSelectedCode, getSelectedPlanPath and
 * isSceneSelected read it. Lookups by share code fall back to the caller's own code when no code
 * is found for that share code.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.json.DiyRmsBean;
import com.telmerex.diyshare.api.dtd.share.DiySceneData;
import com.telmerex.flocker.common.provider.SceneDiySaveColumns;

import java.util.List;

public final class DiySceneDao {
    /**
     * Maps a bean onto column values for both updates and inserts, so updateScene,
     * updateSceneByCode, insertScenes and saveScene all write the same set of columns. The
     * privilege int is boxed so that ContentValues stores it as an Integer.
     */
    private static ContentValues toContentValues(DiyRmsBean bean) {
        ContentValues cv = new ContentValues();
        cv.put("code", bean.getCode());
        cv.put("scene_name", bean.getSceneName());
        cv.put("thumb", bean.getThumbPath());
        cv.put("updateTime", bean.getTime());
        cv.put("plan_path", bean.getPlanPath());
        cv.put("full_img_path", bean.getFullImgPath());
        cv.put("wallpaper_path", bean.getWallPaperPath());
        cv.put("author", bean.getAuthor());
        cv.put("share_code", bean.getShareCode());
        cv.put("description", bean.getDescription());
        cv.put("privilege", Integer.valueOf(bean.getPrivilege()));
        cv.put("label", bean.getLabel());
        cv.put("share_html", bean.getShareHtml());
        cv.put("upoad_user_id", bean.getUploadUserId());

        return cv;
    }

    /**
     * Fills a DiySceneData from the cursor's current row by looking up each column by name, so the
     * cursor must already sit on a row and must have been queried with those columns.
     * querySceneData meets this by asking for every column and moving to the first row. Any
     * exception thrown while reading gives null, so callers never receive a partly filled object.
     */
    private static DiySceneData cursorToSceneData(Cursor cursor) {
        DiySceneData data = null;
        try {
            data = new DiySceneData();
            data.setShareCode(cursor.getString(cursor
                    .getColumnIndex("share_code")));
            data.setSceneName(cursor.getString(cursor
                    .getColumnIndex("scene_name")));
            data.setAuthorName(cursor.getString(cursor
                    .getColumnIndex("author")));
            data.setIntro(cursor.getString(cursor
                    .getColumnIndex("description")));
            data.setImgUrl(cursor.getString(cursor
                    .getColumnIndex("thumb_url")));
            data.setConfigUrl(cursor.getString(cursor
                    .getColumnIndex("configUrl")));
            data.setResUrl(cursor.getString(cursor
                    .getColumnIndex("resUrl")));
            data.setResSize(cursor.getInt(cursor
                    .getColumnIndex("resSize")));
            data.setCreateTime(cursor.getLong(cursor
                    .getColumnIndex("createTime")));
            data.setUpdateTime(cursor.getLong(cursor
                    .getColumnIndex("updateTime")));
            data.setTags(cursor.getString(cursor
                    .getColumnIndex("tags")));
            // The stored int is narrowed to a byte, so only its low eight bits survive.
            data.setPrivilege((byte) cursor.getInt(cursor
                    .getColumnIndex("privilege")));
            data.setMinKernel(cursor.getInt(cursor
                    .getColumnIndex("minKernel")));
            data.setDiyCode(cursor.getString(cursor
                    .getColumnIndex("code")));
            data.setShareHtml(cursor.getString(cursor
                    .getColumnIndex("share_html")));
            data.setRh(cursor.getInt(cursor.getColumnIndex("rh")));
            data.setRv(cursor.getInt(cursor.getColumnIndex("rv")));
            data.setAvatarUrl(cursor.getString(cursor.getColumnIndex("head_rul")));
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * Makes one scene the selected one in two steps, and the order matters. First every row
     * flagged 1 is reset to 0, then the flag is set on the row whose code was resolved. Reversing
     * the steps would clear the new selection as well. Any exception is swallowed, so a failure
     * leaves no trace for the caller.
     */
    public static void selectScene(final Context context,
            final String appDir, final String shareCode) {
        try {
            // clear everything
            final ContentResolver resolver = context.getContentResolver();
            final ContentValues cv = new ContentValues(1);
            cv.put("scene_select", Integer.valueOf(0));
            resolver.update(SceneDiySaveColumns.contentUri, cv,
                    "scene_select=?",
                    new String[] {
                        "1"
                    });

            // select the wanted scene
            cv.put("scene_select", Integer.valueOf(1));
            String code = null;
            if (!TextUtils.isEmpty(shareCode)) {
                // get DIY code by shared code
                code = getCodeByShareCode(context, shareCode);
            }

            // Covers both an empty shareCode and a share code that has no pending row, for example
            // shareCode "abc" with no row where state is 0. In both cases the caller's appDir is
            // used.
            if (TextUtils.isEmpty(code)) {
                // use user default Diy Code
                code = appDir;
            }

            // The global is set before the update runs, so it holds the chosen code even if no row
            // matches it.
            GlobalParam.appDir = code;
            resolver.update(SceneDiySaveColumns.contentUri, cv,
                    "code=?", new String[] {
                        code
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Returns a two-element array of code and scene name, in projection order, from the first row
     * with this share code. Unlike getCodeByShareCode it does not filter on state. It returns null
     * when no row matches or the query fails.
     */
    public static String[] getCodeAndNameByShareCode(final Context context,
            final String shareCode) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    SceneDiySaveColumns.contentUri,
                    new String[] {
                            "code", "scene_name"
                    },
                    "share_code=?",
                    new String[] {
                        shareCode
                    },
                    null);
            // a null cursor ends in the catch and yields null
            if (cursor.moveToFirst()) {
                return new String[] {
                        cursor.getString(0), cursor.getString(1)
                };
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the code of the first row flagged as selected. When nothing is selected or the query
     * fails it returns an empty string, not null, so callers should test for emptiness.
     */
    public static String getSelectedCode(final Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    SceneDiySaveColumns.contentUri,
                    new String[] {
                        "code"
                    },
                    "scene_select=?",
                    new String[] {
                        "1"
                    },
                    null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Picks the lookup column from the share code. A non-empty shareCode queries share_code with
     * that value, while an empty or null one queries code with appDir. For example, ("dirA", "")
     * becomes "code=? " with "dirA". If no row is found or the query throws, it returns 0.
     */
    public static int getPrivilege(final Context context, final String appDir,
            final String shareCode) {
        Cursor cursor = null;
        int privilege = 0;
        final boolean shared = !TextUtils.isEmpty(shareCode);
        try {
            cursor = context.getContentResolver().query(
                    SceneDiySaveColumns.contentUri,
                    new String[] {
                        "privilege"
                    },
                    (shared ? "share_code" : "code")
                    + "=? ",
                    new String[] {
                        shared ? shareCode : appDir
                    },
                    null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    privilege = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return privilege;
    }

    /**
     * Only rows whose state is "0" can match, so a share code whose row has another state resolves
     * to null, as do a missing row and a failed query. selectScene and isSceneSelected rely on
     * that null to fall back to the caller's appDir.
     */
    public static String getCodeByShareCode(final Context context,
            final String shareCode) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    SceneDiySaveColumns.contentUri,
                    new String[] {
                        "code"
                    },
                    "state=? AND share_code=?",
                    new String[] {
                            "0", shareCode
                    },
                    null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Reads plan_path from the first selected row, or returns null when none is selected or the
     * query fails.
     */
    public static String getSelectedPlanPath(final Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    SceneDiySaveColumns.contentUri,
                    new String[] {
                        "plan_path"
                    },
                    "scene_select=?",
                    new String[] {
                        "1"
                    },
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Looks up plan_path by code and returns null when there is no matching row.
     */
    public static String getPlanPathByCode(final Context context, final String appDir) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    SceneDiySaveColumns.contentUri,
                    new String[] {
                        "plan_path"
                    },
                    "code=? ",
                    new String[] {
                        appDir
                    },
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Overwrites every column that toContentValues writes on rows whose code equals the bean's
     * code, and returns true when at least one row changed. Exceptions from the resolver are not
     * caught here and reach the caller. saveScene uses a false result to decide to insert.
     */
    public static boolean updateScene(final Context context, final DiyRmsBean bean) {
        final ContentValues cv = toContentValues(bean);

        final int row = context.getContentResolver().update(SceneDiySaveColumns.contentUri, cv,
                "code=?",
                new String[] {
                    bean.getCode()
                });
        return row > 0;
    }

    /**
     * Runs the same update as updateScene, matching on the bean's code and returning true when any
     * row changed.
     */
    public static boolean updateSceneByCode(final Context context,
            final DiyRmsBean bean) {
        final ContentValues cv = toContentValues(bean);
        final int row = context.getContentResolver().update(SceneDiySaveColumns.contentUri, cv,
                "code=?",
                new String[] {
                        bean.getCode()
                });
        return row > 0;
    }

    /**
     * Returns false for a null or empty list without touching the resolver. Otherwise it converts
     * every bean into a slot of an array the same size as the list and bulk-inserts them,
     * returning true when the provider reports a non-zero number of inserted rows.
     */
    public static boolean insertScenes(final Context context,
            final List<DiyRmsBean> list) {
        ContentValues[] cv = null;
        if (list != null && list.size() != 0) {
            cv = new ContentValues[list.size()];
            int i = 0;
            for (final DiyRmsBean bean : list) {
                cv[i++] = toContentValues(bean);
            }
            if (context.getContentResolver().bulkInsert(
                    SceneDiySaveColumns.contentUri, cv) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The projection is the aggregate COUNT(*), so the cursor holds one row whose first column is
     * the number of rows with state "0". It returns 0 on a null cursor or a failure.
     */
    public static int countPendingScenes(final Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SceneDiySaveColumns.contentUri,
                    new String[] {
                        "COUNT(*) AS r_count"
                    },
                    "state=?",
                    new String[] {
                        "0"
                    },
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Upserts by code: it tries an update first and inserts a new row only when no row with that
     * code was updated. A null bean returns false. The insert counts as a success when the
     * provider returns a non-null Uri.
     */
    public static boolean saveScene(Context context, DiyRmsBean bean) {
        if (bean != null) {
            boolean result = updateScene(context, bean);
            if (!result) {
                Uri insert = context.getContentResolver().insert(
                        SceneDiySaveColumns.contentUri, toContentValues(bean));
                return insert != null;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns thumb, full_img_path and plan_path in that order from the first row for the code, or
     * null when there is no row or the query fails.
     */
    public static String[] getPathsByCode(Context context, String code) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    SceneDiySaveColumns.contentUri, new String[] {
                            "thumb",
                            "full_img_path",
                            "plan_path"
                    },
                    "code=?", new String[] {
                        code
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                return new String[] {
                        cursor.getString(0), cursor.getString(1), cursor.getString(2)
                };
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Looks up the scene name by code and returns null when no row matches or the query fails.
     */
    public static String getSceneNameByCode(Context context, String appDir) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    SceneDiySaveColumns.contentUri,
                    new String[] {
                        "scene_name"
                    },
                    "code=? ",
                    new String[] {
                        appDir
                    },
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Resolves the code the same way selectScene does, trying the share code first and then using
     * appDir. It then reports whether that row's scene_select equals 1. A missing row, any other
     * flag value or a failure gives false.
     */
    public static boolean isSceneSelected(Context context, String appDir,
            String shareCode) {
        Cursor cursor = null;
        String code = getCodeByShareCode(context, shareCode);
        if (TextUtils.isEmpty(code)) {
            code = appDir;
        }
        try {
            cursor = context.getContentResolver().query(
                    SceneDiySaveColumns.contentUri,
                    new String[] {
                        "scene_select"
                    },
                    "code=?",
                    new String[] {
                        code
                    },
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0) == 1;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * The column name is joined straight into the selection and only the value is bound as an
     * argument, so column must be a real column name. A null projection returns every column,
     * which cursorToSceneData needs because it looks them up by name. Only the first matching row
     * is converted.
     */
    public static DiySceneData querySceneData(Context context, String value,
            String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SceneDiySaveColumns.contentUri, null,
                    column + "=?", new String[] {
                        value
                    }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursorToSceneData(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Reads the time column of the first row with this code as a long, and returns 0 when there is
     * no row or the query fails.
     */
    public static long getTimeByCode(Context context, String code) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SceneDiySaveColumns.contentUri,
                    new String[] {
                        "time"
                    },
                    "code=?", new String[] {
                            code
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0L;
    }

    /**
     * Tests for at least one row where the given column equals value. The column name is joined
     * into the selection in the same way as in querySceneData, and false is returned on failure.
     */
    public static boolean sceneExists(Context context, String value,
            String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SceneDiySaveColumns.contentUri, null,
                    column + "=?", new String[] {
                        value
                    }, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Uses the caller's column as the projection and reads it as a string from the first row for
     * the code. It returns null when no row matches or the query fails.
     */
    public static String getColumnValue(Context context, String code, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SceneDiySaveColumns.contentUri,
                    new String[] {
                            column
                    },
                    "code=? ", new String[] {
                            code
                    }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Writes the praise count to every row that shares this share code, not just one. It returns
     * true when at least one row changed and false on any exception.
     */
    public static final boolean updatePraise(final Context context,
            final String shareCode, final int praiseCount) {
        try {
            final ContentValues cv = new ContentValues(1);
            cv.put("praise", Integer.valueOf(praiseCount));

            final int row = context.getContentResolver().update(SceneDiySaveColumns.contentUri, cv,
                    "share_code=? ",
                    new String[] {
                        shareCode
                    });
            return row > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Scans every row for the share code and keeps the largest praise value. The cursor starts
     * before the first row, so the first moveToNext lands on row one. For example, rows 3, 7 and 5
     * give 7. Because the running maximum starts at 0, rows holding only negative values give 0,
     * the same result as no rows at all.
     */
    public static final int getMaxPraise(final Context context,
            final String shareCode) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    SceneDiySaveColumns.contentUri,
                    new String[] {
                        "praise"
                    },
                    "share_code=? ",
                    new String[] {
                        shareCode
                    },
                    null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    int praise = 0;
                    int currrent = 0;
                    while (cursor.moveToNext()) {
                        currrent = cursor.getInt(0);
                        if (currrent > praise) {
                            praise = currrent;
                        }
                    }
                    return praise;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Walks the rows for the share code in cursor order and returns the first non-empty upload
     * user id. For example, rows "", null and "u1" give "u1". It returns null when every id is
     * empty, when there are no rows, or when the query fails.
     */
    public static final String getUploadUserId(final Context context,
            final String shareCode) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    SceneDiySaveColumns.contentUri,
                    new String[] {
                        "upoad_user_id"
                    },
                    "share_code=? ",
                    new String[] {
                        shareCode
                    },
                    null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        final String id = cursor.getString(0);
                        if (!TextUtils.isEmpty(id)) {
                            return id;
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
