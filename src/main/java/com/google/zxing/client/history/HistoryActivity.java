/*
 * Lists saved QR-code history from a content provider whose authority comes from this activity's
 * manifest meta-data. Tapping a row opens EncodeActivity to show that text as a code, and swiping
 * a row deletes it through the adapter. The adapter's cursor is requeried on resume and after
 * deletions, and it is closed on destroy. The activity finishes once the list is empty.
 */
package com.google.zxing.client.history;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.R;
import com.google.zxing.client.encode.EncodeActivity;
import com.telmerex.lib.app.BaseActivity;
import com.telmerex.lib.widget.DismissCallback;
import com.telmerex.lib.widget.SwipeDismissTouchListener;

public final class HistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String META_DATA_KEY_CONTENT_AUTHORITY = "com.google.zxing.CONTENT_AUTHORITY";

    private String mAuthority;

    HistoryItemAdapter mAdapter;

    private ListView mListView;

    @Override
    public final void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
        try {
            // Column 1 of the history row holds the text to encode; any failure here is swallowed
            // and nothing opens.
            Cursor c = (Cursor) parent.getItemAtPosition(position);
            Intent intent = new Intent("com.google.zxing.client.android.ENCODE");
            // An explicit class name keeps the ENCODE intent inside this app's own package.
            intent.setClassName(getPackageName(), EncodeActivity.class.getName());
            intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
            intent.putExtra("ENCODE_DATA", c.getString(1));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    protected final void setupView() {
        super.setupView();

        getMetaData();
        Uri historyItemUri = Uri.withAppendedPath(Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + mAuthority), "qrcode_history");
        mAdapter = new HistoryItemAdapter(this, historyItemUri);

        ListView l = (ListView) findViewById(android.R.id.list);

        // The swipe hint footer is added only when history exists, and it is added as not
        // selectable so taps on it are ignored.
        if (mAdapter.getCount() > 0) {
            TextView swipeToDismiss = new TextView(this);
            swipeToDismiss.setText(R.string.qrcode_swipe_to_delete);
            swipeToDismiss.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            swipeToDismiss.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            float density = getResources().getDisplayMetrics().density;
            // Converts 6 dp to pixels, e.g. 12 px at density 2.0.
            int padding = (int) (6 * density);
            swipeToDismiss.setPadding(0, padding, 0, padding);
            l.addFooterView(swipeToDismiss, null, false);
        }
        l.setAdapter(mAdapter);
        final SwipeDismissTouchListener mDismissListener = new SwipeDismissTouchListener(l, new DismissCallback() {

            @Override
            public boolean canDismiss(int position) {
                // Only adapter rows can be swiped; the footer sits at position getCount() and is
                // excluded.
                if (position >= 0 && position < mAdapter.getCount()) {
                    return true;
                }
                return false;
            }

            @Override
            public void onDismiss(ListView listView, int[] reverseSortedPositions) {

                // Positions arrive in descending order, so removing the higher ones first leaves
                // the lower positions valid.
                for (int position : reverseSortedPositions) {
                    mAdapter.remove(position);
                }
                mAdapter.getCursor().requery();
                // Closes the screen once the last entry is removed.
                if (mAdapter.getCount() <= 0) {
                    finish();
                }
            }
        });
        l.setOnTouchListener(mDismissListener);
        l.setOnScrollListener(mDismissListener.makeScrollListener());
        l.setOnItemClickListener(this);
    }

    @Override
    protected final int getLayoutResource() {
        return R.layout.preference_activity_with_custom_title;
    }

    @Override
    protected final void onResume() {
        super.onResume();

        try {
            // Refreshes the list with changes made while the activity was in the background;
            // errors are ignored.
            mAdapter.getCursor().requery();
        } catch (Exception e) {
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        try {
            mAdapter.getCursor().close();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the provider authority from the activity's meta-data; if it is absent or the lookup
     * fails, mAuthority stays null.
     */
    private void getMetaData() {

        try {
            PackageManager packageManager = getPackageManager();
            ActivityInfo ai = packageManager.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                mAuthority = ai.metaData.getString(META_DATA_KEY_CONTENT_AUTHORITY);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }
}
