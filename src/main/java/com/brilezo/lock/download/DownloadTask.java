/*
 * Downloads one byte range, or a whole resource, over HTTP into a file on disk. handle repeats
 * passes until stopped. Each pass makes sure the target's directory and file exist, sends a GET
 * with a Range header when ranged, follows redirects, writes the body at rangeStart through a
 * ChunkBuffer, and reports to the listener. The range fields are read afresh on every pass, so an
 * applyPieceInfo call made between passes changes what the next pass fetches. Any exception
 * reports onPieceFailed and calls stop, so the loop ends after a failed pass.
 */
package com.brilezo.lock.download;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.params.CoreConnectionPNames;

import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

/**
 * one thread downloader
 */
public final class DownloadTask implements TaskHandler {
    private String url = "";
    private File targetFile = null;
    private HttpClient client;

    /**
     * Absolute offsets of the first byte to fetch and, below, of the last one. For offsets 1000
     * and 1499 the header is bytes=1000-1499, which is 500 bytes.
     */
    private long rangeStart = 0;
    // include end
    private long rangeEnd = 0;
    /**
     * Passed back in every listener callback to name the piece; it stays 0 for the whole-file
     * constructor.
     */
    private int pieceIndex;

    /**
     * stopped ends both the pass loop and the read loop; succeeded holds the result of the latest
     * pass.
     */
    private boolean stopped;
    private boolean succeeded;

    private DownloadListener listener;

    /**
     * When false, no Range header is sent, so only a 200 reply is accepted.
     */
    private boolean ranged = true;

    private String location = null;

    /**
     * Sets up a ranged download of one piece, taking the offsets and index from pieceInfo.
     */
    public DownloadTask(String url, PieceInfo pieceInfo, File targetFile, HttpClient client) {
        this.client = client;
        this.url = url;

        this.targetFile = targetFile;
        this.ranged = true;
        applyPieceInfo(pieceInfo);
    }

    /**
     * Sets up a whole-file download that writes from offset 0; end is stored but is only sent in
     * ranged requests.
     */
    public DownloadTask(String uri, long end, File file, HttpClient client) {
        this.url = uri;
        this.rangeStart = 0;
        this.rangeEnd = end;
        this.targetFile = file;
        this.ranged = false;
        this.client = client;
    }

    /**
     * Reports the bytes just written to disk in one flush, not a running total.
     */
    private void notifyProgress(int downBytes) {
        if (listener != null) {
            listener.onPieceProgress(downBytes, pieceIndex);
        }
    }

    /**
     * Only sets the flag: the read loop exits before its next read, and the pass loop ends after
     * the current pass.
     */
    final void stop() {
        FileLogger.debug(HTTPGET, "DownTread stoped ....................");
        stopped = true;
    }

    @Override
    public final void handle(TaskArgs args) {
        do {
            if (stopped) {
                break;
            }
            if (AppFeatures.debugLog) {
                Log.d(HTTPGET, "Down pieceindex:" + pieceIndex);
            }
            succeeded = false;
            HttpGet httpGet = null;
            StatusLine status = null;
            int code = 0;
            try {
                RandomAccessFile file = null;
                InputStream contentIn = null;
                HttpResponse response = null;
                // The parent directory gets up to three creation attempts. If mkdirs fails, an
                // entry in the grandparent whose name equals the directory name is removed,
                // then the attempt is repeated.
                int dirTryTime = 3;
                while (true) {
                    if (!targetFile.getParentFile().exists()) {
                        // The counter drops before the check, so mkdirs runs at most three times;
                        // after that the loop breaks even if the directory is still missing.
                        dirTryTime -= 1;
                        if (dirTryTime >= 0) {
                            try {
                                boolean issucc = targetFile.getParentFile().mkdirs();
                                if (!issucc) {
                                    String parentPath = targetFile.getParentFile()
                                            .getParent();
                                    String curDirName = targetFile.getParentFile()
                                            .getName();
                                    File parentFile = new File(parentPath);
                                    for (File tmpF : parentFile.listFiles()) {
                                        if (tmpF.getName().equals(curDirName)) {
                                            boolean isdel = tmpF.delete();
                                            if (!isdel) {
                                                runShell(parentFile.getPath(),
                                                        "rm -r -- " + shellQuote(curDirName));
                                            }
                                            break;
                                        }
                                    }
                                }
                                // The pause and continue re-check existence, so the loop ends as
                                // soon as the directory exists.
                                Thread.sleep(100);
                                continue;
                            } catch (Exception ex) {
                                continue;
                            }
                        }
                    }
                    break;
                }

                // Up to three createNewFile attempts, with errors ignored; if the file is still
                // missing, opening it in rwd mode after a matching reply creates it.
                int tmpTime = 3;
                while (!targetFile.exists()) {
                    tmpTime -= 1;
                    if (tmpTime < 0) {
                        break;
                    }
                    try {
                        targetFile.createNewFile();
                        Thread.sleep(100);
                    } catch (Exception ex) {
                    }
                }
                httpGet = new HttpGet(this.url);
                httpGet.addHeader("Connection", "Keep-Alive");
                httpGet.getParams().setIntParameter(
                        CoreConnectionPNames.SO_TIMEOUT, 25000); // 25s timeout
                httpGet.getParams().setIntParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 25000); // 25s timeout

                // rangeEnd is inclusive, which matches HTTP byte-range syntax.
                if (this.ranged) {
                    httpGet.addHeader("Range", "bytes=" + this.rangeStart + "-" + this.rangeEnd);
                }
                response = this.client.execute(httpGet);
                status = response.getStatusLine();
                code = status.getStatusCode();
                // follow redirects
                Set<String> visited = new HashSet<String>();
                // Seeding the set with the starting URL means a redirect back to any URL already
                // requested stops the chain instead of looping; the last reply then goes to the
                // status check.
                visited.add(this.url);
                while (true) {
                    // Only 301, 302 and 300 are handled here; other 3xx codes fall through to the
                    // status check as failures.
                    if ((code == HttpStatus.SC_MOVED_PERMANENTLY)
                            || (code == HttpStatus.SC_MOVED_TEMPORARILY)
                            || (code == 300)) {
                        Header locHeader = response.getLastHeader("Location");
                        String loc = locHeader.getValue();
                        if (loc != null && visited.add(loc)) {
                            // The previous request is aborted to release its connection before the
                            // next one is sent with the same Range header.
                            httpGet.abort();
                            httpGet = new HttpGet(loc);
                            httpGet.addHeader("Connection", "Keep-Alive");
                            if (this.ranged) {
                                httpGet.addHeader("Range", "bytes=" + this.rangeStart + "-" + this.rangeEnd);
                            }
                            response = this.client.execute(httpGet);
                            status = response.getStatusLine();
                            code = status.getStatusCode();
                            continue;
                        }
                    }
                    break;
                }
                // A 206 is accepted only for a ranged request. A 200 holds the whole file, so it is
                // accepted only where it is written from offset 0.
                if ((code == HttpStatus.SC_PARTIAL_CONTENT && this.ranged)
                        || (code == HttpStatus.SC_OK && this.rangeStart == 0)) {
                    HttpEntity entity = response.getEntity();
                    contentIn = entity.getContent();
                    // rwd mode makes each write of content reach the storage device before it
                    // returns.
                    file = new RandomAccessFile(targetFile, "rwd");
                    // Pieces share one file, and each writes at its own absolute offset.
                    file.seek(this.rangeStart);
                    // Counts bytes read, including any still buffered. For a 500-byte
                    // Content-Length, only 500 counts as success; an unknown length of -1 skips
                    // the comparison.
                    long actualLength = 0;
                    try {
                        // Reads of at most 512 bytes are gathered in the 2048-byte ChunkBuffer.
                        // When the next read no longer fits, the gathered bytes are written and
                        // reported, so disk writes come in blocks of up to 2048 bytes and append
                        // never has to grow the buffer.
                        int BUF_LEN = 512;
                        int bufLen = BUF_LEN;
                        byte[] buffer = new byte[BUF_LEN];
                        ChunkBuffer cBuff = new ChunkBuffer();
                        cBuff.count = 0;

                        int len;
                        // stopped is checked before each read, so stop ends the transfer within
                        // one read; end of stream ends it too.
                        while (!stopped && (len = contentIn.read(buffer, 0, bufLen)) > 0) {
                            if (cBuff.remaining() < len) {
                                file.write(cBuff.getData(), 0, cBuff.count);
                                notifyProgress(cBuff.count);
                                cBuff.count = 0;
                            }
                            cBuff.append(buffer, len);
                            actualLength += len;
                        }

                        // Flushes the last partial chunk, which also happens when the loop ended
                        // through stop.
                        if (cBuff.count > 0) {
                            file.write(cBuff.getData(), 0, cBuff.count);
                            notifyProgress(cBuff.count);
                        }
                    } catch (Exception exx) {
                        // The exception is rethrown so the outer handler reports the failure; the
                        // finally block still closes the file and calls onStopped.
                        FileLogger.debug(HTTPGET, "downThread 异常:" + exx);
                        throw exx;
                    } finally {
                        try {
                            if (file != null) {
                                file.close();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // onStopped fires after every body read, whether it ended normally,
                        // through stop or through an exception.
                        if (this.listener != null) {
                            this.listener.onStopped();
                        }
                    }

                    // A piece counts as successful only if some bytes arrived; a ranged piece also
                    // needs every byte of the part the server announced.
                    succeeded = actualLength > 0 && (!this.ranged || entity.getContentLength() < 0
                            || actualLength == entity.getContentLength());
                } else {
                    succeeded = false;
                }
                // Aborting releases the connection even when the body was never read, as with a
                // status that did not match.
                httpGet.abort();
                // After stop, onPieceDone is skipped. A 404 is reported through the notFound flag.
                // If the listener neither stops the task nor applies new piece info, the next pass
                // fetches the same range again.
                if (!stopped) {
                    boolean notFound = (code == HttpStatus.SC_NOT_FOUND);
                    if (this.listener != null) {
                        this.listener.onPieceDone(pieceIndex, this, succeeded, notFound);
                    }
                }
            } catch (Exception exx) {
                exx.printStackTrace();
                FileLogger.error (exx);
                if (httpGet != null) {
                    httpGet.abort();
                }
                // These exception types are passed as the ipError flag; any other exception, such
                // as an I/O error mid-transfer, is reported with false.
                boolean isDnsError = exx instanceof IllegalArgumentException
                            || exx instanceof ClientProtocolException
                            || exx instanceof HttpHostConnectException
                            || exx instanceof UnknownHostException;
                if (this.listener != null && !stopped) {
                    this.listener.onPieceFailed(this, pieceIndex, isDnsError);
                }
                // Calling stop ends the pass loop, so one failed pass ends the task.
                stop();
                FileLogger.debug(HTTPGET, "downThread 异常:" + exx);
            }
        } while (!stopped);
    }

    private static final String HTTPGET = "http";

    /**
     * Offsets in pieceInfo are relative to baseOffset. For baseOffset 4096, start 0 and end 1023,
     * the range becomes 4096-5119.
     */
    final void applyPieceInfo(PieceInfo pieceInfo) {
        this.rangeStart = pieceInfo.baseOffset + pieceInfo.start;
        this.rangeEnd = pieceInfo.baseOffset + pieceInfo.end;
        pieceIndex = pieceInfo.pieceIndex;
    }

    public final void setListener(DownloadListener l) {
        listener = l;
    }

    /**
     * Feeds a script to a new sh process: change into dir (quoted, exiting if that fails), run the
     * command, then exit. Returns true whenever no Java exception occurs, whatever the command's
     * own result.
     */
    private static boolean runShell(String dir, String shell) {
        boolean isSucc = false;
        try {
            Process process = Runtime.getRuntime().exec("sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("cd " + shellQuote(dir) + " || exit\n");
            // The trailing & backgrounds the command, so the shell goes on to exit without waiting
            // for it.
            shell += " &\n";
            os.writeBytes(shell);
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
            os.close();
            isSucc = true;
        } catch (Exception ex) {
        }
        return isSucc;
    }

    /**
     * Wraps s in single quotes and turns each embedded quote into '\'', so a'b becomes 'a'\''b'
     * and the shell reads it as one literal word.
     */
    private static String shellQuote(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }
}
