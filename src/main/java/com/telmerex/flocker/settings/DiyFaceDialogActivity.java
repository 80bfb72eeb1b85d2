/*
 * Shows a grouped list dialog of face choices built from the launching intent's extras. The
 * activity finishes when the dialog is cancelled, when the activity pauses, or when no extras
 * arrive. If the extras carry default file names and texts, an extra group with child icon paths
 * and labels is written into that same Bundle before DialogHelper builds the dialog. Clicks are
 * handled by SaveFaceClickListener and FaceDialogClickListener.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.telmerex.flocker.R;
import com.telmerex.lib.app.CustomDialog;
import com.telmerex.flocker.settings.function.DialogHelper;

public class DiyFaceDialogActivity extends BaseSettingActivity implements DialogInterface.OnCancelListener {
    CustomDialog dialog;
    CustomDialog progressDialog;
    Bundle extras;

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means leaving the screen always closes it; nothing is kept for a
        // return.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent();
        extras = getIntent().getExtras();
        if (extras != null) {
            SaveFaceClickListener onGroupItemClick = new SaveFaceClickListener(this);
            FaceDialogClickListener onChildClick = new FaceDialogClickListener(this);

            // The three group titles and the three icons are matched by index.
            String[] groups = new String[] { getString(R.string.diyscene_default_title),
                    getString(R.string.diyscene_saved_title), getString(R.string.diyscene_diy_title) };
            Drawable[] groupIcons = new Drawable[] { getResources().getDrawable(R.drawable.ic_list_folder_small),
                    getResources().getDrawable(R.drawable.ic_list_folder_saved),
                    getResources().getDrawable(R.drawable.ic_list_folder_diy) };

            String[] deffile = extras.getStringArray("deffiles");
            String[] defdesc = extras.getStringArray("deftexts");
            String filepath = extras.getString("imagepath");
            // Runs only when both arrays are present. defdesc is indexed up to deffile's length,
            // so it must be at least that long.
            if (deffile != null && defdesc != null) {
                CharSequence[] groupMsg = new CharSequence[] { getString(R.string.diyscene_inset_title) };
                extras.putCharSequenceArray("groupMsg", groupMsg);
                int[] groupIcon = new int[] { R.drawable.ic_list_folder_inset };
                extras.putSerializable("groupIcon", groupIcon);

                int len = deffile.length;
                // There is one row with one column per file. For example, deffile
                // {"a.png","b.png"} with imagepath "/x/" gives the paths "/x/a.png" and
                // "/x/b.png", with labels from the same positions in deftexts.
                CharSequence[][] chirdIconPath = new CharSequence[1][len];
                CharSequence[][] chirdMsg = new CharSequence[1][len];
                for (int i = 0; i < len; i++) {
                    String msg = deffile[i];
                    String path = filepath + msg;
                    chirdIconPath[0][i] = path;
                    msg = defdesc[i];
                    chirdMsg[0][i] = msg;
                }
                extras.putSerializable("chirdMsg", chirdMsg);
                extras.putSerializable("chirdIconPath", chirdIconPath);
            }
            // The extras passed here include any keys added above.
            dialog = DialogHelper.createGroupListDialog(this, getString(R.string.diyscene_apply_as_package),
                    groups, groupIcons, extras, onChildClick, onGroupItemClick);
            dialog.setOnCancelListener(this);

        } else {
            finish();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed and cleared on destroy.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
