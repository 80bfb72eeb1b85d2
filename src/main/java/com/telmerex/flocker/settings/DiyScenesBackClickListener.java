/*
 * Ends the owning grid activity whenever the view it is attached to is clicked.
 */
package com.telmerex.flocker.settings;

import android.view.View;

/**会关闭当前 activity 的返回事件处理器*/
final class DiyScenesBackClickListener implements View.OnClickListener {

    final DiyScenesGridActivity activity;

    DiyScenesBackClickListener(DiyScenesGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }

}
