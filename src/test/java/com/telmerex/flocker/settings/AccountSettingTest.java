package com.telmerex.flocker.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telmerex.lib.R;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Binding Sina and Tencent Weibo signs in through their SDKs; unbinding after a confirm signs out. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingTest {

    /** A tap on the preference's row, as the list delivers it. */
    static void tap(AccountSettingActivity activity, CheckBoxPreference pref) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Unbinding asks first; the positive button confirms. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.custom_dialog_positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindAndUnbindAccounts() {
        Weibo.signInName = "ann";
        Tencent.signInName = "bob";
        AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        assertFalse(account.sinaPref.isChecked());
        assertFalse(account.tencentPref.isChecked());

        tap(account, account.sinaPref);
        tap(account, account.tencentPref);
        assertTrue(account.sinaPref.isChecked());
        assertTrue(account.tencentPref.isChecked());
        AccountSettingActivity again = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        assertTrue(again.sinaPref.isChecked());
        assertTrue(again.tencentPref.isChecked());

        tap(again, again.sinaPref);
        confirm();
        tap(again, again.tencentPref);
        confirm();
        assertFalse(again.sinaPref.isChecked());
        assertFalse(again.tencentPref.isChecked());
        AccountSettingActivity third = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        assertFalse(third.sinaPref.isChecked());
        assertFalse(third.tencentPref.isChecked());
    }
}
