package com.brilezo.lock.object.functional;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.CallLog;

import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.scene.LockViewController;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.settings.ScenesTabsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A missed call or a text reaching the phone's store is looked up by CoreService and shown on the
 * lock screen by the scene's reminder boxes (types 2002, 2003) and its message count (9027).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageRemindTest {

    /** The phone's own message store and call log, which the device provides. */
    public static class PhoneStore extends ContentProvider {
        final List<Object[]> rows = new ArrayList<Object[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (Object[] row : rows) {
                c.addRow(row);
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new Object[] {values.get("a"), values.get("b"), values.get("c")});
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** Shows the lock screen as the system does (a sticky battery state exists) and waits for its scene. */
    public static LockSceneMode showLockScreen(Application app) throws InterruptedException {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        FlockerPreferences.getInstance(app).edit().putBoolean("prefs_flocker_enabled", true).commit();
        Robolectric.buildActivity(LockscreenActivity.class,
                new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup();
        LockSceneMode scene = LockViewController.getInstance().mainView;
        for (int i = 0; i < 500 && (Byte) ReflectionHelpers.getField(scene, "state") != 1; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, (byte) (Byte) ReflectionHelpers.getField(scene, "state"));
        return scene;
    }

    private static void waitFor(PhoneSmsRemindBox box, int count) throws InterruptedException {
        for (int i = 0; i < 300 && box.getCount() != count; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void missedCallsAndTextsShowTheirCounts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhoneStore sms = Robolectric.setupContentProvider(PhoneStore.class, "sms");
        PhoneStore calls = Robolectric.setupContentProvider(PhoneStore.class, CallLog.AUTHORITY);
        Robolectric.buildService(CoreService.class).create();
        // The store's scene 1003 has the reminder boxes (types 2002, 2003) and the message count
        // (9027), which asks for the SMS and call broadcasts and draws the total with digit images.
        LockSceneMode scene = SideBarFunctionsTest.showFunctionsScene(app);
        PhoneSmsRemindBox callBox = (PhoneSmsRemindBox) scene.findElementByType(2002);
        PhoneSmsRemindBox smsBox = (PhoneSmsRemindBox) scene.findElementByType(2003);
        MessageCountObject count = (MessageCountObject) scene.findElementByType(9027);

        ContentValues call = new ContentValues();
        call.put("a", "10086");
        call.put("b", "Li");
        call.put("c", System.currentTimeMillis());
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        waitFor(callBox, 2);
        assertEquals(2, callBox.getCount());

        ContentValues text = new ContentValues();
        text.put("a", "10010");
        text.put("b", "hello");
        text.put("c", System.currentTimeMillis());
        for (int i = 0; i < 3; i++) {
            app.getContentResolver().insert(Uri.parse("content://sms/inbox"), text);
        }
        waitFor(smsBox, 3);
        assertEquals(3, smsBox.getCount());
        assertEquals(2, callBox.getCount());
        // Each receiver of the broadcast gets its own post from the checking thread: the count's
        // may come after the box's.
        ScenesTabsTest.idleUntil(() -> (int) ReflectionHelpers.getField(count, "displayedCount") == 5);
        assertEquals(5, (int) ReflectionHelpers.getField(count, "displayedCount"));
        assertArrayEquals(new int[] {5}, (int[]) ReflectionHelpers.getField(count, "digitValues"));
    }
}
