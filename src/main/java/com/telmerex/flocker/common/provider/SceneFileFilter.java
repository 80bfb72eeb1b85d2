/*
 * Accepts files whose names end in ".ini", case-sensitive, directories included.
 */
package com.telmerex.flocker.common.provider;

import java.io.File;
import java.io.FileFilter;

final class SceneFileFilter implements FileFilter {
    @Override
    public boolean accept(File f) {
        return f.getName().endsWith(".ini");
    }
}
