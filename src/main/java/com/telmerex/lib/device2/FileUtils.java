package com.telmerex.lib.device2;

import android.util.Log;
import android.webkit.MimeTypeMap;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.log.FileLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * File utilities.
 */
public final class FileUtils {

    /**
     * Shared zero-length array, so callers that need an empty result can reuse it instead of
     * allocating one.
     */
    public static final File[] EMPTY_FILES = new File[0];

    private static final String TAG = LibConfig.logTagPrefix + "FileUtils";

    /**
     * Copy the content of the passed {@link InputStream} to the passed {@link OutputStream}. Neither stream is
     * closed.
     * 
     * @param input {@link InputStream}
     * @param out {@link OutputStream}
     * @return The bytes sum read from the input stream.
     * @throws IOException If an exception occurs during IO.
     */
    public static int copyStream(InputStream input, OutputStream out) throws IOException {
        // Copies until read() returns -1, flushing at the end but closing neither stream; both
        // stay owned by the caller.
        byte[] buffer = new byte[4096];
        int count = 0;
        int read;

        while ((read = input.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
            // The total is an int, so it wraps negative once more than Integer.MAX_VALUE bytes
            // (about 2 GiB) have been copied.
            count += read;
        }

        out.flush();
        // No need to close streams here.
        return count;
    }

    /**
     * Read the {@link ByteArrayInputStream} from the zip file.
     * 
     * @param zipFile {@link ZipFile}
     * @param zipEntryName Zip entry name.
     * @return The {@link ByteArrayInputStream} for the zip entry name.
     * @throws IOException If an exception occurs during IO.
     */
    public static ByteArrayInputStream readZipEntry(ZipFile zipFile, String zipEntryName) throws IOException {
        // Returns null when zipFile is null, when no entry has that name, or when reading the
        // entry fails.
        ByteArrayInputStream result = null;
        if (zipFile != null) {
            ZipEntry ze = zipFile.getEntry(zipEntryName);
            if (ze != null) {
                // The whole entry is read into memory, so the result can be used after the ZipFile
                // is closed.
                result = bufferStream(zipFile.getInputStream(ze));
            }
        }
        return result;
    }

    /**
     * <p>
     * Opens a {@link FileOutputStream} for the specified file, checking and creating the parent directory if it does not exist.
     * </p>
     * <p>
     * At the end of the method either the stream will be successfully opened, or an exception will have been thrown.
     * </p> <p>
     * The parent directory will be created if it does not exist. The file will be created if it does not exist. An exception is thrown if the file
     * object exists but is a directory. An exception is thrown if the file exists but cannot be written to. An exception is thrown if the parent directory cannot be
     * created.
     * </p>
     * 
     * @param file the file to open for output, must not be {@code null}
     * @return a new {@link FileOutputStream} for the specified file
     */
    public static FileOutputStream openOutputStream(File file) {
        // Checked IOExceptions are rethrown through sneakyThrow, so they reach the caller without
        // being declared; a catch of RuntimeException alone will not see them.
        try {
            if (file.exists()) {
                if (file.isDirectory()) {
                    throw new IOException("File '" + file + "' exists but is a directory");
                }
                if (file.canWrite() == false) {
                    throw new IOException("File '" + file + "' cannot be written to");
                }
            } else {
                File parent = file.getParentFile();
                // A null parent means a bare relative name, which goes into the working directory
                // and needs no mkdirs.
                if (parent != null && parent.exists() == false) {
                    if (parent.mkdirs() == false) {
                        throw new IOException("File '" + file + "' could not be created");
                    }
                }
            }
            return new FileOutputStream(file);
        } catch (IOException e) {
            throw FileUtils.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Uses 1024-based units and at most two decimals, e.g. 1536 gives "1.5 KB" and 1572864 gives
     * "1.5 MB". Zero and negative sizes are printed as plain "bytes".
     */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.##");

        // Integer division picks the largest unit of which the size holds at least one whole part.
        if (size / 1073741824 > 0) {
            return df.format((size * 1.0f / 1073741824)) + " GB";
        } else if (size / 1048576 > 0) {
            return df.format((size * 1.0f / (1048576))) + " MB";
        } else if (size / 1024 > 0) {
            return df.format((size * 1.0f / (1024))) + " KB";
        } else {
            return String.valueOf(size) + " bytes";
        }
    }

    /**
     * Read the text from the input stream.
     * 
     * @param in {@link InputStream}
     * @return The text read from the input stream.
     * @throws IOException If an exception is occurred during IO.
     */
    public static String readText(InputStream in) throws IOException {
        // Every line, the last one included, ends with "\n", so "\r\n" endings are normalized and
        // a trailing newline is always present.
        StringBuilder sb = new StringBuilder();
        try {
            @SuppressWarnings("resource")
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
            // No need to close the stream here.
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the text read so far is returned instead of failing.
            FileLogger.error(TAG, "readTextStream failed", e);
        }
        return sb.toString();
    }

    /**
     * Trim the file path and return the file name.
     * 
     * @param path path.
     * @return file name.
     */
    public static String getFileName(String path) {
        // Only a separator after index 0 is cut, e.g. "/sdcard/x.zip" gives "x.zip", while
        // "/x.zip" is returned unchanged.
        int index = path.lastIndexOf(File.separatorChar);
        if (index > 0) {
            path = path.substring(index + 1);
        }
        return path;
    }

    /**
     * Close the specified {@link Closeable} object without throwing exception on failure.
     * 
     * @param closeable to close.
     */
    public static void closeQuietly(Closeable closeable) {
        // A null closeable throws inside the try and is swallowed, so null is accepted. Errors are
        // swallowed as well.
        try {
            closeable.close();
        } catch (Exception e) {
            // ignore.
        } catch (Throwable t) {
            // ignore.
        }
    }

    /**
     * Write the string to the file through the hidden {@code android.os.FileUtils#stringToFile}.
     * 
     * @param f the file to write
     * @param fileConent the text to write
     */
    public static void writeStringToFile(File f, String fileConent) {
        String path = f.getAbsolutePath();
        try {
            // similar to copyToFile method
            Method method;
            // Calls a hidden platform method by reflection. A missing method or any failure is
            // swallowed, and the caller gets no sign of it.
            method = Class.forName("android.os.FileUtils").getDeclaredMethod("stringToFile", new Class[] { String.class, String.class });
            method.setAccessible(true);
            method.invoke(null, new Object[] { path, fileConent });
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Write the content with {@link DataOutputStream#writeUTF(String)} to the file {@code fileName} in {@code dir}.
     * 
     * @param fileName name of the file
     * @param dir parent directory
     * @param fileContent the text to write
     */
    public static void writeUtfToFile(String fileName, String dir, String fileContent) {
        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(new FileOutputStream(new File(dir, fileName)));
            // writeUTF writes a two-byte length and then modified UTF-8, so text that encodes to
            // more than 65535 bytes throws UTFDataFormatException, which is only printed.
            dos.writeUTF(fileContent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Append the ZipEntries in a zip file to the output zip stream.
     * 
     * @param zos The output zip stream.
     * @param inFile The input zip file.
     * @throws IOException if an exception occurs during IO.
     */
    public static void appendZipEntries(ZipOutputStream zos, File inFile) throws IOException {
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(inFile)));
            ZipEntry entry = null;
            // Directory entries are skipped. Each file entry is re-created with only its name, so
            // its compression method, time and comment are not carried over.
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                if (LibConfig.tracing) {
                    Log.d(TAG, "Copying entry " + entry.getName() + " , getMethod :" + entry.getMethod() + " ...");
                }

                // The caller owns zos and must close it. A name already written to zos makes
                // putNextEntry throw ZipException.
                zos.putNextEntry(new ZipEntry(entry.getName()));
                copyStream(zis, zos);
                zos.closeEntry();
            }
        } finally {
            closeQuietly(zis);
        }
    }

    /**
     * Adds the whole directory tree to the zip stream, entry names relative to {@code path}.
     */
    private static void addDirectory(ZipOutputStream zos, File dir, String path)
        throws IOException {
        // Entry names always use "/", whatever the platform separator is. With path null at the
        // top level, dir/a/b.txt becomes "a/b.txt". Empty directories produce no entry.
        for (File file : dir.listFiles()) {
            String newPath = null;
            if (path == null) {
                newPath = file.getName();
            } else {
                newPath = path + "/" + file.getName();
            }
            if (file.isDirectory()) {
                addDirectory(zos, file, newPath);
            } else if (file.isFile()) {
                addFile(zos, file, newPath);
            }
        }
    }

    /**
     * Write the content of the input stream as a new zip entry.
     * 
     * @param zos the output zip stream
     * @param input the entry content
     * @param zipEntryName name of the new entry
     * @throws IOException if an exception occurs during IO.
     */
    public static void addStreamEntry(ZipOutputStream zos, InputStream input, String zipEntryName) throws IOException {
        ZipEntry ze = new ZipEntry(zipEntryName);
        zos.putNextEntry(ze);
        copyStream(input, zos);
        zos.closeEntry();
    }

    /**
     * The entry name is given by path, and the file stream is closed even when writing the entry
     * fails.
     */
    private static void addFile(ZipOutputStream zos, File file, String path) 
        throws IOException {
        if (LibConfig.tracing) {
            FileLogger.debug(TAG, "Adding " + file.getAbsolutePath() + " ...");
        }

        InputStream input = null;
        try {
            input = new FileInputStream(file);
            addStreamEntry(zos, input, path);
        } finally {
            closeQuietly(input);
        }
        if (LibConfig.tracing) {
            FileLogger.debug(TAG, "Added " + file.getAbsolutePath() + " as " + path);
        }
    }

    /**
     * Moves a file from srcFile to desFile. If file or dir with same name
     * already exists in destFile, dir then will overwrite it.
     * 
     * @param srcFile source file
     * @param destFile destination file
     * @return true if move successful
     */
    public static boolean moveFile(File srcFile, File destFile) {
        // The source is removed only after the whole copy has reported success.
        boolean ret = copyRecursively(srcFile, destFile);
        if (ret) {
            srcFile.delete();
        }
        return ret;
    }

    /**
     * Delegates to the hidden android.os.FileUtils.copyToFile. Any reflection or IO failure gives
     * false.
     */
    public static boolean copyToFile(InputStream inStream, File dest) {
        boolean result = false;
        try {
            Method m = Class.forName("android.os.FileUtils").getDeclaredMethod("copyToFile", 
                    InputStream.class, File.class);
            m.setAccessible(true);
            result = (Boolean) m.invoke(null, inStream, dest);
        } catch (Throwable t) {
            // ignored.
        }
        return result;
    }

    public static boolean copyToFile(InputStream inStream, String dest) {
        return copyToFile(inStream, new File(dest));
    }

    /**
     * Copies srcFile to destFile; the source is kept.
     */
    public static boolean moveFile(String srcFile, String destFile) {
        File src = new File(srcFile);
        File dest = new File(destFile);
        // Unlike moveFile(File, File), this one only copies, and the source is left in place.
        return copyRecursively(src, dest);
    }

    /**
     * Returns null on any failure, while readText returns partial text after OutOfMemoryError.
     */
    public static String readTextQuietly(InputStream in) {
        String result = null;
        try {
            result = readText(in);
        } catch (Throwable t) {
            // ignored
        }
        return result;
    }

    /**
     * Remove the file's extension.
     * 
     * @param fileName file name
     * @return file name that extension removed
     */
    public static String removeExtension(String fileName) {
        String baseName = fileName;
        // A dot at index 0 is kept, so ".nomedia" stays whole, and only the last extension goes,
        // e.g. "a.tar.gz" gives "a.tar".
        int index = fileName.lastIndexOf('.');
        if (index > 0) {
            baseName = fileName.substring(0, index);
        }

        return baseName;
    }

    /**
     * Recursively delete everything in {@code dir}.
     * 
     * @param dir Source dir.
     * @throws IOException if the directory could not be deleted.
     */
    public static void deleteDirectory(File dir) throws IOException {
        // A missing directory is a no-op. Failures inside deleteContents surface as an undeclared
        // IOException.
        if (!dir.exists()) {
            return;
        }
        deleteContents(dir);
        if (!dir.delete()) {
            throw new IOException("Unable to delete directory " + dir + ".");
        }
    }
    
    /**
     * Extract the zip file into the output directory.
     * 
     * @param zipFile the zip file
     * @param outDir the output directory
     */
    public static void unzip(File zipFile, String outDir) throws IOException {
        extractZip(zipFile, outDir);
    }

    /**
     * Copy src to dest. If src is a directory, its children are copied recursively into dest.
     * 
     * @param src
     * @param dest
     * @return true if everything was copied
     */
    public static boolean copyRecursively(File src, File dest) {
        if (LibConfig.tracing) {
            FileLogger.debug(TAG , "Copying " + src.getAbsolutePath() + " to " + dest.getAbsolutePath() + " ...");
        }
        boolean ret = true;
        // Anything that is not a plain file takes the directory branch, so a missing src makes
        // dest be created and returns true.
        if (src.isFile()) {
            if (dest.isDirectory()) {
                // A file copied onto an existing directory is placed inside it under the file's
                // own name.
                dest = new File(dest, getFileName(src.getAbsolutePath()));
            }
            if (LibConfig.tracing) {
                FileLogger.debug(TAG , "Do copy " + src.getAbsolutePath() + " to " + dest.getAbsolutePath() + " ...");
            }
            ret = false;
            
            // Do copy;
            Method m;
            try {
                m = Class.forName("android.os.FileUtils").getDeclaredMethod("copyFile",
                        new Class[] {File.class, File.class});
                m.setAccessible(true);
                // The copy itself is done by the hidden android.os.FileUtils.copyFile, and any
                // reflection failure gives false.
                ret = (Boolean) m.invoke(null, new Object[] { src, dest });
            } catch (Throwable t) {
                return ret;
            }
        } else {
            if (!dest.exists()) {
                dest.mkdirs();
            } else if (dest.isFile()) {
                throw new IllegalArgumentException("destFile must be a directory!");
            }

            File[] childNames = src.listFiles();
            if (childNames == null || childNames.length <= 0) {
                return true;
            }

            // Stops at the first child that fails. Children copied before it stay in dest.
            for (File f : childNames) {
                ret = copyRecursively(f, new File(dest, getFileName(f.getAbsolutePath())));
                if (!ret) {
                    return false;
                }
            }
        }
        return ret;
    }

    public static boolean compressDirectory(String src, String outputFile) {
        return zipToFile(new File(src), new File(outputFile));
    }

    /**
     * Read a line terminated by '\n' from the stream, a trailing '\r' is dropped.
     * 
     * @param in {@link InputStream}
     * @return the line without its terminator.
     * @throws EOFException if the stream ends before a line terminator.
     * @throws IOException if an exception occurs during IO.
     */
    public static String readLine(InputStream in) throws IOException {
        // Reads one byte at a time, so nothing after the '\n' is consumed from the stream. Each
        // byte becomes one char, so multi-byte characters come out as separate chars.
        StringBuilder sb = new StringBuilder(80);
        while (true) {
            int c = in.read();
            if (c == -1) {
                // A final line with no '\n' is not returned, because EOFException is thrown
                // instead.
                throw new EOFException();
            }
            if (c == '\n') {
                break;
            }
            sb.append((char) c);
        }
        int length = sb.length();
        // For example, "ab\r\n" gives "ab", while a lone "\r" elsewhere in the line is kept.
        if (length > 0 && sb.charAt(length - 1) == '\r') {
            sb.setLength(length - 1);
        }
        return sb.toString();
    }

    private static void extractZip(File zipFile, String outDir) throws IOException {
        OutputStream out = null;
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            if (LibConfig.tracing) {
                FileLogger.debug(TAG, "Unzipping " + zipFile.getAbsolutePath() + " -> " + outDir + " ...");
            }
            // The trailing separator makes sure that a sibling like "out2" cannot pass the prefix
            // check for "out".
            String basePath = new File(new File(outDir), ".").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {
                if (LibConfig.tracing) {
                    FileLogger.debug(TAG, entry.getName());
                }
                if (entry.isDirectory()) {
                    continue;
                }
                String targetPath = new File(new File(outDir), entry.getName()).getCanonicalPath();
                // Entry names that resolve outside outDir, such as "../x", stop the extraction.
                // Files already written stay in place.
                if (!targetPath.startsWith(basePath)) {
                    throw new IOException("Zip entry '" + entry.getName() + "' is outside of " + outDir);
                }
                File outFile = resolveFile(outDir, entry.getName());
                out = new BufferedOutputStream(new FileOutputStream(outFile));
                copyStream(zis, out);
                closeQuietly(out);
                // Reset so that the finally block does not close this stream a second time.
                out = null;
                outFile.getAbsolutePath();
            }
        } finally {
            if (out != null) {
                closeQuietly(out);
            }
            closeQuietly(zis);
        }
    }

    public static void unzip(String zipFile, String outDir) throws IOException {
        extractZip(new File(zipFile), outDir);
    }

    /**
     * Delete a file. If file is a directory, delete it and all sub-directories.
     * The difference between File.delete() and this method: <ul>
     * <li>A directory to be deleted does not have to be empty.</li>
     * <li>No exceptions are thrown when a file or directory cannot be deleted.</li>
     * </ul>
     * 
     * @param file file to delete
     * @return true if the file is deleted successfully, otherwise false
     */
    public static boolean deleteQuietly(File file) {
        boolean succeed = false;
        
        // A null file returns false.
        if (file != null) {
            // rename with a timestamp suffix before deleting
            final File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(to);
            try {
                if (to.isDirectory()) {
                    // Errors while clearing the contents are ignored. A directory that is still
                    // non-empty then makes delete() return false.
                    deleteContents(to);
                }
            } catch (Exception e) {
                // ignored
            }

            try {
                succeed = to.delete();
            } catch (Exception e) {
                FileLogger.warn(TAG, "Delete file failed: " + to, e);
            }
        }
        return succeed;
    }

    /**
     * Compresses the file or directory.
     *
     * @param zipFile file or directory to compress.
     * @param outputFile output zip file, can't be null.
     * @return true if compressed successfully.
     */
    public static boolean compressDirectory(File zipFile, File outputFile) {
        return zipToFile(zipFile, outputFile);
    }

    /**
     * @param absolutePath
     * @return true if delete successfully.
     */
    public static boolean deleteQuietly(String absolutePath) {
        return deleteQuietly(new File(absolutePath));
    }

    /**
     * Resolve the zip entry name below the path, creating the parent directories.
     * 
     * @param path base directory
     * @param entryName zip entry name
     * @return the target file
     */
    private static File resolveFile(String path, String entryName) {
        // A positive limit keeps trailing empty strings, so "a/b/c.txt" yields dirs a/b and file
        // c.txt, and a name ending in "/" yields an empty last part.
        String[] elements = entryName.split("/", entryName.length());
        File file = new File(path);
        if (elements.length > 1) {
            for (int i = 0; i < elements.length - 1; i++) {
                file = new File(file, elements[i]);
            }
        }
        // Parent directories are created here, before the output stream is opened on the returned
        // file.
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, elements[elements.length - 1]);
    }

    /**
     * Recursively delete all contents of {@code dir}. This method returns
     * normally if the contents of {@code dir} were deleted successfully.
     * if it is not a directory or could not be read an {@code IOException} is thrown.
     * This implementation will also throw an {@code IOException} if for any
     * reason {@link File#delete} fails.
     *
     * @param dir directory to delete contents
     * @throws NullPointerException if {@code dir} is {@code null}
     * @throws IllegalArgumentException if {@code dir} does not exist.
     * @throws IllegalArgumentException if {@code dir} is not a directory.
     * @throws IOException if {@code dir} could not be read
     */
    public static void deleteContents(File dir) {
        try {
            if (!dir.exists()) {
                // IllegalArgumentException is not an IOException, so it passes the outer catch and
                // is thrown as it is.
                throw new IllegalArgumentException(dir + " does not exist");
            }
            if (!dir.isDirectory()) {
                throw new IllegalArgumentException(dir + " is not a directory");
            }

            File[] files = dir.listFiles();
            if (files == null) {
                throw new IOException("Failed to list contents of " + dir);
            }

            IOException exception = null;
            // Deletion goes on past failures, and only the last IOException is rethrown after
            // every entry has been tried.
            for (File file : files) {
                try {
                    if (file.isDirectory()) {
                        deleteDirectory(file);
                    } else {
                        if (!file.exists()) {
                            throw new FileNotFoundException("File does not exist: " + file);
                        }
                        if (!file.delete()) {
                            throw new IOException("Unable to delete file: " + file);
                        }
                    }
                } catch (IOException e) {
                    exception = e;
                }
            }

            if (exception != null) {
                throw exception;
            }
        } catch (IOException e) {
            throw FileUtils.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Compresses the file or directory.
     * 
     * @param zipFile file or directory to compress.
     * @param outputFile output zip file, can't be null.
     * @return true if compressed successfully.
     */
    private static boolean zipToFile(File zipFile, File outputFile) {
        if (LibConfig.tracing) {
            FileLogger.debug(TAG , "Compressing directory " + zipFile.getAbsolutePath() + " to " + outputFile );
        }
        boolean succeed = false;

        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(outputFile));
            // Maximum compression trades CPU for size. A single file is stored under its own name,
            // and a directory's contents are stored without the directory's own name.
            zos.setLevel(Deflater.BEST_COMPRESSION);
            if (zipFile.isDirectory()) {
                addDirectory(zos, zipFile, null);
            } else {
                addFile(zos, zipFile, getFileName(zipFile.getAbsolutePath()));
            }

            succeed = true;
        } catch (Exception e) {
            // Any failure gives false, and the partly written output file is left on disk.
            FileLogger.warn(TAG, "zip " + zipFile + " failed", e);
        } finally {
            closeQuietly(zos);
            if (LibConfig.tracing) {
                FileLogger.debug(TAG , "Done compressing directory " + zipFile);
            }
        }
        return succeed;
    }

    public static boolean isAudioFile(String path) {  
        boolean result = false;
        try {
            // Works through hidden android.media.MediaFile members by reflection. Every failure is
            // logged and gives false.
            Class<?> mediaFileCls = Class.forName("android.media.MediaFile");
            // MediaFileInfo
            Method getFileType = mediaFileCls.getDeclaredMethod("getFileType", new Class[]{String.class});
            Object MediaFileInfo = getFileType.invoke(null, new Object[]{path});
            if (MediaFileInfo == null) {
                // API 29+ keeps no file-type table here: the MIME type of the extension tells.
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        path.substring(path.lastIndexOf('.') + 1).toLowerCase());
                return mime != null && mime.startsWith("audio/");
            }

            // MediaFileType
            Field fileType = Class.forName("android.media.MediaFile$MediaFileType").getDeclaredField("fileType");
            int int_fileType = (Integer) fileType.get(MediaFileInfo);
            // isAudioFileType
            Method isAudioFileType = mediaFileCls.getDeclaredMethod("isAudioFileType", new Class[]{int.class});
            Object mediaFile = mediaFileCls.newInstance();
            result = (Boolean) isAudioFileType.invoke(mediaFile, new Object[]{int_fileType});
        } catch (Throwable t) {
            FileLogger.warn(TAG, "Could not determine type of file: " + path, t);
            // return false
        }
        return result;
    }

    /**
     * Read the stream contents to a byte[].
     * 
     * @param in {@link InputStream}
     * @return The bytes read.
     */
    public static byte[] readBytes(InputStream in) {
        // Returns null for a null stream or a read error. Unlike copyStream, this method closes
        // the input.
        byte[] byteArray = null;
        if (in != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[1024];
                int len = in.read(buffer);
                while (len != -1) {
                    byteArrayOutputStream.write(buffer, 0, len);
                    len = in.read(buffer);
                }
                byteArray = byteArrayOutputStream.toByteArray();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                try {
                    byteArrayOutputStream.close();
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return byteArray;
    }

    /**
     * Buffer the input stream.
     * 
     * @param in {@link InputStream}
     * @return if successful, the buffered content {@link ByteArrayInputStream}, null if an error occurred.
     */
    private static ByteArrayInputStream bufferStream(InputStream in) {
        // The input is not closed here. IOException gives null rather than being thrown.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            FileUtils.copyStream(in, out);
            return new ByteArrayInputStream(out.toByteArray());
        } catch (IOException e) {
            return null;
        } finally {
            FileUtils.closeQuietly(out);
        }
    }

    /**
     * Smartly delete the file, this method will delete the file if the file not a directory, otherwise if the directory not empty, 
     * then it will delete the content of the directory firstly.
     * @param file the file to delete
     * @throws IOException if failed to delete the file or directroy.
     */
    public static void deleteFile(File file) throws IOException {
        // A missing file is a no-op. Directories are removed with their contents, and failures
        // throw.
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else {
            if (!file.delete()) {
                throw new IOException("Unable to delete file: " + file);
            }
        }
    }

    public static String readTextFile(File file) {
        String result = null;
        try {
            // similar to copyToFile method
            Method method;
            method = Class.forName("android.os.FileUtils").getDeclaredMethod("readTextFile",
                    new Class[] { File.class, int.class, String.class });
            method.setAccessible(true);
            // Passes 256 and null as the int and String arguments of the hidden method. Any
            // failure gives null.
            result = (String) method.invoke(null, new Object[]{ file, 256, null });
        } catch (Throwable t) {
            // ignored.
        }
        return result;
    }

    public static void cleanOldFiles(File dir) {
        try {
            // similar to copyToFile method
            Method method;
            method = Class.forName("android.os.FileUtils").getDeclaredMethod("deleteOlderFiles",
                    new Class[] { File.class, int.class, long.class });
            method.setAccessible(true);
            // 3600000 ms is one hour. Failures are swallowed.
            method.invoke(null, new Object[]{ dir, 5, Long.valueOf(3600000L) });
        } catch (Throwable t) {
            // ignored.
       }
    }

    /**
     * Ensures that the file is an existing directory; a plain file in its place is deleted first.
     *
     * @param file the directory that should exist.
     * @return true if the directory exists or was created, false otherwise.
     */
    public static boolean ensureDirectory(File file) {
        boolean succeed = true;
        // An existing directory returns true without being changed.
        if (file.exists()) {
            if (!file.isDirectory()) {
                FileUtils.deleteQuietly(file);
                succeed = file.mkdirs();
            }
        } else {
            succeed = file.mkdirs();
        }
        return succeed;
    }

    /**
     * Rethrows the throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original checked exception is thrown
        // unchanged. The return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
