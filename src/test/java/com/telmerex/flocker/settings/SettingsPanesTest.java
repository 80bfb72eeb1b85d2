package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.service.FastAppService;
import com.brilezo.lock.service.LockLifeService;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.flocker.settings.share.ShareSina;
import com.telmerex.lib.widget.MyListPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Each settings pane stores a switch or list choice where the code that uses it reads it. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SettingsPanesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The night window set here stays in the life service's statics; later tests read their own. */
    @After
    public void forgetTheNightWindow() {
        LockLifeService.nightStartHour = -1;
        LockLifeService.nightEndHour = -1;
    }

    private Intent lastBroadcast() {
        return shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
    }

    private static <T extends Activity> T open(Class<T> pane) {
        return Robolectric.buildActivity(pane).setup().get();
    }

    /** Clicks a row as the list does; a row that the pane does not take opens its XML intent. */
    private static Intent click(PreferenceActivity pane, String key) {
        pane.findPreference(key).performClick(pane.getPreferenceScreen());
        return shadowOf(pane).getNextStartedActivity();
    }

    @Test
    public void settingsRowsOpenTheirPanes() {
        SettingsActivity settings = open(SettingsActivity.class);
        assertEquals(CodeSettingActivity.class.getName(), click(settings, "prefs_code_setting").getComponent().getClassName());
        assertEquals(AboutSettingActivity.class.getName(), click(settings, "pref_about_us").getComponent().getClassName());
        assertNull(settings.findPreference("pref_diagnosis"));
        AdvancedSettingActivity advanced = open(AdvancedSettingActivity.class);
        assertEquals(DeepNightSettingActivity.class.getName(), click(advanced, "pref_deep_night").getComponent().getClassName());
        assertEquals(ChooseCitySettingActivity.class.getName(), click(advanced, "prefs_city_name").getComponent().getClassName());
        // Every row that opens a screen names one the manifest declares.
        for (PreferenceActivity pane : new PreferenceActivity[] {settings, advanced, open(AboutSettingActivity.class),
                open(SideBarSettingActivity.class), open(DeskspriteSettingActivity.class), open(AttentionSettingActivity.class)}) {
            PreferenceScreen screen = pane.getPreferenceScreen();
            for (int i = 0; i < screen.getPreferenceCount(); i++) {
                Intent intent = screen.getPreference(i).getIntent();
                assertTrue(String.valueOf(intent), intent == null || app.getPackageManager().resolveActivity(intent, 0) != null);
            }
        }
    }

    @Test
    public void backButtonClosesThePane() {
        SettingsActivity settings = open(SettingsActivity.class);
        View back = settings.findViewById(R.id.iv_back);
        ShareDialogTest.assertShown(back);
        back.performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void oneKeySwitchStartsTheOneKeyLockHelper() {
        PackageInfo helper = new PackageInfo();
        helper.packageName = "com.brilezo.dockonelock";
        helper.versionCode = 8;
        shadowOf(app.getPackageManager()).installPackage(helper);
        SettingsActivity settings = open(SettingsActivity.class);
        Intent check = click(settings, "prefs_onekey_enabled");
        assertFalse(((CheckBoxPreference) settings.findPreference("prefs_onekey_enabled")).isChecked());
        assertEquals(OneKeyCheckActivity.class.getName(), check.getComponent().getClassName());
        OneKeyCheckActivity screen = Robolectric.buildActivity(OneKeyCheckActivity.class, check).setup().get();
        assertEquals("com.brilezo.dockonelock.StartMainActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sinaSwitchSignsInAndTheShareHelperIsReady() {
        AccountSettingActivity pane = open(AccountSettingActivity.class);
        CheckBoxPreference sina = (CheckBoxPreference) pane.findPreference("prefs_sina_enabled");
        assertFalse(sina.isChecked());
        click(pane, "prefs_sina_enabled");
        ShadowLooper.idleMainLooper();
        assertTrue(sina.isChecked());
        assertTrue(new ShareSina(pane).isAvailable());
    }

    @Test
    public void fiveTapsOnTheLogoShowTheDiagnosisEntry() {
        AboutSettingActivity about = open(AboutSettingActivity.class);
        for (int i = 0; i < 5; i++) {
            click(about, "pref_logo");
        }
        assertNotNull(open(SettingsActivity.class).findPreference("pref_diagnosis"));
    }

    @Test
    public void delayedLockChoiceIsReadAsSeconds() {
        MyListPreference delay = (MyListPreference) open(AdvancedSettingActivity.class).findPreference("pref_delayed_lock");
        delay.setValue("30");
        assertEquals(30, FlockerPreferences.getInstance(app).getInt("pref_delayed_lock", 0));
        assertTrue(delay.getSummary().toString().contains("30"));
    }

    private static void pickTime(PreferenceActivity pane, String key, int hour, int minute) {
        click(pane, key);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deepNightWindowIsSavedAndTheNightCheckFollowsIt() {
        Robolectric.buildService(LockLifeService.class).create();
        DeepNightSettingActivity pane = open(DeepNightSettingActivity.class);
        Time now = new Time();
        now.setToNow();
        int hour = now.hour;
        pickTime(pane, "prefs_night_starttime", hour, 0);
        pickTime(pane, "prefs_night_endtime", (hour + 1) % 24, 0);
        assertEquals(hour + ",0", FlockerPreferences.getNightStartTime(app));
        assertEquals(String.format("%02d:00", hour), pane.findPreference("prefs_night_starttime").getSummary());
        assertTrue(LockLifeService.isNightMode());

        pickTime(pane, "prefs_night_starttime", (hour + 1) % 24, 0);
        pickTime(pane, "prefs_night_endtime", (hour + 2) % 24, 0);
        assertFalse(LockLifeService.isNightMode());
    }

    @Test
    public void deskspriteSwitchStartsTheSpriteServiceAndChoiceIsSent() {
        DeskspriteSettingActivity pane = open(DeskspriteSettingActivity.class);
        ((CheckBoxPreference) pane.findPreference("prefs_desksprite_enabled")).setChecked(true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FastAppService.class.getName(), started.getComponent().getClassName());
        assertTrue(FlockerPreferences.isDeskspriteEnabled());
        ((MyListPreference) pane.findPreference("prefs_desksprite_choice_list")).setValue("3");
        assertEquals(3, FlockerPreferences.getDeskspriteChoice());
        assertEquals(3, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1)
                .getIntExtra("spriteid", 0));
    }

    @Test
    public void diagnosisSwitchStopsTheLifeService() {
        DiagnosisActivity pane = open(DiagnosisActivity.class);
        ((CheckBoxPreference) pane.findPreference("pref_disable_tasks")).setChecked(true);
        assertEquals(LockLifeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(FlockerPreferences.getInstance(app).getBoolean("pref_disable_tasks", false));
    }

    @Test
    public void wifiOnlySwitchAndLowStorageSwitchesAreRead() {
        ((CheckBoxPreference) open(InternetSettingActivity.class).findPreference("prefs_connbywifi_enabled")).setChecked(true);
        assertTrue(FlockerPreferences.isConnectByWifi(app));
        ((CheckBoxPreference) open(SavePowerSettingActivity.class).findPreference("prefs_closetnet_enabled")).setChecked(true);
        assertTrue(FlockerPreferences.isCloseNetEnabled(app));
    }

    @Test
    public void sideBarAppSwitchIsReadAndAnnounced() {
        SideBarSettingActivity pane = open(SideBarSettingActivity.class);
        CheckBoxPreference apps = (CheckBoxPreference) pane.findPreference("prefs_sideapp_enabled");
        assertTrue(apps.isChecked());
        click(pane, "prefs_sideapp_enabled");
        assertFalse(FlockerPreferences.isSideAppEnabled());
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("com.brilezo.lock.fastapp.change", shadowOf(app).getBroadcastIntents()
                .get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void sideBarFunctionChoiceIsStoredAndCounted() {
        // The function screen binds the core service; Robolectric binds what it is given.
        Intent bind = new Intent("com.telmerex.flocker.START_CORE_SERVICE").setClassName("com.brilezo.lock", CoreService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(CoreService.class, bind).create().get().onBind(bind));
        ActivityController<SideBarSettingActivity> sideBar = Robolectric.buildActivity(SideBarSettingActivity.class).setup();
        Intent choose = click(sideBar.get(), "prefs_function_select");
        FunctionChoiceSettingActivity choice = Robolectric.buildActivity(FunctionChoiceSettingActivity.class, choose).setup().get();
        GridView grid = (GridView) choice.findViewById(R.id.gv_function_content);
        shadowOf(grid).performItemClick(0);
        assertEquals("6,10,2,1,7,11,4,3,", FlockerPreferences.getFunctionSelect(app));
        assertEquals("com.brilezo.lock.function.change", lastBroadcast().getAction());

        sideBar.pause().resume();
        assertEquals(app.getString(R.string.hint_fast_function_selected, 8),
                sideBar.get().findPreference("prefs_function_select").getSummary());
    }

    @Test
    public void musicWidgetChosenForTheSideBarIsKept() {
        AppWidgetProviderInfo xiami = new AppWidgetProviderInfo();
        xiami.provider = new ComponentName("fm.xiami.yunos", "fm.xiami.yunos.MusicWidget");
        xiami.label = "Xiami";
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(xiami);
        shadowOf(AppWidgetManager.getInstance(app)).setAllowedToBindAppWidgets(true);
        SideBarSettingActivity pane = open(SideBarSettingActivity.class);
        click(pane, "prefs_music_player");
        ListView players = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(2, players.getAdapter().getCount());
        players.performItemClick(players.getAdapter().getView(1, null, players), 1, 1);
        assertEquals("Xiami", pane.findPreference("prefs_music_player").getSummary());
        assertEquals("Xiami", open(SideBarSettingActivity.class).findPreference("prefs_music_player").getSummary());
    }

    /** The first list in this view's tree. */
    static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void sceneGuideResetIsReadByTheScene() throws Exception {
        // The provider writes the built-in scene 324 on its own sync thread at start.
        for (int i = 0; i < 2500 && !hasScene(324); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        FlockerPreferences.getInstance(app).edit().putBoolean("prefs_scene_guide_open_324", false).commit();
        Intent intent = new Intent(app, SceneSettingActivity.class).putExtra("sceneId", 324);
        SceneSettingActivity pane = Robolectric.buildActivity(SceneSettingActivity.class, intent).setup().get();
        assertFalse(pane.isFinishing());
        click(pane, "pref_reset_scene_guide");
        SceneCodeSettings codes = new SceneCodeSettings(app);
        assertTrue(codes.isSceneOpen(324));
    }

    private boolean hasScene(int id) {
        Cursor row = SceneDatabase.querySceneById(app, id);
        boolean found = row.getCount() > 0;
        row.close();
        return found;
    }
}
