package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;
import android.os.IBinder;
import android.preference.Preference;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.AccountPrefs;
import com.brilezo.lock.prefs.UpdateTimer;
import com.brilezo.lock.service.LockLifeService;
import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.flocker.settings.function.FlockerFunction;
import com.telmerex.flocker.settings.model.DownloadInfo;
import com.telmerex.flocker.settings.model.PlanInfo;
import com.telmerex.lib.app.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/** The service screens reached from the settings: city, feedback, messages, apps, update, diagnosis. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The settings screens bind the core service; Robolectric binds what it is given. */
    @Before
    public void bindCoreService() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent bind = new Intent("com.telmerex.flocker.START_CORE_SERVICE")
                .setClassName("com.brilezo.lock", CoreService.class.getName());
        IBinder binder = Robolectric.buildService(CoreService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
    }

    /** The night window and the scene on screen set here stay in statics; later tests set their own. */
    @After
    public void forgetTheNightWindowAndScene() {
        LockLifeService.nightStartHour = -1;
        LockLifeService.nightEndHour = -1;
        GlobalParam.pageCount = 0;
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void citySearchFindsABundledCityAndStoresItForTheWeather() {
        ChooseCitySettingActivity choose = Robolectric.buildActivity(ChooseCitySettingActivity.class).setup().get();
        choose.findViewById(R.id.action_search).performClick();
        Intent search = shadowOf(choose).getNextStartedActivity();
        FindCitySettingActivity find = Robolectric.buildActivity(FindCitySettingActivity.class, search).setup().get();
        ((EditText) find.findViewById(R.id.findcityname)).setText("shang");
        ListView list = (ListView) find.findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);

        assertEquals("上海", FlockerPreferences.getCityName(app));
        assertEquals(101020100, FlockerPreferences.getInstance(app).getInt("prefs_city_code", 0));
        assertEquals("com.brilezo.lock.city.change", lastBroadcast().getAction());
        assertEquals(101020100, lastBroadcast().getIntExtra("citycode", 0));
        assertTrue(find.isFinishing());
    }

    @Test
    public void cityRowOpensTheCitiesAndATapPicksOne() {
        AdvancedSettingActivity advanced = Robolectric.buildActivity(AdvancedSettingActivity.class).setup().get();
        ListView rows = advanced.getListView();
        int city = 0;
        while (!"prefs_city_name".equals(((Preference) rows.getAdapter().getItem(city)).getKey())) {
            city++;
        }
        rows.setSelection(city);
        ShadowLooper.idleMainLooper();
        View row = rows.getChildAt(city - rows.getFirstVisiblePosition());
        ShareDialogTest.assertShown(row.findViewById(android.R.id.title));
        rows.performItemClick(row, city, city);
        Intent open = shadowOf(advanced).getNextStartedActivity();

        ChooseCitySettingActivity choose = Robolectric.buildActivity(ChooseCitySettingActivity.class, open).setup().get();
        GridView cities = (GridView) choose.findViewById(R.id.settings_gv_city);
        View first = cities.getChildAt(0);
        ShareDialogTest.assertShown(first);
        cities.performItemClick(first, 0, 0);
        assertEquals("北京", FlockerPreferences.getCityName(app));
        assertEquals(101010100, FlockerPreferences.getInstance(app).getInt("prefs_city_code", 0));
        assertTrue(choose.isFinishing());
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 7500 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void feedbackIsSentAndItsReplyShows() throws Exception {
        StubServer server = StubServer.start();
        Robolectric.buildService(LockLifeService.class).create();
        SuggestionSettingActivity screen = Robolectric.buildActivity(SuggestionSettingActivity.class).setup().get();
        // The screen signs the user in first; the server knows the user then, and the sign-in
        // makes the screen ask for replies (answered before the feedback is sent).
        waitFor(() -> !TextUtils.isEmpty(userId())
                && new com.brilezo.lock.prefs.NotificationStore(app).getLastReplyCheckTime() != 0);
        ((EditText) screen.findViewById(R.id.suggest_edit)).setText("The clock is too small");
        ((EditText) screen.findViewById(R.id.contact_edit)).setText("me@mail.example");
        ShareDialogTest.assertShown(screen.findViewById(R.id.suggest_submit));
        screen.findViewById(R.id.suggest_submit).performClick();
        assertTrue(screen.isFinishing());
        waitFor(() -> !server.lock.feedbacks.isEmpty());
        Map<String, Object> sent = server.lock.feedbacks.get(server.lock.feedbacks.size() - 1);
        assertEquals("The clock is too small", sent.get("content"));
        assertEquals(userId(), sent.get("userId"));

        sent.put("replyContent", "It is larger in the next version.");
        SuggestionSettingActivity again = Robolectric.buildActivity(SuggestionSettingActivity.class).setup().get();
        ListView replies = (ListView) again.findViewById(R.id.suggestion_list);
        waitFor(() -> replies.getAdapter().getCount() > 0);
        assertEquals("The clock is too small", ((DownloadInfo) replies.getAdapter().getItem(0)).getTitle());
        assertEquals("It is larger in the next version.", ((DownloadInfo) replies.getAdapter().getItem(0)).getUrl());
    }

    private String userId() {
        return new AccountPrefs(app).getUserId();
    }

    @Test
    public void systemMessagesFromTheServerAreListed() throws Exception {
        StubServer.start().lock.addMessage("New scenes", "Ten new scenes this week.");
        Robolectric.buildService(LockLifeService.class).create();
        // The message check is a task of the life service, due a few minutes after its start; the
        // service's minute tick runs the due tasks (in the quiet night hours only every half
        // hour, so the quiet window is set away from now, as the deep-night pane does).
        Time now = new Time();
        now.setToNow();
        app.sendBroadcast(new Intent("com.brilezo.lock.avoid_time_change")
                .putExtra("prefs_night_starttime", (now.hour + 2) % 24 + ",0")
                .putExtra("prefs_night_endtime", (now.hour + 3) % 24 + ",0"));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> !com.telmerex.flocker.common.data.MessageStore.getMessages(app).isEmpty());

        SysMessageScreenActivity screen = Robolectric.buildActivity(SysMessageScreenActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.message_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("New scenes", ((PlanInfo) list.getAdapter().getItem(0)).getPlanName());
    }

    @Test
    public void updateCheckOffersTheNewVersionAndDownloadsIt() throws Exception {
        StubServer server = StubServer.start();
        server.lock.release.put("versionNumber", 9999L);
        server.lock.release.put("versionName", "9.9");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findPreference("prefs_check_version").performClick(settings.getPreferenceScreen());
        Intent check = shadowOf(settings).getNextStartedActivity();
        VersionDownloadActivity screen = Robolectric.buildActivity(VersionDownloadActivity.class, check).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && screen.progressDialog == null);
        CustomDialog offer = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(R.id.custom_dialog_message)).getText().toString().contains("9.9"));

        offer.findViewById(R.id.custom_dialog_positive_button).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        while (!VersionDownService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(VersionDownService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        File apk = new File(FlockerUtils.getOrCreateDir("/DockLock_Full/Down/"), "release.apk");
        waitFor(() -> apk.length() > 0 && new UpdateTimer(app).getDownloadState(100) == 4);
        assertEquals("placeholder apk of the next release", new String(Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void debugPaneKeepsItsLogExportButNoUserDataExport() {
        app.getSharedPreferences("default_shared_prefs", 0).edit().putBoolean("pref_show_diagnosis", true).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNotNull(settings.findPreference("key_pref_export_log"));
        assertNull(settings.findPreference("key_pref_export_user_data"));
    }

    @Test
    public void faqRowOpensTheHelpPage() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findPreference("prefs_normal_faq").performClick(settings.getPreferenceScreen());
        Intent faq = shadowOf(settings).getNextStartedActivity();
        FaqSettingActivity screen = Robolectric.buildActivity(FaqSettingActivity.class, faq).setup().get();
        assertEquals("http://help.example/help.html",
                shadowOf((WebView) screen.findViewById(R.id.faq_webview)).getLastLoadedUrl());
    }

    @Test
    public void otherLockAppIsFoundAndItsUninstallAsked() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.otherlock";
        other.requestedPermissions = new String[] {"android.permission.DISABLE_KEYGUARD"};
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.nonLocalizedLabel = "快速锁屏";
        shadowOf(app.getPackageManager()).installPackage(other);
        RemoveAppSettingActivity screen = Robolectric.buildActivity(RemoveAppSettingActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.applist);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent uninstall = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.otherlock", uninstall.getDataString());
    }

    private boolean hasScene(int id) {
        Cursor row = SceneDatabase.querySceneById(app, id);
        boolean found = row.getCount() > 0;
        row.close();
        return found;
    }

    @Test
    public void channelChosenInTheDialogIsTheScenesChannel() throws Exception {
        StubServer.start();
        Robolectric.buildService(SettingsService.class).create().get().onHandleIntent(new Intent());
        waitFor(() -> SceneLoader.loadSceneChannels(app, false).size() == 2
                && hasScene(324));
        // The lock scene keeps the id of the scene on screen here.
        GlobalParam.pageCount = 324;
        FlockerFunction.openChannelDialog();
        Intent open = shadowOf(app).getNextStartedActivity();
        ChannelDialogActivity screen = Robolectric.buildActivity(ChannelDialogActivity.class, open).setup().get();
        ListView channels = SettingsPanesTest.listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(3, channels.getAdapter().getCount());
        shadowOf(channels).performItemClick(2);
        assertEquals(2, SceneDatabase.getSceneChannel(app, 324));
        assertTrue(FlockerPreferences.isSceneChannelSaved(324));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void installedSecurityAppIsListedWithItsGuide() throws Exception {
        PackageInfo guard = new PackageInfo();
        guard.packageName = "com.tencent.qqpimsecure";
        shadowOf(app.getPackageManager()).installPackage(guard);
        HomeGuideScreenActivity guideScreen = Robolectric.buildActivity(HomeGuideScreenActivity.class).setup().get();
        guideScreen.findViewById(R.id.setting_appmanager).performClick();
        Intent open = shadowOf(guideScreen).getNextStartedActivity();
        AppManagerScreenActivity screen = Robolectric.buildActivity(AppManagerScreenActivity.class, open).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.app_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent guide = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        assertTrue(guide.getDataString().contains("mid=200048467"));
    }

    @Test
    public void homeChooserStartsTheHomeAppPicked() {
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Desk");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        LockScreenDialogActivity screen = Robolectric.buildActivity(LockScreenDialogActivity.class,
                new Intent(app, LockScreenDialogActivity.class).putExtra("key", 2)).setup().get();
        ListView homes = SettingsPanesTest.listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(1, homes.getAdapter().getCount());
        homes.performItemClick(homes.getAdapter().getView(0, null, homes), 0, 0);
        assertEquals(home, shadowOf(screen).getNextStartedActivity().getComponent());
        assertTrue(screen.isFinishing());
    }
}
