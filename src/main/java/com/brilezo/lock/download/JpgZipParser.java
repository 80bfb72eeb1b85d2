/*
 * Turns a downloaded file whose data is wrapped in JPEG start and end markers back into the bare
 * data. jpgToZip checks the first two bytes for FF D8 and the last two for FF D9. When both match,
 * it copies the bytes between them to a new file named after the input without .jpg, optionally
 * with a new suffix; otherwise it only renames the file to drop .jpg. It returns the resulting
 * file, the input itself when it is missing, and null for an empty input or an I/O error.
 */
package com.brilezo.lock.download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

/**
 * Unwraps a file stored with jpg markers: copies the data between the markers
 * to a file without the .jpg extension, or just drops the extension.
 */
public final class JpgZipParser {
    public static File jpgToZip(File zipfile, String suffix) {
        File myZipFile = null;
        InputStream inputStream = null;
        FileOutputStream out = null;
        try {
            if (!zipfile.exists()) {
                return zipfile;
            }

            boolean notMarkSupport = false;
            // An fbytes of 0 skips all work and leaves the result null.
            long fbytes = zipfile.length();
            inputStream = new FileInputStream(zipfile);
            if (fbytes > 0) {
                byte[] buffer = new byte[1024];

                int SOI_1 = 0, EOI_1 = 0;
                // FileInputStream reports no mark support, so the stream is reopened below rather
                // than reset.
                if (inputStream.markSupported()) {
                    inputStream.mark(0);
                } else {
                    notMarkSupport = true;
                }
                inputStream.read(buffer, 0, 2);
                if (buffer[0] == (byte) 0xFF && buffer[1] == (byte) 0xD8) { // SOI
                    SOI_1 = 1;
                }

                // After the two header bytes the position is 2, and skipping fbytes-4 lands on the
                // last two bytes; for a 10-byte file that is offset 8.
                inputStream.skip(fbytes - 4);
                inputStream.read(buffer, 0, 2);
                if (buffer[0] == (byte) 0xFF && buffer[1] == (byte) 0xD9) { // EOI
                    EOI_1 = 1;
                }

                if ((EOI_1 == 1) && (SOI_1 == 1)) {
                    if (notMarkSupport) {
                        inputStream.close();
                        inputStream = new FileInputStream(zipfile);
                    } else {
                        inputStream.reset();
                    }
                    // The copy starts after the FF D8 pair and covers fbytes-4 bytes, ending
                    // before FF D9; a 10-byte file yields bytes 2 to 7.
                    inputStream.skip(2); // skip the headers if there have

                    myZipFile = zipfile;
                    String fileName = myZipFile.getName();
                    if (fileName.endsWith(".jpg")) {
                        fileName = fileName.substring(0, fileName.length() - 4);
                    }

                    // Drops the last three characters before appending suffix, so pack.bin with
                    // suffix zip becomes pack.zip; a name that already ends in suffix is kept.
                    if (!TextUtils.isEmpty(suffix)
                            && !fileName.endsWith(suffix)) {
                        fileName = fileName.substring(0, fileName.length() - 3) + suffix;
                    }
                    myZipFile = new File(zipfile.getParentFile(), fileName);
                    // maybe the same name file already exist, try to del it.
                    if (myZipFile.exists()) {
                        // del may be not success!!!
                        // before copy content to the file, rename and del it
                        File tmpDel = new File(myZipFile.getAbsolutePath() + System.currentTimeMillis());
                        myZipFile.renameTo(tmpDel);
                        if (AppFeatures.debugLog) {
                            FileLogger.info("del", "JpgZipParse jpgToZip() to dele file: " + tmpDel.getAbsolutePath());
                        }
                        tmpDel.delete();

                        myZipFile = new File(zipfile.getParentFile(), fileName);
                    }
                    out = new FileOutputStream(myZipFile);

                    int count = 0;
                    while (count < fbytes - 4) {
                        // Each read asks for at most what is left before the trailing marker, so
                        // the copy never includes FF D9.
                        int numRead = inputStream.read(buffer, 0, Math.min(buffer.length, (int) (fbytes - 4 - count)));
                        count += numRead;
                        out.write(buffer, 0, numRead);
                    }
                    inputStream.close();
                    out.flush();
                    // sync forces the written data to the storage device before the file is
                    // returned.
                    out.getFD().sync();
                    out.close();
                } else {
                    // Without both markers no bytes are copied: a .jpg name is renamed without the
                    // extension and that path is returned, otherwise the input is returned
                    // unchanged.
                    inputStream.close();
                    String zipFileName = zipfile.getAbsolutePath();
                    if (zipFileName.endsWith(".jpg")) {
                        zipFileName = zipFileName.substring(0, zipFileName.length() - 4);
                        myZipFile = new File(zipFileName);
                        zipfile.renameTo(myZipFile);
                    } else {
                        myZipFile = zipfile;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // An I/O failure returns null, even if an output file was already created.
            myZipFile = null;
        } catch (IOException e) {
            e.printStackTrace();
            myZipFile = null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return myZipFile;
    }
}
