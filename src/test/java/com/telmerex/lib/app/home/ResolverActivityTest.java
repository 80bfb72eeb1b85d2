package com.telmerex.lib.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The app's home chooser lists the homes and passes the pick on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResolverActivityTest {
    private static final ComponentName LAUNCHER = new ComponentName("com.example.launcher",
            "com.example.launcher.Home");
    private static final ComponentName MOCK_HOME = new ComponentName("com.brilezo.lock",
            "com.telmerex.flocker.home.MockHome");

    @Before
    public void setUp() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        for (ComponentName cn : new ComponentName[] {LAUNCHER, MOCK_HOME}) {
            shadowOf(pm).addActivityIfNotPresent(cn);
            shadowOf(pm).addIntentFilterForActivity(cn, home);
        }
    }

    @Test
    public void justOnceOnAnotherHomeOpensIt() {
        HomeResetActivity.defaultHomeComponent = MOCK_HOME;
        CustomActionDispatchActivity dispatch = Robolectric.buildActivity(CustomActionDispatchActivity.class,
                new Intent("com.telmerex.flocker.action.SELECT_DEFAULT_HOME")).setup().get();
        Intent chooser = shadowOf(dispatch).getNextStartedActivityForResult().intent;
        assertEquals(ResolverActivity.class.getName(), chooser.getComponent().getClassName());

        ResolverActivity resolver = Robolectric.buildActivity(ResolverActivity.class, chooser).setup().get();
        assertTrue(resolver.adapter.getCount() >= 2);
        TargetInfo checked = resolver.targets.get(resolver.selectedIndex);
        assertEquals(MOCK_HOME.getClassName(), checked.resolveInfo.activityInfo.name);

        int launcherRow = resolver.targets.get(0).resolveInfo.activityInfo.name.equals(LAUNCHER.getClassName()) ? 0 : 1;
        resolver.resolverList.performItemClick(null, launcherRow, launcherRow);
        resolver.mAlert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(resolver.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(resolver).getResultCode());
        Intent picked = shadowOf(resolver).getResultIntent();
        assertEquals(LAUNCHER, picked.getComponent());

        shadowOf(dispatch).receiveResult(chooser, Activity.RESULT_OK, picked);
        Intent opened = shadowOf(dispatch).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(LAUNCHER, opened.getComponent());
        assertTrue(dispatch.isFinishing());
    }

    @Test
    public void alwaysOnTheDefaultHomeGoesOnToTheSystemChooser() {
        HomeResetActivity.defaultHomeComponent = MOCK_HOME;
        ResolverActivity resolver = Robolectric.buildActivity(ResolverActivity.class).setup().get();
        resolver.mAlert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent picked = shadowOf(resolver).getResultIntent();
        assertEquals(MOCK_HOME, picked.getComponent());

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ResolverActivity.onChooserResult(caller, Activity.RESULT_OK, picked);
        Intent system = shadowOf(caller).getNextStartedActivity();
        assertTrue(system.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(system.getBooleanExtra("extra_do_not_launch_home", false));
    }
}
