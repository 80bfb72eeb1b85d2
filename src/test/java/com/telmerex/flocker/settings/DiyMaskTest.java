package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.telmerex.flocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** A DIY unlock button's own picture: its dialog opens the mask screen, whose gallery button picks a picture. */
@RunWith(RobolectricTestRunner.class)
public class DiyMaskTest {

    @Test
    public void buttonPictureIsPickedFromTheGallery() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShareDialogTest.bindCoreService();
        // What a tap on a button of the DIY number lock hands on (DiyButtonScene).
        Bundle button = new Bundle();
        button.putString("imagepath", "Scene1/210000/");
        button.putString("stylefile", "diy_n_unlock");
        button.putInt("buttonId", 1);
        button.putInt("zoom", 100);
        button.putFloat("showzoom", 1f);
        DiyUnlockButtonDialogActivity choice = Robolectric.buildActivity(DiyUnlockButtonDialogActivity.class,
                new Intent().putExtras(button)).setup().get();
        ListView rows = ShareDialogTest.list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        View fromPhone = rows.getChildAt(0);
        ShareDialogTest.assertShown(fromPhone);
        rows.performItemClick(fromPhone, 0, 0);

        DiyMaskActivity mask = Robolectric.buildActivity(DiyMaskActivity.class,
                shadowOf(choice).getNextStartedActivity()).setup().get();
        // The screen opens the gallery at once; back from it, its own gallery button opens it again.
        shadowOf(mask).getNextStartedActivityForResult();
        View gallery = mask.findViewById(R.id.gallery_controller_folder);
        ShareDialogTest.assertShown(gallery);
        gallery.performClick();
        Intent pick = shadowOf(mask).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
    }
}
