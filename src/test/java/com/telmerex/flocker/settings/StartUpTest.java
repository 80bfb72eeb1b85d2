package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The way in from the launcher: first run, the agreement and the splash. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /** The next screen of this app's settings package that the activity started, or null. */
    private static Intent nextScreen(Activity activity) {
        Intent intent;
        while ((intent = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().startsWith("com.telmerex.flocker.settings.")) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void firstRunShowsTheAgreementAndAgreeingMovesOn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = nextScreen(main);
        assertNotNull(intent);
        assertEquals(AgreementActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(FlockerUtils.getPrefs(main).getBoolean("prefs_first_run", true));

        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
        agreement.findViewById(R.id.agree_button).performClick();
        assertTrue(agreement.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE)
                .getBoolean("prefs_agreement", false));
        intent = nextScreen(agreement);
        // The helper home app is not the default home here, so the home guide comes next.
        assertEquals(HomeGuideScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isGuide", false));
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void uncheckingTheAgreementDisablesTheAgreeButton() {
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        agreement.findViewById(R.id.iv_check).performClick();
        assertFalse(agreement.findViewById(R.id.agree_button).isClickable());
        agreement.findViewById(R.id.tv_agree_check).performClick();
        assertTrue(agreement.findViewById(R.id.agree_button).isClickable());
    }

    @Test
    public void laterRunsGoThroughTheSplashToTheHomeScreen() {
        Context app = RuntimeEnvironment.getApplication();
        FlockerUtils.getPrefs(app).edit().putBoolean("prefs_first_run", false).commit();
        app.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("prefs_agreement", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = nextScreen(main);
        assertEquals(LogoScreenActivity.class.getName(), intent.getComponent().getClassName());

        LogoScreenActivity logo = Robolectric.buildActivity(LogoScreenActivity.class, intent).setup().get();
        assertNull(nextScreen(logo));
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(ScenesGridActivity.class.getName(), nextScreen(logo).getComponent().getClassName());
        assertTrue(logo.isFinishing());
    }

    @Test
    public void leavingTheSplashOpensNoHomeScreenLater() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, nextScreen(main)).setup().get();
        agreement.findViewById(R.id.agree_button).performClick();
        assertEquals(HomeGuideScreenActivity.class.getName(), nextScreen(agreement).getComponent().getClassName());
        // The next start shows the splash, and the user presses back on it at once.
        Intent intent = nextScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(LogoScreenActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LogoScreenActivity> logo = Robolectric.buildActivity(LogoScreenActivity.class, intent).setup();
        logo.get().onBackPressed();
        logo.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(nextScreen(logo.get()));
    }
}
