package com.brilezo.lock.object.element;

import android.view.View;

import com.brilezo.lock.object.functional.SideBarFunctionsTest;
import com.brilezo.lock.R;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.scene.LockSceneMode;
import com.telmerex.flocker.lockscreen.LockscreenActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Tests of a store scene (1015 Toys, 1016 Ripple, 1017 Wave) downloaded and applied from its
 * detail screen (SideBarFunctionsTest.showStoreScene) and used from the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class StoreSceneTestBase {

    /**
     * The lock screen stops drawing when a test ends; the scene on screen and an overlay it set
     * stay in statics, which a new process (the next test) does not have.
     */
    @After
    public void stopLockScreen() {
        SideBarFunctionsTest.endProcess();
        GlobalParam.pageCount = 0;
        LockSceneMode.setOverlay(null);
    }

    /** The lock screen's GL view, which takes the touches. */
    protected static View gameView() {
        return LockscreenActivity.getInstance().findViewById(R.id.gameview);
    }
}
