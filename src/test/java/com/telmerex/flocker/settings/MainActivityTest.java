package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.brilezo.lock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The launcher's first run: it opens the agreement, and agreeing moves on to the next screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstRunShowsAgreementThenAgreeingMovesOn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        while (next != null && next.getComponent() != null
                && !AgreementActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = Shadows.shadowOf(main).getNextStartedActivity();
        }
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());

        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, next).setup().get();
        agreement.findViewById(R.id.agree_button).performClick();
        Intent after = Shadows.shadowOf(agreement).getNextStartedActivity();
        assertTrue(after.getComponent().getClassName().endsWith("LogoScreenActivity")
                || after.getComponent().getClassName().endsWith("HomeGuideScreenActivity"));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("default_shared_prefs",
                Context.MODE_PRIVATE).getBoolean("prefs_agreement", false));
        assertTrue(agreement.isFinishing());

        // A later launch, once agreed, skips the agreement.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent second = Shadows.shadowOf(again).getNextStartedActivity();
        while (second != null && second.getComponent() == null) {
            second = Shadows.shadowOf(again).getNextStartedActivity();
        }
        assertTrue(!AgreementActivity.class.getName().equals(second.getComponent().getClassName()));
    }
}
