/* Stand-in for the outside upload SDK (com.b): an open local file to upload. */
package com.b.e;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class f {
    final File file;
    InputStream in;

    private f(File file) {
        this.file = file;
    }

    public static f a(File file) {
        return new f(file);
    }

    /** The file's size in bytes. */
    public long b() {
        return file.length();
    }

    InputStream open() throws IOException {
        if (in == null) {
            in = new FileInputStream(file);
        }
        return in;
    }

    public void close() {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ignored) {
        }
        in = null;
    }
}
