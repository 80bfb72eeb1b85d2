/*
 * Creates and migrates the app's SQLite database through SQLiteOpenHelper at schema version 29.
 * onCreate builds every table in one pass, using the latest-column variants of the shared
 * builders, and seeds city and DIY category rows from bundled XML resources. onUpgrade takes one
 * of two paths. Below version 4 it rebuilds the schema through onCreate and copies the legacy
 * tables in. Otherwise it applies cumulative steps, each guarded by oldVersion being below a
 * threshold, so a database runs every later step in ascending order. Several builders create
 * tables or indexes without IF NOT EXISTS, so each may run at most once per database, either from
 * onCreate or from one upgrade step.
 */
package com.telmerex.flocker.common.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brilezo.lock.diyscence1.DiyConfigFileImporter;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.brilezo.lock.prefs.SceneDatabaseUpdater;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

final class BrilezoLockDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Used for the private file list, XML resources and the default shared preferences file; the
     * cache clearing below hands FLockerApp.appContext to SceneDatabaseUpdater instead.
     */
    private Context context;

    /**
     * Version 29 is the schema onCreate builds. Raising it needs a new if (oldVersion < N) step at
     * the end of onUpgrade and the same change in onCreate, or fresh and upgraded databases end up
     * with different columns.
     */
    public BrilezoLockDatabaseHelper(final Context context) {
        super(context, "qigamelock.db", null, 29);
        this.context = context;
    }

    /**
     * Deletes app-private files whose names start with one of six prefixes, then resets
     * SceneDatabaseUpdater's resources; the database itself is not touched. Only the version 29
     * upgrade step calls it.
     */
    private void clearCachedFiles() {
        final String[] list = this.context.fileList();
        // fileList may return null; then no file is deleted, but the updater reset below still
        // runs.
        if (list != null) {
            for (final String s : list) {
                // startsWith is case sensitive: "diy_plan.json" and "IMAGE_01" are deleted, while
                // "Diy.json" and "image_01" are kept.
                if (s.startsWith("IMAGE") || s.startsWith("SPRITE") || s.startsWith("SCRIPT") || s.startsWith("MEDIA")
                        || s.startsWith("plan") || s.startsWith("diy")) {
                    this.context.deleteFile(s);
                }
            }
        }
        final SceneDatabaseUpdater sceneDatabaseUpdater = new SceneDatabaseUpdater(FLockerApp.appContext);
        sceneDatabaseUpdater.clearResources();
        sceneDatabaseUpdater.flush();
    }

    /**
     * Both tables use IF NOT EXISTS, so the call from onCreate and the one from the version 9 step
     * leave an existing table as it is. The two share every column but the last, loc_times versus
     * minute_section.
     */
    private static void createLocationTables(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS location (_id INTEGER PRIMARY KEY, cell_id INTEGER, latitude TEXT, longitude TEXT, speed TEXT, time INTEGER, loc_times INTEGER )");
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS user_data_service (_id INTEGER PRIMARY KEY, cell_id INTEGER, latitude TEXT, longitude TEXT, speed TEXT, time INTEGER, minute_section INTEGER )");
    }

    /**
     * With withLatestColumns true, topic and hot_key get the version 29 columns; false gives the older layout used
     * by the upgrade path. topic and the two unique indexes have no IF NOT EXISTS, so this may run
     * only once per database.
     */
    private static void createTopicTables(final SQLiteDatabase sqLiteDatabase, final boolean withLatestColumns) {
        // Example: with withLatestColumns false the statement ends "thumb TEXT )"; with true,
        // info, type, time_sensitive and position are inserted before the closing parenthesis.
        final StringBuilder sb = new StringBuilder("CREATE TABLE topic (_id INTEGER PRIMARY KEY, code INTEGER, name TEXT, thumb TEXT ");
        String s;
        if (withLatestColumns) {
            s = ", info TEXT, type INTEGER, time_sensitive INTEGER DEFAULT 0, position INTEGER ";
        }
        else {
            s = "";
        }
        // Fresh databases get the topic columns in the order info, type, time_sensitive, position.
        // Upgrades add info, type and position at version 20 and time_sensitive at 23, so column
        // positions differ and only the names match.
        sqLiteDatabase.execSQL(sb.append(s).append(")").toString());
        // code is unique per topic, and likewise per designer below, so inserting a second row
        // with an existing code fails.
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX topic_code ON topic (code)");
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS designer (_id INTEGER PRIMARY KEY, code INTEGER, name TEXT, intro TEXT, head_url TEXT, column_url TEXT, background_url TEXT, forum_url TEXT )");
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX designer_code ON designer (code)");
        final StringBuilder sb2 = new StringBuilder("CREATE TABLE if NOT EXISTS hot_key (_id INTEGER PRIMARY KEY, name TEXT, background_color TEXT, text_color TEXT ");
        String s2;
        if (withLatestColumns) {
            s2 = ", key_type INTEGER DEFAULT 0, key_times INTEGER ";
        }
        else {
            s2 = "";
        }
        // hot_key gains key_type and key_times here only for fresh databases; upgraded ones get
        // them through ALTER TABLE in the version 20 step.
        sqLiteDatabase.execSQL(sb2.append(s2).append(")").toString());
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS channel (_id INTEGER PRIMARY KEY, name TEXT, code TEXT)");
    }

    /**
     * Only new_scene uses IF NOT EXISTS; the other four tables and all the indexes are created
     * unconditionally. This therefore runs once per database, from onCreate or from the version 11
     * step.
     */
    private static void createSceneTables(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS new_scene (_id INTEGER PRIMARY KEY, scene_id INTEGER DEFAULT 0, scene_name_cn TEXT, scene_name_en TEXT, scene_icon_micro TEXT, scene_icon_normal_url TEXT, scene_icon_hd_url TEXT, scene_type INTEGER, scene_fun_type INTEGER, scene_update_time INTEGER, scene_intro TEXT, scene_channel INTEGER, scene_res_ver INTEGER, scene_size INTEGER, scene_author_name TEXT, scene_author_id INTEGER, scene_down_count INTEGER, scene_update_count INTEGER, scene_fairy INTEGER, scene_key_value TEXT, scene_version INTEGER, scene_label INTEGER, scene_category INTEGER, scene_get_time INTEGER, scene_state INTEGER " + " DEFAULT 1, scene_progress_state INTEGER " + " DEFAULT 0, scene_other TEXT, scene_small_icon_name TEXT, scene_big_icon_name TEXT, scene_in_use INTEGER DEFAULT 0, scene_diy_built_in INTEGER DEFAULT 0, scene_kernel_code INTEGER DEFAULT 0)");
        // scene_id is unique in new_scene and in recommended_scenes, while scenes_by_category gets
        // a plain index on code, which allows many rows per code.
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX new_scene_scene_id ON new_scene (scene_id)");
        sqLiteDatabase.execSQL("CREATE TABLE recommended_scenes (_id INTEGER PRIMARY KEY, scene_id INTEGER )");
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX recommended_scene_id ON recommended_scenes (scene_id)");
        sqLiteDatabase.execSQL("CREATE TABLE scenes_by_page (_id INTEGER PRIMARY KEY, scene_id INTEGER )");
        // type is already present here, so a database upgraded from below 11 gets it at step 11.
        // The version 14 step therefore checks columnExists first, because a second ADD COLUMN
        // would fail.
        sqLiteDatabase.execSQL("CREATE TABLE scenes_by_category (_id INTEGER PRIMARY KEY, code INTEGER, scene_id INTEGER, type INTEGER DEFAULT 0 )");
        sqLiteDatabase.execSQL("CREATE INDEX scenes_by_category_code ON scenes_by_category (code)");
        sqLiteDatabase.execSQL("CREATE TABLE category (_id INTEGER PRIMARY KEY, code INTEGER, name TEXT, thumb TEXT, _order INTEGER DEFAULT 0 )");
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX category_code ON category (code)");
    }

    /**
     * withLatestColumns true adds large_img_url for fresh databases. The trigger has no IF NOT EXISTS, so a second
     * call on the same database throws.
     */
    private static void createSceneAppTable(final SQLiteDatabase sqLiteDatabase, final boolean withLatestColumns) {
        final StringBuilder sb = new StringBuilder("CREATE TABLE if NOT EXISTS scene_app (_id INTEGER PRIMARY KEY, scene_code TEXT, img_url TEXT, link_url TEXT, introduction TEXT, menu_item TEXT, package_name TEXT, ");
        String s;
        if (withLatestColumns) {
            s = "large_img_url TEXT, ";
        }
        else {
            s = "";
        }
        // Example: with true the statement ends "package_name TEXT, large_img_url TEXT, hasShow
        // INTEGER DEFAULT 3 )"; with false large_img_url is missing. Version 19 then appends it
        // after hasShow, so column order differs between fresh and upgraded tables.
        sqLiteDatabase.execSQL(sb.append(s).append("hasShow INTEGER DEFAULT 3 )").toString());
        // Whenever an UPDATE names introduction in its SET list, every row sharing the updated
        // row's scene_code is reset to hasShow 3, the column default. Example: editing
        // introduction on one row with scene_code 'A' resets hasShow on all 'A' rows.
        sqLiteDatabase.execSQL("CREATE TRIGGER delete_scene_app AFTER UPDATE OF introduction ON scene_app FOR EACH ROW BEGIN UPDATE scene_app SET hasShow = 3 WHERE scene_code = OLD.scene_code;  END ");
    }

    /**
     * start4 runs before the table exists, on every call: both at creation and in the
     * version 13 step.
     */
    private static void createDiyMediaTable(final SQLiteDatabase sqLiteDatabase) {
        DiyConfigFileImporter.start4();
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS diymediaset (_id INTEGER PRIMARY KEY, filename TEXT, path TEXT, createtime INTEGER)");
    }

    /**
     * Creates diy_categorys if it is absent and appends one row for each diy_categorys start tag
     * in R.xml.diy_categorys. Rows are inserted without a duplicate check, so each run adds a full
     * set; it runs from onCreate and from the version 28 step.
     */
    private void importDiyCategorys(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS diy_categorys (_id INTEGER PRIMARY KEY, name TEXT, category_code TEXT, widget_type INTEGER DEFAULT 0, sort INTEGER DEFAULT 0 )");
        final XmlResourceParser xml = this.context.getResources().getXml(R.xml.diy_categorys);
        try {
            final ContentValues contentValues = new ContentValues();
            // Event type 1 is XmlPullParser.END_DOCUMENT and 2 is START_TAG. The loop visits every
            // event and calls next() at the bottom, also for the tags it ignores.
            while (xml.getEventType() != 1) {
                if (xml.getEventType() == 2 && xml.getName().equals("diy_categorys")) {
                    contentValues.clear();
                    // Attributes are read by position, not by name, so the XML must list name,
                    // category code, widget type and sort in that order. Values arrive as strings,
                    // and SQLite's INTEGER affinity stores the last two as integers when they look
                    // numeric.
                    contentValues.put("name", xml.getAttributeValue(0));
                    contentValues.put("category_code", xml.getAttributeValue(1));
                    contentValues.put("widget_type", xml.getAttributeValue(2));
                    contentValues.put("sort", xml.getAttributeValue(3));
                    sqLiteDatabase.insert("diy_categorys", "_id", contentValues);
                }
                xml.next();
            }
        }
        catch (IOException ex) {}
        catch (XmlPullParserException ex2) {}
        finally {
            // Closing in finally releases the parser whether the loop reached END_DOCUMENT or
            // stopped on an IOException or XmlPullParserException. Those exceptions are swallowed,
            // so rows inserted before the failure stay.
            xml.close();
        }
    }

    /**
     * Both tables use IF NOT EXISTS and have no indexes, so a repeat call changes nothing; they
     * are created from onCreate and from the version 17 step.
     */
    private static void createSubjectTables(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS subject_scenery (_id INTEGER PRIMARY KEY, scene_code INTEGER, subject_ids TEXT, net_url TEXT, sd_url TEXT, start_time INTEGER, end_time INTEGER, subject_select INTEGER, position INTEGER )");
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS new_say (_id INTEGER PRIMARY KEY, say_type INTEGER, say_content TEXT, say_title TEXT, say_time INTEGER, say_thumb TEXT, say_use_times INTEGER, say_scene_code INTEGER, say_subject_id INTEGER, say_action TEXT )");
    }

    /**
     * Upserts every city tag of R.xml.city into city, keyed by code. It tries an UPDATE WHERE
     * code=? and inserts only when no row matched, so rerunning refreshes rows instead of
     * duplicating them. Only the version 8 step calls it.
     */
    private void importCities(final SQLiteDatabase sqLiteDatabase) {
        final XmlResourceParser xml = this.context.getResources().getXml(R.xml.city);
        try {
            final ContentValues contentValues = new ContentValues();
            while (xml.getEventType() != 1) {
                if (xml.getEventType() == 2 && xml.getName().equals("city")) {
                    contentValues.clear();
                    contentValues.put("province", xml.getAttributeValue(0));
                    contentValues.put("name", xml.getAttributeValue(1));
                    // The third attribute is both stored as code and used as the match key, so it
                    // is held in a local.
                    final String attributeValue = xml.getAttributeValue(2);
                    contentValues.put("code", attributeValue);
                    contentValues.put("parent_code", xml.getAttributeValue(3));
                    contentValues.put("quan_pinyin", xml.getAttributeValue(4));
                    contentValues.put("quan_pinyin_num", xml.getAttributeValue(5));
                    contentValues.put("title_pinyin", xml.getAttributeValue(6));
                    contentValues.put("level", xml.getAttributeValue(7));
                    contentValues.put("baidu_name", xml.getAttributeValue(8));
                    // Example: if a row with code "101" exists, update returns 1 and nothing is
                    // inserted; for a new code it returns 0 and the row is inserted. If several
                    // rows already share a code, all of them are updated.
                    if (sqLiteDatabase.update("city", contentValues, "code=?", new String[] { attributeValue }) == 0) {
                        sqLiteDatabase.insert("city", "_id", contentValues);
                    }
                }
                xml.next();
            }
        }
        catch (IOException ex) {}
        catch (XmlPullParserException ex2) {}
        finally {
            xml.close();
        }
    }

    /**
     * text is unique, so recording the same text twice fails the second insert. The index lacks IF
     * NOT EXISTS, so this runs once per database: from onCreate or from the version 5 step.
     */
    private static void createQrcodeHistoryTable(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS qrcode_history (_id INTEGER PRIMARY KEY, text TEXT, format TEXT, display TEXT, timestamp INTEGER, details TEXT )");
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX qrcode_history_text ON qrcode_history (text)");
    }

    /**
     * name is unique, giving one row per setting name; as with the QR table, the bare CREATE INDEX
     * allows one call per database.
     */
    private static void createSettingsTable(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS settings (_id INTEGER PRIMARY KEY, name TEXT, value TEXT )");
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX settings_name ON settings (name)");
    }

    /**
     * Copies every entry of the default shared preferences file, the package name plus
     * "_preferences" opened with mode 0 (MODE_PRIVATE), into settings as name and value rows. It
     * runs only in the version 5 step, right after settings is created.
     */
    private void importSharedPreferences(final SQLiteDatabase sqLiteDatabase) {
        final Map<String, ?> all = this.context.getSharedPreferences(this.context.getPackageName() + "_preferences", 0).getAll();
        if (AppFeatures.debugLog) {
            FileLogger.debug("FL.Database", "Importing shared preferences to database ... " + all.size());
        }
        // An empty map inserts nothing.
        if (all != null && all.size() > 0) {
            final ContentValues contentValues = new ContentValues();
            for (final String s : all.keySet()) {
                contentValues.put("name", s);
                final Object value = all.get(s);
                // The instanceof tests pick the matching ContentValues.put overload; anything that
                // is not a Boolean, Integer, Long or Float goes through the String overload.
                if (value instanceof Boolean) {
                    contentValues.put("value", (Boolean)value);
                }
                else if (value instanceof Integer) {
                    contentValues.put("value", (Integer)value);
                }
                else if (value instanceof Long) {
                    contentValues.put("value", (Long)value);
                }
                else if (value instanceof Float) {
                    contentValues.put("value", (Float)value);
                }
                else {
                    contentValues.put("value", (String)value);
                }
                // A failing insert, for example a duplicate name under the unique index, skips
                // only that key. SQLiteDatabase.insert reports a constraint conflict by returning
                // -1 rather than throwing.
                try {
                    sqLiteDatabase.insert("settings", "_id", contentValues);
                }
                catch (Exception ex) {}
                // Cleared after each key so the next row starts with only its own name and value.
                contentValues.clear();
            }
        }
    }

    /**
     * Builds the full version 29 schema. SQLiteOpenHelper calls it for a new database, and
     * onUpgrade calls it for databases below version 4, so every statement here must also succeed
     * on top of those legacy tables.
     */
    @Override
    public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
        FileLogger.info("FL.Database", "Creating database ...");
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS res (_id INTEGER PRIMARY KEY, scene_id INTEGER DEFAULT 0, img_version INTEGER DEFAULT 0, media_version INTEGER DEFAULT 0, anim_version INTEGER DEFAULT 0, script_version INTEGER DEFAULT 0, res_version INTEGER DEFAULT 0, update_res INTEGER DEFAULT 0, size INTEGER DEFAULT 0 )");
        // res_scene_id is a plain index and allows several res rows per scene_id.
        sqLiteDatabase.execSQL("CREATE INDEX res_scene_id ON res (scene_id)");
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS role (_id INTEGER PRIMARY KEY, role_id INTEGER DEFAULT 0, name TEXT, res_name TEXT, scene_list TEXT, can_use INTEGER DEFAULT 0, description TEXT, icon TEXT )");
        sqLiteDatabase.execSQL("CREATE INDEX role_role_id ON role (role_id)");
        sqLiteDatabase.execSQL("CREATE INDEX role_can_use ON role (can_use)");
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS scenery_v2 (_id INTEGER PRIMARY KEY, sdurlkey TEXT, json TEXT, isselect INTEGER DEFAULT 1)");
        sqLiteDatabase.execSQL("CREATE INDEX scenery_sd_url ON scenery_v2 (sdurlkey)");
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS ad (_id INTEGER PRIMARY KEY, ad_id INTEGER DEFAULT 0, ad_name TEXT, position INTEGER DEFAULT 1, image_neturl TEXT, image_sdurl TEXT, action INTEGER DEFAULT 0, action_params TEXT, create_time INTEGER DEFAULT 0 )");
        sqLiteDatabase.execSQL("CREATE INDEX ad_ad_id ON ad (ad_id)");
        sqLiteDatabase.execSQL("CREATE INDEX ad_postion ON ad (position)");
        // app_position defaults to 10000 here. The version 7 step adds the column without a
        // default, and the version 21 step rewrites 0 to 10000 for upgraded rows.
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS app (_id INTEGER PRIMARY KEY, name TEXT, class_name TEXT, package_name TEXT, version TEXT, app_position INTEGER DEFAULT 10000, type INTEGER DEFAULT 0 )");
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS feedback (_id INTEGER PRIMARY KEY, msg_id INTEGER DEFAULT 0, feedback_content TEXT, reply_content TEXT, feedback_time INTEGER DEFAULT 0, reply_time INTEGER DEFAULT 0, reply_status INTEGER DEFAULT 0 )");
        sqLiteDatabase.execSQL("CREATE INDEX feedback_msg_id ON feedback (msg_id)");
        sqLiteDatabase.execSQL("CREATE INDEX feedback_reply_status ON feedback (reply_status)");
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS element (_id INTEGER PRIMARY KEY, obj_type INTEGER DEFAULT 0, obj_id INTEGER DEFAULT 0, scene_id INTEGER DEFAULT 0, content TEXT )");
        sqLiteDatabase.execSQL("CREATE INDEX element_scene_id ON element (scene_id)");
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS message (_id INTEGER PRIMARY KEY, msg_id INTEGER DEFAULT 0, title TEXT, content TEXT, action INTEGER DEFAULT 0, action_params TEXT, createtime INTEGER DEFAULT 0 )");
        sqLiteDatabase.execSQL("CREATE INDEX message_msg_id ON message (msg_id)");
        // city must exist before the diy_text_city import at the end of this method.
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS city (_id INTEGER PRIMARY KEY, name TEXT, code INTEGER, parent_code INTEGER, quan_pinyin_num TEXT, quan_pinyin TEXT, title_pinyin TEXT, province TEXT, level INTEGER, baidu_name TEXT )");
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS saying (_id INTEGER PRIMARY KEY, word TEXT, type INTEGER, num INTEGER )");
        createQrcodeHistoryTable(sqLiteDatabase);
        createSettingsTable(sqLiteDatabase);
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS newpopapp (_id INTEGER PRIMARY KEY, app_id INTEGER, app_pos INTEGER, app_name TEXT, app_description TEXT, app_status INTEGER, app_time INTEGER, app_size TEXT, app_package TEXT, app_version_name TEXT, app_version_code INTEGER, app_update_info TEXT, app_remark TEXT, app_reason TEXT, app_detail TEXT, app_type INTEGER, app_in_use INTEGER, app_url TEXT, appicon_url TEXT, appscreen_url TEXT )");
        createLocationTables(sqLiteDatabase);
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS statistic (_id INTEGER PRIMARY KEY, event_id TEXT, params TEXT, time INTEGER)");
        // Here the builders use true flags and createTable. The upgrade steps use false,
        // createTableLegacy or createLegacyTable instead and add the remaining columns in later
        // steps.
        createSceneTables(sqLiteDatabase);
        DiyResConfigContract.createTable(sqLiteDatabase);
        createDiyMediaTable(sqLiteDatabase);
        createTopicTables(sqLiteDatabase, true);
        CommentColumns.createTable(sqLiteDatabase);
        SceneDiySaveColumns.createTable(sqLiteDatabase);
        createSubjectTables(sqLiteDatabase);
        createSceneAppTable(sqLiteDatabase, true);
        DiyScenesByTypesColumns.createTable(sqLiteDatabase);
        ArticlesContract.createTable(sqLiteDatabase);
        // Seeds diy_categorys; databases upgraded from version 4 through 27 get the same rows from
        // the version 28 step.
        this.importDiyCategorys(sqLiteDatabase);
        sqLiteDatabase.execSQL("CREATE TABLE if NOT EXISTS diy_fonts (_id INTEGER PRIMARY KEY, font_code INTEGER DEFAULT 0, ttf_name TEXT, image_url TEXT, font_size INTEGER DEFAULT 0, font_url TEXT )");
        // Seeds city from R.xml.diy_text_city with plain inserts, with no match on code as in
        // importCities, and relies on the table starting empty. The nine attribute positions are
        // the same, but upgrades at step 8 read R.xml.city instead.
        final XmlResourceParser xml = this.context.getResources().getXml(R.xml.diy_text_city);
        try {
            final ContentValues contentValues = new ContentValues();
            while (xml.getEventType() != 1) {
                if (xml.getEventType() == 2 && xml.getName().equals("city")) {
                    contentValues.clear();
                    contentValues.put("province", xml.getAttributeValue(0));
                    contentValues.put("name", xml.getAttributeValue(1));
                    contentValues.put("code", xml.getAttributeValue(2));
                    contentValues.put("parent_code", xml.getAttributeValue(3));
                    contentValues.put("quan_pinyin", xml.getAttributeValue(4));
                    contentValues.put("quan_pinyin_num", xml.getAttributeValue(5));
                    contentValues.put("title_pinyin", xml.getAttributeValue(6));
                    contentValues.put("level", xml.getAttributeValue(7));
                    contentValues.put("baidu_name", xml.getAttributeValue(8));
                    sqLiteDatabase.insert("city", "_id", contentValues);
                }
                xml.next();
            }
        }
        catch (IOException ex) {}
        catch (XmlPullParserException ex2) {}
        finally {
            xml.close();
        }
    }

    /**
     * SQLiteOpenHelper calls this inside its transaction when the stored version is below 29. Any
     * exception that escapes rolls back every step, so the version stays unchanged for the next
     * open.
     */
    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        FileLogger.info("FL.Database", "Upgrading database from version " + oldVersion + " to " + newVersion + " ...");
        // Below version 4 the whole schema is rebuilt by onCreate, the legacy data is copied in
        // and the old tables are dropped. None of the later steps run, including the cache
        // clearing of step 29.
        if (oldVersion < 4) {
            this.onCreate(db);
            // Selecting NULL for _id lets SQLite assign new row ids; the remaining columns map by
            // position onto the element layout that onCreate created.
            db.execSQL("INSERT INTO element SELECT NULL, objtype, objid, senceId, content FROM TabSetElementNew");
            // Only the app and scenery_v2 copies are wrapped, so their failure is ignored. A
            // failing copy anywhere else throws and rolls the upgrade back.
            try {
                db.execSQL("INSERT INTO app (name, class_name, package_name) SELECT apkname, classname, packetname FROM TabFastStartApk");
            }
            catch (Exception ex) {}
            db.execSQL("INSERT INTO res SELECT NULL, sceneId, imgVersion, mediaVersion, animVersion, scriptVersion, resVersion, updateRes, totalSize FROM LOCK_TABLE_RES");
            db.execSQL("INSERT INTO role SELECT NULL, id, roleName, resName, sceneList, canUse, characterization, roleIcon FROM LOCK_TABLE_ROLE");
            db.execSQL("INSERT INTO saying SELECT NULL, word, type, num FROM goodword");
            // new_scene has many more columns than the legacy table, so the columns are named: only
            // those whose meaning carries over are copied, and the rest take their defaults.
            db.execSQL("INSERT INTO new_scene (_id, scene_id, scene_name_cn, scene_name_en, scene_icon_micro, scene_icon_normal_url) SELECT NULL, sceneId, sceneName, sceneEnglishName, icon, iconDownLoadAddress FROM LOCK_TABLE_SCENE");
            try {
                db.execSQL("INSERT INTO scenery_v2 (sdurlkey, json) SELECT sdurlkey, json FROM LOCK_TABLE_SCENERY");
            }
            catch (Exception ex2) {}
            // The drops run after all the copies, which read from these tables; TabAD, debugcity2,
            // TabFeedBack and TabSystemMsg are dropped without their rows being copied.
            db.execSQL("DROP TABLE IF EXISTS TabAD;");
            db.execSQL("DROP TABLE IF EXISTS debugcity2;");
            db.execSQL("DROP TABLE IF EXISTS TabSetElementNew;");
            db.execSQL("DROP TABLE IF EXISTS TabFastStartApk;");
            db.execSQL("DROP TABLE IF EXISTS TabFeedBack;");
            db.execSQL("DROP TABLE IF EXISTS TabSystemMsg;");
            db.execSQL("DROP TABLE IF EXISTS LOCK_TABLE_RES;");
            db.execSQL("DROP TABLE IF EXISTS LOCK_TABLE_ROLE;");
            db.execSQL("DROP TABLE IF EXISTS goodword;");
            db.execSQL("DROP TABLE IF EXISTS LOCK_TABLE_SCENE;");
            db.execSQL("DROP TABLE IF EXISTS LOCK_TABLE_SCENERY;");
        }
        else {
            // Each step checks oldVersion alone, so a database at version 10 runs steps 11 through
            // 29 in this order. Later steps depend on earlier ones; for example, version 19 alters
            // the scene_app table that version 18 creates.
            if (oldVersion < 5) {
                createQrcodeHistoryTable(db);
                createSettingsTable(db);
                // Runs after createSettingsTable because it inserts into settings.
                this.importSharedPreferences(db);
            }
            if (oldVersion < 7) {
                db.execSQL("CREATE TABLE if NOT EXISTS newpopapp (_id INTEGER PRIMARY KEY, app_id INTEGER, app_pos INTEGER, app_name TEXT, app_description TEXT, app_status INTEGER, app_time INTEGER, app_size TEXT, app_package TEXT, app_version_name TEXT, app_version_code INTEGER, app_update_info TEXT, app_remark TEXT, app_reason TEXT, app_detail TEXT, app_type INTEGER, app_in_use INTEGER, app_url TEXT, appicon_url TEXT, appscreen_url TEXT )");
                // Brings old app tables up to onCreate's columns, except that app_position gets no
                // DEFAULT 10000 here.
                db.execSQL("ALTER TABLE app ADD COLUMN version TEXT ");
                db.execSQL("ALTER TABLE app ADD COLUMN app_position INTEGER ");
            }
            if (oldVersion < 8) {
                // Upserts by code, so cities already present are refreshed rather than duplicated.
                this.importCities(db);
            }
            if (oldVersion < 9) {
                createLocationTables(db);
            }
            if (oldVersion < 10) {
                db.execSQL("CREATE TABLE if NOT EXISTS statistic (_id INTEGER PRIMARY KEY, event_id TEXT, params TEXT, time INTEGER)");
            }
            if (oldVersion < 11) {
                createSceneTables(db);
            }
            if (oldVersion < 13) {
                // The old scenery table is dropped without its rows being copied into scenery_v2.
                db.execSQL("DROP TABLE IF EXISTS scenery;");
                db.execSQL("CREATE TABLE if NOT EXISTS scenery_v2 (_id INTEGER PRIMARY KEY, sdurlkey TEXT, json TEXT, isselect INTEGER DEFAULT 1)");
                // The legacy variant is used here; the version 22 and 28 steps later call
                // addKernelColumn and addCategoryCodeColumn on the same contract.
                DiyResConfigContract.createTableLegacy(db);
                createDiyMediaTable(db);
            }
            if (oldVersion < 14) {
                // Databases upgraded from below 11 already got type from createSceneTables in step
                // 11, and SQLite rejects ADD COLUMN for an existing column.
                if (!LockscreenProvider.columnExists(db, "scenes_by_category", "type")) {
                    db.execSQL("ALTER TABLE scenes_by_category ADD COLUMN type INTEGER DEFAULT 0 ");
                }
                // false gives the older topic and hot_key layout; the version 20 step then adds
                // the remaining columns to both.
                createTopicTables(db, false);
                CommentColumns.createLegacyTable(db);
            }
            if (oldVersion < 15) {
                SceneDiySaveColumns.createLegacyTable(db);
            }
            if (oldVersion < 16) {
                CommentColumns.addCommenterPropColumn(db);
            }
            if (oldVersion < 17) {
                createSubjectTables(db);
            }
            if (oldVersion < 18) {
                // The table is created without large_img_url; version 19 appends that column after
                // hasShow.
                createSceneAppTable(db, false);
            }
            if (oldVersion < 19) {
                db.execSQL("ALTER TABLE scene_app ADD COLUMN large_img_url TEXT ");
            }
            if (oldVersion < 20) {
                db.execSQL("ALTER TABLE hot_key ADD COLUMN key_type INTEGER DEFAULT 0 ");
                db.execSQL("ALTER TABLE hot_key ADD COLUMN key_times INTEGER ");
                db.execSQL("ALTER TABLE topic ADD COLUMN info TEXT ");
                db.execSQL("ALTER TABLE topic ADD COLUMN type INTEGER ");
                db.execSQL("ALTER TABLE topic ADD COLUMN position INTEGER ");
            }
            if (oldVersion < 21) {
                db.execSQL("ALTER TABLE app ADD COLUMN type INTEGER DEFAULT 0 ");
                // Rows whose app_position is 0 get 10000, the default that onCreate gives fresh
                // app tables.
                db.execSQL("UPDATE app SET app_position=10000 WHERE app_position=0");
            }
            if (oldVersion < 22) {
                DiyResConfigContract.addKernelColumn(db);
                SceneDiySaveColumns.addShareColumns(db);
                // Runs DIY plan fixes that are not handed the database.
                ScapeDiyController.diyPlanUpdateFixes();
            }
            // The ALTER is skipped when topic already has time_sensitive, since a repeated ADD
            // COLUMN would fail.
            if (oldVersion < 23 && !LockscreenProvider.columnExists(db, "topic", "time_sensitive")) {
                db.execSQL("ALTER TABLE topic ADD COLUMN time_sensitive INTEGER DEFAULT 0 ");
            }
            if (oldVersion < 24) {
                DiyScenesByTypesColumns.createTable(db);
                SceneDiySaveColumns.addMetadataColumns(db);
                db.execSQL("DROP TABLE IF EXISTS scene_diy_share");
                // Removes the scene_diy_save rows whose code is the text '0'.
                db.execSQL("DELETE FROM scene_diy_save WHERE code='0'");
            }
            if (oldVersion < 25) {
                SceneDiySaveColumns.restoreCodeIndex(db);
            }
            if (oldVersion < 26) {
                ArticlesContract.createTable(db);
            }
            if (oldVersion < 27) {
                CommentColumns.addUserIdAndShareCodeColumns(db);
                SceneDiySaveColumns.addCommentsColumn(db);
            }
            if (oldVersion < 28) {
                // importDiyCategorys appends without checking for duplicates, so any diy_categorys
                // rows present before this step remain alongside the new set.
                this.importDiyCategorys(db);
                db.execSQL("CREATE TABLE if NOT EXISTS diy_fonts (_id INTEGER PRIMARY KEY, font_code INTEGER DEFAULT 0, ttf_name TEXT, image_url TEXT, font_size INTEGER DEFAULT 0, font_url TEXT )");
                DiyResConfigContract.addCategoryCodeColumn(db);
            }
            if (oldVersion < 29) {
                // Only upgrades from version 4 through 28 clear the cached files; a fresh database
                // and the below-4 rebuild do not.
                this.clearCachedFiles();
            }
        }
    }
}
