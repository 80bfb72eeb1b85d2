/*
 * Keeps the app content provider's rows for launcher apps in two groups: type 0 rows make up the
 * ordered shortcut set, and type 1 rows make up the general app list. The app_position column
 * holds each row's state: 0 means removed from the shortcut set, 10000 means known but not placed,
 * and any other positive value is a slot in display order. refreshFastApps seeds type 0 rows once
 * and moves a default set into slots. populateFastAppsFromInstalled rebuilds the type 1 rows. The
 * query, update and remove helpers read and adjust rows through the content resolver, and most of
 * them catch exceptions and return false, 0 or null instead of throwing.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.provider.AppContract;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 快捷应用Dao
 */
public final class FastAppDao {
    // 受限版预置的快捷应用(须保持有序，用于二分查找)
    public static final String[] blockedPackages = new String[] {
        "com.alibaba.android.babylon", "com.eg.android.AlipayGphone",
        "com.taobao.taobao", "com.yunos.theme.thememanager"
    };

    // 安全软件
    public static final String[] securityPackages = new String[] {
            "com.qihoo360.mobilesafe", "com.qihoo.appstore"
    };

    /**
     * 初始化快捷应用(包括系统与第三方应用)
     */
    public static void refreshFastApps(final Context context) {
        try {
            // The first-run flag is cleared before the rebuild starts, so this block runs at most
            // once even if a later step throws into the catch below.
            if (FlockerPreferences.isFirstCheckFastApp()) {
                FlockerPreferences.disableFirstCheckFastApp(context);
                // 删除所有数据
                context.getContentResolver().delete(AppContract.contentUri, null, null);
                // Each launcher activity whose package still resolves becomes a type 0 row at
                // position 10000, which means known but not yet in a slot; a package whose lookup
                // throws NameNotFoundException gets no row.
                List<ResolveInfo> ris = PackageUtils.getLauncherActivities(context);
                PackageManager pm = context.getPackageManager();
                List<ContentValues> insertList = new ArrayList<ContentValues>();
                for (ResolveInfo ri : ris) {
                    // The package name is trimmed here and again in the matching loop further
                    // down, so stored names and compared names agree.
                    String packageName = ri.activityInfo.packageName.trim();

                    PackageInfo pInfo = null;
                    try {
                        pInfo = pm.getPackageInfo(packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        // 应用不存在
                    }

                    if (pInfo != null) {
                        // The capacity of six matches the six columns put below.
                        ContentValues cv = new ContentValues(6);
                        cv.put("name", ri.loadLabel(pm).toString().trim());
                        cv.put("package_name", packageName);
                        cv.put("class_name", ri.activityInfo.name);
                        cv.put("version", pInfo.versionName);
                        cv.put("type", Integer.valueOf(0));
                        cv.put("app_position", Integer.valueOf(10000));
                        insertList.add(cv);
                    }
                }
                // All rows go in with one bulk call; an empty list makes bulkInsertValues return
                // without calling the provider.
                bulkInsertValues(context, insertList.toArray(new ContentValues[insertList.size()]));

                // 保存Lock
                updateFastAppPosition(context, "com.brilezo.lock", null, 1);

                // 添加已安装的默认快捷应用
                int position = 1;
                // Slot 1 was just given to the lock package, so position starts at 1 and the
                // pre-increments below hand out 2, 3 and so on; size counts filled slots and
                // starts at 1 for that entry.
                int size = 1;
                // In the restricted build, the four preset packages are offered slots 2 through 5
                // and size jumps to 5. saveFastApp inserts a preset only when it has no type 0 row
                // yet; a preset already seeded above only gets its version overwritten.
                if (AppFeatures.restrictedA) {
                    size = 5;
                    String appName;
                    for (String packageName : blockedPackages) {
                        // The label comes from a string resource named "app_name_" plus the
                        // package with dots turned into underscores and lowercased, so "a.b.C"
                        // looks up "app_name_a_b_c".
                        appName = context.getString(FlockerUtils.getStringResourceId(
                                context, "app_name_" + packageName.replaceAll("\\.", "_").toLowerCase()));
                        saveFastApp(context, appName, packageName, "", null, (++position));
                    }
                }
                // A fresh list of launcher activities is used to confirm that each default
                // activity below is actually launchable.
                List<ResolveInfo> allApps = PackageUtils.getLauncherActivities(context);
                PackageManager pm2 = context.getPackageManager();

                String className = null;
                // 快捷应用包含的默认项
                List<ResolveInfo> sysApps = PackageUtils.getDefaultActivities(context);
                ActivityInfo aInfo = null;
                // Default activities are tried in list order, and each match takes the next free
                // slot.
                for (ResolveInfo ai : sysApps) {
                    if (ai == null) {
                        continue;
                    }
                    aInfo = ai.activityInfo;

                    // 无论是否在应用列表中列出，都不添加Lock至快捷应用列表
                    String packageName = aInfo.packageName;
                    // The lock package already holds slot 1, so it is skipped here even if it
                    // appears among the defaults.
                    if ("com.brilezo.lock".equals(packageName)) {
                        continue;
                    }

                    String appName = ai.loadLabel(pm2).toString();
                    className = aInfo.name;
                    // The startsWith test also skips any package whose name merely begins with the
                    // lock package name.
                    if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(packageName)
                            && !packageName.startsWith("com.brilezo.lock")) {
                        // A default that already has a type 0 row at position 0, meaning it was
                        // taken out of the shortcut set, is not placed again.
                        boolean hasDisabled = hasUnplacedFastApp(context, packageName, className);
                        if (!hasDisabled) {
                            // A default is placed only when a launcher activity has the same class
                            // name and the same trimmed package name; the first match promotes
                            // that row and counts it.
                            for (ResolveInfo ri : allApps) {
                                if (ri.activityInfo.name.equals(className)) {
                                    if (ri.activityInfo.packageName.trim().equals(packageName)) {
                                        updateFastAppPosition(context, packageName, className, ++position);
                                        size++;
                                        break;
                                    }
                                }
                            }
                            // Placement stops once nine slots are filled. Without the restricted
                            // build, size starts at 1, so at most eight defaults land in slots 2
                            // through 9; with it, size starts at 5 and up to four defaults land in
                            // slots 6 through 9.
                            if (size >= 9) {
                                break;
                            }
                        }
                    }
                }
                // The broadcast tells listeners that the shortcut set has changed.
                context.sendBroadcast(new Intent("com.brilezo.lock.fastapp.change"));
            }
        } catch (Exception e) {
            // Any failure in the rebuild is printed and swallowed, and callers get no signal.
            e.printStackTrace();
        }
    }

    /**
     * 保存快捷应用，安装时检查使用
     * 
     * @param context
     * @param appName
     * @param packageName
     * @param className
     * @param version
     * @param appPosition 应用位置(0-不在快捷应用中; 大于0-快捷应用中的位置; 10000-应用列表中)
     */
    public static void saveFastApp(final Context context, final String appName, final String packageName,
            String className, String version, final int appPosition) {
        // An existing type 0 row only gets its version rewritten, and that update hits every type
        // 0 row of the package whatever its class; name, class and position stay as they were.
        if (isFastAppExists(context, packageName)) {
            // 已存在直接更新
            ContentValues values = new ContentValues(1);
            values.put("version", version);
            String selection = "package_name=? AND type=?";
            String[] whereArgs = new String[] { packageName, "0" };
            context.getContentResolver().update(AppContract.contentUri, values, selection, whereArgs);
        } else {
            // The launch class is looked up only when none was supplied and the package is
            // installed. It takes the first launcher activity found; an empty result makes next()
            // throw, the catch keeps the class as passed, and the insert still happens.
            if (TextUtils.isEmpty(className) && PackageUtils.isInstalled(context, packageName)) {
                // 只有启动类为空时，才有可能获取到
                try {
                    // 打开应用
                    Intent intent = new Intent(Intent.ACTION_MAIN, null)
                            .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
                    PackageManager pm = context.getPackageManager();
                    ResolveInfo info = pm.queryIntentActivities(intent, 0).iterator().next();
                    className = (info != null ? info.activityInfo.name : className);
                } catch (Exception e) {
                    // 如果获取不到值，则仍为原值
                }
            }

            // 不存在直接插入
            insertFastApp(context, appName, packageName, className, version, appPosition);
        }
    }

    /**
     * 获取所有的快捷应用(包含默认项)
     * 
     * @param context
     * @return
     */
    public static List<AdAsset> queryVisibleFastApps(Context context) {
        // Storage availability is read once; when it is false, no install check or pruning happens
        // and every visible row is returned.
        boolean exist = FlockerUtils.isStorageAvailable();
        Cursor cursor = null;
        try {
            // A visible row is type 0 with position neither 0 nor 10000, ordered by slot.
            String selection = "app_position>? AND app_position<>? AND type=?";
            String[] selecionArgs = new String[] { "0", "10000", "0" };
            String sortOrder = "app_position ASC ";

            cursor = context.getContentResolver().query(AppContract.contentUri, null, selection,
                    selecionArgs, sortOrder);
            if (cursor != null) {
                List<AdAsset> appItems = new ArrayList<AdAsset>();

                String packageName = null;
                String className = null;
                while (cursor.moveToNext()) {
                    if (exist) {
                        packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                        // Rows for uninstalled packages are pruned. The restricted build keeps the
                        // presets, which the sorted field makes findable by binary search;
                        // otherwise every uninstalled package is dropped.
                        if (!PackageUtils.isInstalled(context, packageName)) {
                            boolean needRemove = false;
                            if (AppFeatures.restrictedA) {
                                // 受限版保留预置应用
                                needRemove = Arrays.binarySearch(blockedPackages, packageName) < 0;
                            } else {
                                // 未安装的应用都移除
                                "com.apusapps.launcher".equals(packageName);
                                needRemove = true;
                            }

                            if (needRemove) {
                                // The delete is limited to type 0 rows of this package and class,
                                // and the row is left out of the result.
                                className = cursor.getString(cursor.getColumnIndex("class_name"));
                                removeFastApp(context, packageName, className, 0);
                                continue;
                            }
                        }
                    }

                    AdAsset item = new AdAsset();
                    fillFastAppFromCursor(item, cursor);
                    appItems.add(item);
                }
                // The list can be empty; null comes back only when the query yields no cursor or
                // throws.
                return appItems;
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
     * 统计快捷应用的数量(包含默认项)
     * 
     * @param context
     * @return
     */
    public static int countFastApps(final Context context) {
        Cursor cursor = null;
        try {
            // The filter matches queryVisibleFastApps but nothing is pruned, so this count can
            // include uninstalled packages that the query would drop.
            String selection = "app_position>? AND app_position<>? AND type=?";
            String[] selecionArgs = new String[] { "0", "10000", "0" };

            cursor = context.getContentResolver().query(AppContract.contentUri,
                    new String[] { "COUNT(*) AS r_count" }, selection, selecionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // COUNT(*) yields a single row, so the first column is the total; a missing cursor
                // or an error gives 0.
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 从安装应用列表获取应用添加至应用列表
     * @param force 是否强制加载，若否，则仅在应用列表为空时方执行
     */
    public static void populateFastAppsFromInstalled(Context context, boolean force) {
        // Unless forced, the rebuild runs only when there are no type 1 rows at all.
        if (!force && countThirdPartyFastApps(context) > 0) {
            return;
        }
        // 清除应用列表中的应用
        context.getContentResolver().delete(AppContract.contentUri, "type=?",
                new String[] { "1" });

        List<ApplicationInfo> apps = PackageUtils.getInstalledApplications(context);
        // The stored preference is split on commas and sorted, because Arrays.binarySearch below
        // needs ascending order; an empty preference leaves the array null, and every app then
        // gets 10000.
        String notification = FlockerPreferences.getNotificationApps(context);
        String[] apusApps = TextUtils.isEmpty(notification) ? null : notification.split(",");
        if (apusApps != null) {
            Arrays.sort(apusApps);
        }

        if (apps != null) {
            PackageManager pm = context.getPackageManager();
            String appName = null;
            String packageName = null;
            int position = 10000;
            List<ContentValues> cvs = new ArrayList<ContentValues>();
            List<ApplicationInfo> sysApps = new ArrayList<ApplicationInfo>();
            List<ApplicationInfo> thdApps = new ArrayList<ApplicationInfo>();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> activities = null;
            // Only packages with at least one launcher activity are kept, and they are split into
            // system and third-party apps; system rows are added first, so they come first in the
            // bulk insert.
            for (ApplicationInfo info : apps) {
                intent.setPackage(info.packageName);
                activities = pm.queryIntentActivities(intent, 0);
                if (activities == null || activities.size() <= 0) {
                    continue;
                }
                if (PackageUtils.isSystemApp(info)) {
                    sysApps.add(info);
                } else {
                    thdApps.add(info);
                }
            }
            if (sysApps.size() > 0) {
                for (ApplicationInfo info : sysApps) {
                    if (info == null) {
                        continue;
                    }
                    // Position is reset for each app: 1 when the package is in the preference
                    // list, otherwise 10000. For example, "b,a" sorts to [a, b], so package "a"
                    // gets 1 and package "c" gets 10000.
                    position = 10000;
                    if (apusApps != null && apusApps.length > 0) {
                        if (Arrays.binarySearch(apusApps, info.packageName) >= 0) {
                            position = 1;
                        }
                    }
                    appName = info.loadLabel(pm).toString().trim();
                    packageName = info.packageName;
                    // Type 1 rows carry only name, package, type and position, with no class or
                    // version.
                    cvs.add(buildFastAppValues(appName, packageName, position));
                }
            }
            if (thdApps.size() > 0) {
                for (ApplicationInfo info : thdApps) {
                    if (info == null || info == null) {
                        continue;
                    }

                    // The same position rule is used for third-party apps.
                    position = 10000;
                    if (apusApps != null && apusApps.length > 0) {
                        if (Arrays.binarySearch(apusApps, info.packageName) >= 0) {
                            position = 1;
                        }
                    }
                    appName = info.loadLabel(pm).toString().trim();
                    packageName = info.packageName;
                    cvs.add(buildFastAppValues(appName, packageName, position));
                }
            }

            // Both groups go in with one bulk call; nothing is inserted when no app has a launcher
            // activity.
            bulkInsertValues(context, cvs.toArray(new ContentValues[cvs.size()]));
        }
    }


    /**
     * 判断应用是否已被移出快捷应用列表(位置为0)
     * @param packageName
     * @param className
     * @return
     */
    private static boolean hasUnplacedFastApp(Context context, String packageName, String className) {
        Cursor cursor = null;
        try {
            String selection = "package_name=? AND type=? AND app_position=? AND app_position<>?";
            String[] selecionArgs = null;
            // The class filter is added only when a class is given; otherwise any type 0 row of
            // the package at position 0 counts, and the argument array grows to match the extra
            // placeholder.
            if (!TextUtils.isEmpty(className)) {
                selection += " AND class_name=?";
                selecionArgs = new String[] { packageName, "0", "0", "10000", className };
            } else {
                selecionArgs = new String[] { packageName, "0", "0", "10000" };
            }
            cursor = context.getContentResolver().query(AppContract.contentUri,
                    new String[] { "COUNT(*) AS r_count" }, selection, selecionArgs, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                // The answer is true when at least one such row exists; a missing cursor or an
                // error gives false.
                return cursor.getInt(0) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return false;
    }


    private static int countThirdPartyFastApps(Context context) {
        Cursor cursor = null;
        try {
            // Every type 1 row is counted whatever its position; an empty table or an error gives
            // 0.
            String selection = "type=?";
            String[] selecionArgs = new String[] { "1" };
            cursor = context.getContentResolver().query(AppContract.contentUri,
                    new String[] { "COUNT(*) AS r_count" }, selection, selecionArgs, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return 0;
    }


    /**
     * 判断是否存在FastApp
     * 
     * @param context
     * @param packageName
     * @return
     */
    private static boolean isFastAppExists(Context context, String packageName) {
        Cursor cursor = null;
        try {
            // Any type 0 row of the package counts, whatever its class or position, so a removed
            // or unplaced row still makes saveFastApp update instead of insert.
            String selection = "package_name=? AND type=?";
            String[] selecionArgs = new String[] { packageName, "0" };

            cursor = context.getContentResolver().query(AppContract.contentUri,
                    new String[] { "COUNT(*) AS r_count" }, selection, selecionArgs, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 获取某个快捷应用
     * 
     * @param context
     * @param packageName
     * @return
     */
    public static AdAsset queryFastAppByPackage(Context context, String packageName) {
        Cursor cursor = null;
        try {
            String selection = "package_name=? AND type=?";
            String[] selecionArgs = null;
            String className = null;
            if (!TextUtils.isEmpty(className)) {
                selection += " AND class_name=?";
                selecionArgs = new String[] { packageName, "0", className };
            } else {
                selecionArgs = new String[] { packageName, "0" };
            }

            // The first type 0 row of the package in provider order is returned; no match or an
            // error gives null.
            cursor = context.getContentResolver().query(AppContract.contentUri, null, selection,
                    selecionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                AdAsset item = new AdAsset();
                fillFastAppFromCursor(item, cursor);
                return item;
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
     * 获取应用列表中指定类型的应用
     * @param context
     * @param type
     * @return
     */
    public static List<AdAsset> queryFastAppsByType(Context context, int type) {
        Cursor cursor = null;
        try {
            List<AdAsset> appItems = new ArrayList<AdAsset>();
            String selection = "type=?";
            // The type is passed as text, and rows at every position, including 0 and 10000, are
            // returned in ascending position order.
            String[] selecionArgs = new String[] { String.valueOf(type) };
            String sortOrder = "app_position ASC ";

            cursor = context.getContentResolver().query(AppContract.contentUri, null, selection,
                    selecionArgs, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AdAsset item = new AdAsset();
                    fillFastAppFromCursor(item, cursor);
                    appItems.add(item);
                }
                // No rows gives an empty list; null comes back only when the cursor is missing or
                // the query throws.
                return appItems;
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
     * 初始化放入应用列表时用的ContentValues
     * 
     * @param appName
     * @param packageName
     * @param position
     * @return
     */
    private static ContentValues buildFastAppValues(final String appName, final String packageName, int position) {
        // The capacity of four matches the four columns of a type 1 row.
        ContentValues cv = new ContentValues(4);
        cv.put("name", appName);
        cv.put("package_name", packageName);
        cv.put("type", Integer.valueOf(1));
        cv.put("app_position", Integer.valueOf(position));
        return cv;
    }

    /**
     * 从游标填充快捷应用项
     * 
     * @param item
     * @param cursor
     */
    private static void fillFastAppFromCursor(AdAsset item, Cursor cursor) {
        try {
            // Columns map onto AdAsset fields: package to url, name to title, class to path,
            // version to key and position to priority. renumberFastApps reads url and path back as
            // package and class.
            item.setUrl(cursor.getString(cursor.getColumnIndex("package_name")));
            item.setTitle(cursor.getString(cursor.getColumnIndex("name")));
            item.setPath(cursor.getString(cursor.getColumnIndex("class_name")));
            item.setKey(cursor.getString(cursor.getColumnIndex("version")));
            item.setPriority(cursor.getInt(cursor.getColumnIndex("app_position")));
        } catch (Exception e) {
            // A failure is logged, and fields set before it stay on the item.
            FileLogger.error("FL.Database", "setFastAppItem faied: ", e);
        }
    }

    /**
     * 更新应用信息
     * @param context
     * @param packageName
     * @param position
     * @return
     */
    public static boolean updateAppPosition(final Context context, final String packageName,
            final int position) {
        try {
            // Package and type are written with the same values the filter requires, so in effect
            // only the position changes.
            ContentValues cv = new ContentValues();
            cv.put("package_name", packageName);
            cv.put("app_position", Integer.valueOf(position));
            cv.put("type", Integer.valueOf(1));

            String selection = "package_name=? AND type=?";
            String[] selecionArgs = null;
            String className = null;
            if (!TextUtils.isEmpty(className)) {
                selection += " AND class_name=?";
                selecionArgs = new String[] { packageName, "1", className };
            } else {
                selecionArgs = new String[] { packageName, "1" };
            }

            // The result is true when at least one type 1 row of the package was updated.
            int count = context.getContentResolver().update(AppContract.contentUri, cv, selection,
                    selecionArgs);
            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更新快捷应用位置
     * @param context
     * @param packageName
     * @param className
     * @param position
     * @return
     */
    public static boolean updateFastAppPosition(final Context context, final String packageName,
            String className, final int position) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("app_position", Integer.valueOf(position));

            // Only type 0 rows are matched; with no class, every type 0 row of the package gets
            // the new position, as the lock entry in refreshFastApps relies on.
            String selection = "package_name=? AND type=?";
            String[] selecionArgs = null;
            if (!TextUtils.isEmpty(className)) {
                selection += " AND class_name=?";
                selecionArgs = new String[] { packageName, "0", className };
            } else {
                selecionArgs = new String[] { packageName, "0" };
            }

            int count = context.getContentResolver().update(AppContract.contentUri, cv, selection,
                    selecionArgs);
            // The result is true when at least one row changed; an error gives false.
            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更新应用列表中所有应用的位置
     * 
     * @param context
     * @param reset 为true时位置设为1，否则设为10000
     * @return
     */
    public static boolean updateSystemFastAppPositions(final Context context, final boolean reset) {
        try {
            ContentValues cv = new ContentValues();
            // Every type 1 row is moved at once, to slot 1 when reset is true and to 10000
            // otherwise.
            cv.put("app_position", Integer.valueOf(reset ? 1 : 10000));

            String selection = "type=?";
            String[] selecionArgs = new String[] { "1" };

            int count = context.getContentResolver().update(AppContract.contentUri, cv, selection,
                    selecionArgs);
            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 重新排序快捷应用
     * @param context
     */
    public static void renumberFastApps(Context context) {
        int position = 0;
        // queryVisibleFastApps returns pruned rows in slot order, so numbering them 1 to n closes
        // gaps; for example, slots 2, 5 and 9 become 1, 2 and 3.
        List<AdAsset> apps = queryVisibleFastApps(context);
        if (apps != null) {
            String packageName = null;
            String className = null;
            for (AdAsset item : apps) {
                packageName = item.getUrl();
                className = item.getPath();
                // Each row is matched by package and class, so a package with several rows is
                // updated by its class.
                updateFastAppPosition(context, packageName, className, ++position);
            }
        }
    }

    /**
     * 删除快捷应用行
     * 
     * @param context
     * @param packageName
     * @param className
     * @param type 0-快捷应用，1-应用列表, 2-不限类型
     */
    public static boolean removeFastApp(Context context, String packageName, String className,
            int type) {
        try {
            String selection = "package_name=?";
            // Type 2 drops the type filter and deletes rows of both groups.
            if (type != 2) {
                selection += " AND type=?";
            }
            String[] selecionArgs = null;
            // The argument array follows the placeholders that were added; for example, type 0
            // with a class gives {package, "0", class}, and type 2 without a class gives
            // {package}.
            if (!TextUtils.isEmpty(className)) {
                selection += " AND class_name=?";
                selecionArgs = type == 2 ? new String[] { packageName, className }
                        : new String[] { packageName, String.valueOf(type), className };
            } else if (type == 2) {
                selecionArgs = new String[] { packageName };
            } else {
                selecionArgs = new String[] { packageName, String.valueOf(type) };
            }
            int count = context.getContentResolver().delete(AppContract.contentUri, selection,
                    selecionArgs);
            // The result is true when any row was deleted; an exception is swallowed silently and
            // gives false.
            return count != 0;
        } catch (Exception e) {
        }
        return false;

    }

    /** 
     * 插入一条快捷应用
     *
     * @param context
     * @param appName
     * @param packageName
     * @param className
     * @param version
     * @param appPosition
     * @return
     */
    private static boolean insertFastApp(Context context, String appName, String packageName,
            String className, String version, final int appPosition) {
        ContentValues cv = new ContentValues(6);
        cv.put("name", appName);
        cv.put("package_name", packageName);
        cv.put("class_name", className);
        cv.put("version", version);
        cv.put("type", Integer.valueOf(0));
        cv.put("app_position", Integer.valueOf(appPosition));

        try {
            // The insert counts as successful when the provider returns a non-null uri.
            Uri uri = context.getContentResolver().insert(AppContract.contentUri, cv);
            return uri != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean bulkInsertValues(final Context context, final ContentValues[] cvs) {
        boolean success = false;
        // A null or empty array returns false without calling the provider.
        if (cvs != null && cvs.length != 0) {
            try {
                int count = context.getContentResolver().bulkInsert(AppContract.contentUri, cvs);
                // The result is true when the provider reports at least one inserted row.
                success = count > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }
}
