/*
 * Orders files oldest first by last-modified time using Long.compare, which FileLogger picks on
 * KITKAT and later.
 */
package com.telmerex.lib.log;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.File;
import java.util.Comparator;

final class LastModifiedComparator implements Comparator<File>
{
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public final int compare(final File file, final File file2) {
        return Long.compare(file.lastModified(), file2.lastModified());
    }
}
