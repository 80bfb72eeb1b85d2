/*
 * Thumbnail callbacks: refresh, mapping an index from rows and columns, a result path for a
 * LockElement, and setting a ThumbnailBean.
 */
package com.brilezo.lock.object.callback;

import com.brilezo.lock.bean.ThumbnailBean;
import com.brilezo.lock.object.element.LockElement;

public interface ThumbnailCallback {

    void refresh();

    int calculateIndex(int rows, int columns, int index);

    void onThumbnailResult(LockElement lockObject, String path);

    void setThumbnail(ThumbnailBean bean);

}
