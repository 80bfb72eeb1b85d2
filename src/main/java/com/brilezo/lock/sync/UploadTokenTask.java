/*
 * Fetches store tokens for a DIY code and saves them into AccountPrefs. onResult walks the
 * returned UploadToken list and stores each token and its expiry through a setter pair chosen by
 * token type. It then saves the server time and calls flush once. A missing or empty list sets
 * result to ERROR_NO_DATA and writes nothing. onLoadFailure shows a toast for status 40102.
 */
package com.brilezo.lock.sync;

import android.content.Context;

import com.telmerex.flocker.R;
import com.brilezo.lock.prefs.AccountPrefs;
import com.telmerex.diyshare.api.dtd.BaseResult;
import com.telmerex.diyshare.api.dtd.store.GetTokenResult;
import com.telmerex.diyshare.api.dtd.store.UploadToken;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.settings.function.DialogHelper;

import java.util.List;

final class UploadTokenTask extends LoadTask {

    /**
     * Sent as the only argument of the token request.
     */
    final String diyCode;

    UploadTokenTask(Context context, TaskListener l, String diyCode) {
        super(context, l);
        this.diyCode = diyCode;
    }

    @Override
    protected final void runInBackground() {
        HttpSender.getStoreToken(this, GetTokenResult.class, diyCode);
    }

    @Override
    protected final void onResult(Object result) {
        super.onResult(result);

        if (result instanceof GetTokenResult) {
            GetTokenResult r = (GetTokenResult) result;
            if (r == null) {
                this.result = ResultCode.ERROR_DATA;
            } else {
                List<UploadToken> tokens = r.getTokens();
                if (null == tokens || 0 == tokens.size()) {
                    this.result = ResultCode.ERROR_NO_DATA;
                } else {
                    // All setters go through this one instance, and flush is called once after the
                    // loop.
                    AccountPrefs prefs = new AccountPrefs(FLockerApp.appContext);
                    for (UploadToken token : tokens) {
                        // Type 1 sets setSessionKey and setUpdateTime, type 2 sets setBindPhone
                        // and setExpireTime, and type 3 sets setBindEmail and setRecoverTime;
                        // other types are skipped. When two tokens share a type, the later one is
                        // written last.
                        switch (token.getTokenType()) {
                            case 1:
                                prefs.setSessionKey(token.getToken());
                                prefs.setUpdateTime(token.getExpires());
                                break;
                            case 2:
                                prefs.setBindPhone(token.getToken());
                                prefs.setExpireTime(token.getExpires());
                                break;
                            case 3:
                                prefs.setBindEmail(token.getToken());
                                prefs.setRecoverTime(token.getExpires());
                                break;
                            default:
                                break;
                        }
                    }
                    // Runs even when no token had a known type.
                    prefs.setCreateTime(r.getServerTime());
                    prefs.flush();
                }
            }
        }
    }

    @Override
    protected final void onLoadFailure(Object result) {
        super.onLoadFailure(result);

        if (result instanceof BaseResult) {
            BaseResult r = (BaseResult) result;
            // Only 40102 shows the upload_forbidden toast; other codes and non-BaseResult failures
            // are silent.
            switch (r.getStatusCode()) {
                case 40102:
                    final String text = FLockerApp.appContext.getString(R.string.upload_forbidden);
                    DialogHelper.showToast(FLockerApp.appContext, text);
                    break;
            }
        }
    }
}
