/*
 * Lets the user pick an audio file. onCreate opens a chooser for audio content, with the saved
 * ringtone URI marked as the existing choice. onActivityResult turns the picked URI into a file
 * path, checks that it is an audio file, and broadcasts its title and path under the diy music
 * save action. The activity finishes after any result, and an error toast appears when nothing
 * valid was picked.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.log.FileLogger;

public class DiyLocalMusicActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The previously saved URI string. It is null when nothing was saved, and then the
        // existing-URI extra is null.
        String existingUriStringValue = sp.getString("pref_sdcard_ringtone", null);
        Uri existingUri = null;
        try {
            existingUri = existingUriStringValue == null ? null : Uri.parse(existingUriStringValue);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/*");
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri);
            // onActivityResult matches request code 4.
            startActivityForResult(Intent.createChooser(intent, null), 4);
        } catch (Exception e) {
            // If the chooser cannot be started, a toast is shown and the activity closes.
            DialogHelper.showToastResource(this, R.string.diy_unknown_pic_error);
            finish();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            boolean result = false;
            if (resultCode == Activity.RESULT_OK
                    && requestCode == 4) {
                Uri uriData = data.getData();
                if (uriData != null) {
                    FileLogger.info("LEN", "pickedUri" + uriData.toString());
                    String notificationStr = null;
                    // For content URIs, the _data column is queried and the value from the last
                    // row wins. Other URIs use their path directly.
                    if (uriData.toString().startsWith("content:")) {
                        Uri uri = uriData;
                        ContentResolver cr = getContentResolver();
                        Cursor cursor = cr.query(uri, null, null, null, null);
                        try {
                            while (cursor.moveToNext()) {
                                notificationStr = cursor.getString(cursor
                                        .getColumnIndex("_data"));
                            }
                        } finally {
                            cursor.close();
                        }
                    } else {
                        notificationStr = uriData.getPath();
                    }
                    FileLogger.info("LEN", "notificationStr" + notificationStr);

                    // The title comes from the picked URI itself, not from the resolved path.
                    Ringtone ringtone = RingtoneManager.getRingtone(this, uriData);
                    String musicName = ringtone.getTitle(this);
                    // The broadcast is sent only when the resolved path passes the audio check;
                    // otherwise result stays false.
                    if (FileUtils.isAudioFile(notificationStr)) {
                        result = true;
                        Intent intent = new Intent("com.brilezo.lock.diy.music.save");
                        Bundle bundle = new Bundle();
                        bundle.putString("name", musicName);
                        bundle.putString("path", notificationStr);
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                    }
                }
            }
            // This also covers a cancelled pick, a different request code or an intent with no
            // data URI.
            if (!result) {
                DialogHelper.showToastResource(this, R.string.diy_select_pic_error);
            }
        } catch (Exception e) {
           // An exception shows the error toast. finally still finishes the activity, even after this
           // return.
           e.printStackTrace();
           DialogHelper.showToastResource(this, R.string.diy_select_pic_error);
           return;
        }finally {
            finish();
        }
    }
}
