package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.telmerex.flocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.StubServer;

/** A category or a designer lists its scenes; the DIY grid lists the shared DIY scenes. */
@RunWith(RobolectricTestRunner.class)
public class SceneListsTest {

    /** Columns 1 and 2 of the rows the activity's list shows, once there are some. */
    static String rows(FragmentActivity activity) throws InterruptedException {
        String rows = "";
        for (int i = 0; i < 1000 && rows.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                Cursor c = ((BaseListFragment) f).adapter == null ? null : ((BaseListFragment) f).adapter.getCursor();
                for (int row = 0; c != null && c.moveToPosition(row); row++) {
                    rows += (rows.isEmpty() ? "" : ", ") + c.getString(1) + " " + c.getString(2);
                }
            }
        }
        return rows;
    }

    private static FragmentActivity open(Class<? extends FragmentActivity> cls, int code, int cursorType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("labelCode", code).putExtra("labelName", "x").putExtra("cursorType", cursorType);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Sends a request to the DIY share server and returns its reply. */
    static String send(String path, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://diy.vendor.example/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(body);
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Shares a DIY scene (plan, thumbnail, package) the way a user's upload does. */
    static void shareDiyScene(String user, String code, String name) throws Exception {
        String tokens = send("store/getToken?userId=" + user, new byte[0]);
        String token = tokens.replaceFirst("(?s).*?\"token\":\"([^\"]+)\".*", "$1");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("diy_plan/img/s_" + code + ".jg"));
        out.write(new byte[] {1, 2, 3});
        out.close();
        send("store/upload?key=" + code + ".xml&token=" + token, "<map />".getBytes("UTF-8"));
        send("store/upload?key=s_" + code + ".jg&token=" + token, new byte[] {1, 2, 3});
        send("store/upload?key=" + code + ".zip&token=" + token, zip.toByteArray());
        send("share/putScene?userId=" + user + "&authorName=Ann&sceneName=" + name + "&imgKey=s_" + code
                + ".jg&configKey=" + code + ".xml&resKey=" + code + ".zip&resSize=" + zip.size()
                + "&minKernel=14&diyCode=" + code, new byte[0]);
    }

    @Test
    public void categoriesDesignersAndDiyScenesListTheirScenes() throws Exception {
        // Storage is mounted, as on a device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer.start();
        // Label 3 ("Simple") holds scene 1004; designer 2 ("Box Studio") holds 1003 to 1019.
        assertEquals("1004 Night", rows(open(ScenesPerCategoryActivity.class, 3, 5)));
        assertTrue(rows(open(ScenesPerCategoryActivity.class, 2, 7)).startsWith("1003 Blocks, 1004 Night, 1005 Garden"));
        shareDiyScene("U7", "plan7", "Garden");
        assertEquals("plan7 Garden", rows(Robolectric.buildActivity(DiyScenesGridActivity.class).setup().get()));
    }

    @Test
    public void aTurnedCategoryKeepsOneListAndItsTitle() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScenesPerCategoryActivity.class)
                .putExtra("labelCode", 3).putExtra("labelName", "Simple").putExtra("cursorType", 5);
        ActivityController<ScenesPerCategoryActivity> screen =
                Robolectric.buildActivity(ScenesPerCategoryActivity.class, intent).setup();
        assertEquals("1004 Night", rows(screen.get()));
        // The phone turns: the screen comes back with one list under the same title.
        FragmentActivity turned = screen.recreate().get();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
        assertEquals("Simple", ((TextView) turned.findViewById(R.id.tv_title)).getText().toString());
    }
}
