package com.brilezo.lock.prefs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * State of this install of the locker, kept across its processes: the storage root it uses,
 * the app version that last ran, the step reached in copying the default scenes, whether the
 * local scenes are synced into the provider, and whether this locker exited in favour of
 * another one of the family (then it does not start again until it is opened).
 */
public class SceneDatabaseUpdater extends BasePrefs {
    private final Context context;

    public SceneDatabaseUpdater(Context context) {
        super(context, "scene_db_updater");
        this.context = context;
    }

    // ---- storage root ----

    public String getStorageRoot() {
        return getString("storage_root", null);
    }

    public void setStoragePath(String root) {
        put("storage_root", root);
    }

    // ---- app version ----

    /** Version code of the app that last ran here, 0 before the first. */
    public int getVersion() {
        return getInt("app_version", 0);
    }

    /** Stores the version code of the running app. */
    public void saveVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            put("app_version", info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /** Forgets the default scene copy and the scene sync, so both run again. */
    public void resetData() {
        editor().remove("copy_step").remove("synced");
        flush();
    }

    /** Forgets the exit state. */
    public void resetPrefs() {
        editor().remove("exited");
        flush();
    }

    // ---- exit in favour of another locker ----

    public boolean isExited() {
        return getBoolean("exited", false);
    }

    public void setExited(boolean exited) {
        editor().putBoolean("exited", exited);
    }

    /** The locker runs again: the exit state is cleared. */
    public void update() {
        editor().putBoolean("exited", false);
        flush();
    }

    // ---- default scenes and sync ----

    /** Step reached in copying the default scenes to the storage. */
    public int getStep() {
        return getInt("copy_step", 0);
    }

    public void setCopyStep(int step) {
        editor().putInt("copy_step", step);
    }

    /** The local scenes were synced into the provider. */
    public boolean isSynced() {
        return getBoolean("synced", false);
    }

    /** Marks the scenes synced; apply() writes it. */
    public void prepare() {
        editor().putBoolean("synced", true);
    }

    /** Records the start of a refresh of the scene lists. */
    public void startUpdate() {
        put("update_started", System.currentTimeMillis());
    }

    /** The scene resources were deleted with the database: copy and sync start again. */
    public void clearResources() {
        editor().remove("copy_step").remove("synced");
    }

}
