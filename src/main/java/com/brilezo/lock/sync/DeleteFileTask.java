/*
 * Asks the server to delete a named file in a directory through HttpSender and passes the reply to
 * LoadTask's result handling; no local data is changed here.
 */
package com.brilezo.lock.sync;

import android.content.Context;

import com.telmerex.diyshare.api.dtd.store.DeleteFileResult;

final class DeleteFileTask extends LoadTask {

    /**
     * dirPath and fileName go into the request exactly as the constructor received them.
     */
    final String dirPath;

    final String fileName;

    DeleteFileTask(final Context context, final TaskListener callback,
                   final String dirPath, final String fileName) {
        super(context, callback);
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    @Override
    protected final void runInBackground() {
        HttpSender.deleteStoreFiles(this, DeleteFileResult.class,
                dirPath, fileName);
    }

    @Override
    protected final void onResult(final Object resultObject) {
        super.onResult(resultObject);
        if (resultObject instanceof DeleteFileResult) {
            DeleteFileResult retval = (DeleteFileResult) resultObject;
            if (retval == null) {
                result = ResultCode.ERROR_DATA;
            }
        }
    }

}
