/* Stand-in for the Tencent Open SDK's QzoneShare (outside SDK): kept in QQShare.SENT ("target" = "qzone"), answered as done. */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class QzoneShare {
    public QzoneShare(Context context, QQToken token) {
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        QQShare.deliver("qzone", params, listener);
    }
}
