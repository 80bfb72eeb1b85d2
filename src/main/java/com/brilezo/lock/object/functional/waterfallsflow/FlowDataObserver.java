package com.brilezo.lock.object.functional.waterfallsflow;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.telmerex.lib.content.BaseContentObserver;

/**
 * Watches the article row of one feed card: when the article's favourites count changes (a
 * like sent from ArticleDetailActivity), the card shows the new count.
 */
final class FlowDataObserver extends BaseContentObserver {
    final WaterfallsFlowItem item;
    private android.net.Uri uri;

    FlowDataObserver(WaterfallsFlowItem item, Context context, Handler handler) {
        super(context, handler);
        this.item = item;
    }

    @Override
    public void register(android.net.Uri... uris) {
        uri = uris != null && uris.length > 0 ? uris[0] : null;
        super.register(uris);
    }

    @Override
    public void onChange(boolean selfChange) {
        if (uri == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {"favorites_count"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                item.position = count;
                item.setLikeCount(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
