package com.brilezo.lock.resource;

import static com.brilezo.lock.Wait.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.resource2.SceneResources;
import com.brilezo.lock.service.TaskLifeService;
import com.telmerex.flocker.common.provider.NewSceneContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.ServerSocket;
import java.util.zip.ZipFile;

import server.StubServer;

/**
 * A scene download started from the store runs under TaskLifeService, takes up again when the
 * connection comes back, and ends with the scene's archive and ini in place.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneDownloadTest {

    @Test
    public void downloadSurvivesAConnectivityChangeAndEndsUnpacked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        waitUntil(() -> GlobalParam.getStoragePath() != null);
        ContentValues v = new ContentValues();
        v.put("scene_id", 1002);
        v.put("scene_name_cn", "Sea");
        v.put("scene_state", 1);
        app.getContentResolver().insert(NewSceneContract.contentUri, v);

        // Offline (no server can be reached): the download is queued, TaskLifeService keeps it
        // alive, and nothing is fetched.
        ServerSocket unreachable = StubServer.offline();
        setConnected(app, false);
        ResTaskManager.getInstance().startDownScene(1002);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(TaskLifeService.class.getName(), started.getComponent().getClassName());
        TaskLifeService service = Robolectric.buildService(TaskLifeService.class, started).create().get();
        waitUntil(() -> ResTaskManager.getInstance().getRunningProgress(1002) == 0
                && ResTaskManager.getInstance().runningTasks.isEmpty());
        assertTrue(ResTaskManager.getInstance().isSceneQueued(1002));

        // Back online a while later: the connectivity broadcast takes the download up again.
        ResTaskManager.getInstance().sceneTasks.get(1002).lastUpdate -= 16000;
        unreachable.close();
        StubServer server = StubServer.start();
        setConnected(app, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        File archive = SceneResources.getSceneArchive(1002);
        waitUntil(() -> archive.exists() && state(app, 1002) == 0);
        // The row turns downloaded just before the install's last step, its broadcast.
        waitUntil(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.brilezo.lock.sence_file_add".equals(i.getAction())));

        ZipFile zip = new ZipFile(archive);
        assertNotNull(zip.getEntry("SCRIPT/root.bin"));
        zip.close();
        assertEquals("0", ini(1002).getValue("processState"));
        assertEquals(0, state(app, 1002));
        assertTrue(server.lock.scene(1002).downloads > 0);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.brilezo.lock.sence_file_add".equals(i.getAction())));
        service.stopSelf();
    }

    /** A scene the server does not know is refused: it leaves the queue and stops downloading. */
    @Test
    public void refusedSceneStopsDownloading() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        waitUntil(() -> GlobalParam.getStoragePath() != null);
        StubServer.start();
        ContentValues v = new ContentValues();
        v.put("scene_id", 9998);
        v.put("scene_state", 1);
        app.getContentResolver().insert(NewSceneContract.contentUri, v);

        ResTaskManager.getInstance().startDownScene(9998);
        assertEquals(1, column(app, 9998, "scene_progress_state"));
        waitUntil(() -> !ResTaskManager.getInstance().isSceneQueued(9998));
        assertEquals(0, column(app, 9998, "scene_progress_state"));
        assertTrue(ResTaskManager.getInstance().runningTasks.isEmpty());
    }

    private static IniScene ini(int id) {
        IniScene ini = IniScene.loadFile("/DockLock_Full/SceneData/" + ResTaskManager.sceneFileName(id));
        ini.reload();
        return ini;
    }

    /** scene_state of the scene's row in the provider, -1 when it has none. */
    public static int state(Application app, int id) {
        return column(app, id, "scene_state");
    }

    private static int column(Application app, int id, String name) {
        Cursor c = app.getContentResolver().query(NewSceneContract.contentUri, new String[] {name},
                "scene_id=?", new String[] {String.valueOf(id)}, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    private static void setConnected(Application app, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED)
                : null;
        shadowOf(cm).setActiveNetworkInfo(info);
    }
}
