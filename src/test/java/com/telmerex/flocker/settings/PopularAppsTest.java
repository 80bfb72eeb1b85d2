package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.widget.ListView;
import android.widget.TextView;

import com.brilezo.lock.service.LockLifeService;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.AppInfo;
import com.telmerex.flocker.lockscreen.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import server.StubServer;

/** Popular apps: the list from the server, one app's details, and a download through DownLoadApkService. */
@RunWith(RobolectricTestRunner.class)
public class PopularAppsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 7500 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void popularAppsAreListedAndOneIsDownloaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent bind = new Intent("com.telmerex.flocker.START_CORE_SERVICE")
                .setClassName("com.brilezo.lock", CoreService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(CoreService.class, bind).create().get().onBind(bind));
        StubServer.start();
        Robolectric.buildService(LockLifeService.class).create();
        IBinder downloads = Robolectric.buildService(DownLoadApkService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownLoadApkService.class), downloads);
        PopAppScreenActivity screen = Robolectric.buildActivity(PopAppScreenActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Notes", ((AppInfo) list.getAdapter().getItem(0)).getAppName());
        list.getAdapter().getView(1, null, list).findViewById(R.id.button_right).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        DetailPopAppScreenActivity details = Robolectric.buildActivity(DetailPopAppScreenActivity.class, detail).setup().get();
        assertEquals("Torch", ((TextView) details.findViewById(R.id.activity_title_text)).getText().toString());

        list.getAdapter().getView(0, null, list).findViewById(R.id.apply_btn).performClick();
        File apk = new File(FlockerUtils.getOrCreateDir("/DockLock_Full/Down/"), "Notes.apk");
        waitFor(() -> apk.length() > 0 && DownLoadApkService.downloadTasks.isEmpty());
        assertEquals("placeholder apk com.example.notes", new String(Files.readAllBytes(apk.toPath())));
        assertEquals(3, lastBroadcast().getIntExtra("state", 0));
    }
}
