/*
 * Coordinates one resumable HTTP download that may be split into pieces fetched in parallel. A
 * HEAD probe in fetchContentLength chooses between a single-stream download and a piece layout
 * held in a PieceRecord. startTasks then creates the file, a DaemonPool sized to threadCount and
 * the first DownloadTasks, which report back through the synchronized DownloadListener methods. A
 * task that finishes a piece is handed the next one, so the number of running tasks stays at the
 * number first submitted until pieces run out. stopThreads, resume, release and cancel let the
 * owner pause, restart or drop the download, while the stopped and finished flags stop late task
 * events from acting.
 */
package com.brilezo.lock.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

import com.brilezo.lock.daemon.DaemonPool;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

public final class MultiDownTask implements DownloadListener {
    private static boolean enabled;

    /**
     * Receives the overall outcome; release and cancel clear it, so no report is made after them.
     */
    StateCallback callback;

    File file;

    /** The client network connection. */
    HttpClient httpClient;

    /**
     * Per-route connection cap, read through RouteConnLimit each time the connection manager asks
     * for it.
     */
    int maxConnPerRoute;

    /**
     * Used as the socket read timeout, the connect timeout and the connection-manager wait, in
     * milliseconds.
     */
    int timeoutMs;
    private String lastError;

    DownloadEntry request;
    private DaemonPool executor;
    int threadCount;

    /**
     * Null in single-stream mode; several methods branch on this.
     */
    PieceRecord pieceStore;
    /* The tasks downloading pieces of the file. */
    private Vector<DownloadTask> pieceTasks;
    /**
     * Set by stopThreads and cancel and cleared by resume; piece events are ignored while it is
     * set.
     */
    boolean stopped;
    boolean multiThreaded;
    /**
     * downloadedSize follows the piece record's total, including bytes saved by earlier runs,
     * while bytesReceived counts only bytes reported to this object and is never reset. Failures
     * report bytesReceived, and successes report downloadedSize.
     */
    long contentLength;
    long downloadedSize;
    long bytesReceived;

    /**
     * Set once the whole file is done or the task is cancelled; after that, piece callbacks only
     * stop their tasks.
     */
    private boolean finished;
    static {
        enabled = false;
    }

    public MultiDownTask(DownloadEntry request) {
        this.maxConnPerRoute = 25;
        this.timeoutMs = 25000;
        this.lastError = null;
        this.threadCount = 2;
        this.pieceTasks = new Vector<DownloadTask>();
        this.multiThreaded = false;
        this.contentLength = 0;
        this.downloadedSize = 0;
        this.bytesReceived = 0;
        this.finished = false;
        this.request = request;
        this.stopped = false;
        this.threadCount = 2;
    }

    /**
     * Get content length from header.
     *
     * @param client http-client used to send the request
     */
    void fetchContentLength(HttpClient client) throws IOException {
        HttpHead head;
        HttpResponse response;
        int statusCode;
        // Follow redirects by hand until a non-redirect status arrives.
        while (true) {
            // The key is reread on each pass because a redirect overwrites it below.
            String url = request.request.key;
            if (AppFeatures.DEBUG) {
                FileLogger.info("http", "\u51c6\u5907\u65ad\u70b9\u7eed\u4f20\uff0c\u5f00\u59cb\u83b7\u53d6\u4e0b\u8f7d\u6587\u4ef6\u7684\u4fe1\u606f :" + url);
            }
            head = new HttpHead(url);
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(params, timeoutMs);
            HttpConnectionParams.setConnectionTimeout(params, timeoutMs);
            HttpConnectionParams.setTcpNoDelay(params, true);
            // The loop still handles 300, 301 and 302 itself and rewrites request.request.key, so
            // piece requests go straight to the final location.
            HttpClientParams.setRedirecting(params, true);
            head.setParams(params);
            response = client.execute(head);
            statusCode = response.getStatusLine().getStatusCode();
            if (AppFeatures.DEBUG) {
                FileLogger.info("http", "statusCode:" + statusCode);
            }
            // Only 300, 301 and 302 loop. Any other status leaves the loop, and so does a redirect
            // without a Location header, which then fails the 200 check below.
            if (statusCode != 300 && statusCode != 302 && statusCode != 301) {
                break;
            }
            Header locationHeader = response.getLastHeader("Location");
            if (locationHeader == null || locationHeader.getValue() == null) {
                break;
            }
            String location = locationHeader.getValue();

            // A HEAD response carries no body, so aborting releases the connection before the next
            // request.
            head.abort();
            request.request.key = location;
        }
        // Thrown as ClientProtocolException, which DownloadRunnable reports with the URL-error
        // flag set.
        if (statusCode != 200) {
            head.abort();
            ClientProtocolException protocolException = new ClientProtocolException("\u72b6\u6001\u7801\u9519\u8bef:statusCode = " + statusCode + ",\u8d44\u6e90\u5730\u5740\u53ef\u80fd\u4e0d\u5b58\u5728!");
            throw protocolException;
        }
        Header[] lengthHeaders = response.getHeaders("Content-Length");
        // Without the header, contentLength keeps its value, initially 0, and the download stays
        // single-stream.
        if (lengthHeaders.length > 0) {
            contentLength = Long.valueOf(lengthHeaders[0].getValue());
        }
        if (AppFeatures.DEBUG) {
            FileLogger.info("http", "contentLength:" + contentLength);
        }
        head.abort();
        // Worked examples: 1,000,000 bytes gives two threads and 500,000 per thread, which is
        // capped to 131072. 100,000 bytes is below 262144, so one thread is used and 100,000 lies
        // in range and is kept. 50,000 bytes is raised to the 65536 floor.
        if (contentLength > 0) {
            multiThreaded = true;
            int chunkSize;
            if (262144 > contentLength) {
                threadCount = 1;
            } else {
                threadCount = 2;
            }

            chunkSize = ((int) (contentLength / ((long) threadCount)));
            if (chunkSize >= 65536) {
                if (chunkSize > 131072) {
                    chunkSize = 131072;
                }

            } else {
                chunkSize = 65536;
            }

            // The clamped size is stored in request.priority, which DownloadRunnable passes to
            // initPieces as its second argument.
            request.priority = chunkSize;
        }
    }

    /**
     * Builds the client on a thread-safe connection manager so the piece tasks sharing it can run
     * concurrently. Total connections are capped at 25, and the per-route cap is delegated to
     * RouteConnLimit.
     */
    final DefaultHttpClient createHttpClient() {
        BasicHttpParams params = new BasicHttpParams();
        ConnManagerParams.setTimeout(params, ((long) timeoutMs));
        ConnManagerParams.setMaxTotalConnections(params, 25);
        RouteConnLimit routeLimit = new RouteConnLimit(this);
        ConnManagerParams.setMaxConnectionsPerRoute(params, routeLimit);
        try {
            HttpConnectionParams.setSoTimeout(params, timeoutMs);
            HttpConnectionParams.setConnectionTimeout(params, timeoutMs);
            HttpConnectionParams.setTcpNoDelay(params, true);
            HttpConnectionParams.setSocketBufferSize(params, 8192);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        }
        catch (NoSuchMethodError error) {
            FileLogger.warn("FL.App", "set HttpConnectionParams failed", error);
        }
        SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();
        SchemeRegistry registry = new SchemeRegistry();
        PlainSocketFactory plainFactory = PlainSocketFactory.getSocketFactory();
        // Registers plain HTTP on port 80 and HTTPS on port 443 with the library's default SSL
        // factory.
        Scheme scheme = new Scheme("http", plainFactory, 80);
        registry.register(scheme);
        scheme = new Scheme("https", sslFactory, 443);
        registry.register(scheme);
        ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(params, registry);
        return new DefaultHttpClient(connManager, params);
    }

    /**
     * Prepares the target file and starts the first workers. It is called on a fresh start, on
     * resume and on the missing-file retry, each time replacing any previous executor.
     */
    final void startTasks() throws FileNotFoundException {
        String path = request.request.filePath;
        file = new File(path);
        try {
            if (!file.exists()) {
                // Parent directories, then the file itself, get up to three creation attempts
                // each, 100 ms apart. Failures are only logged, so the method carries on even if
                // the file still does not exist.
                int retries = 3;
                while (!file.getParentFile().exists()) {
                    retries--;
                    if (retries < 0) {
                        break;
                    }
                    try {
                        file.getParentFile().mkdirs();
                        Thread.sleep(100);
                    } catch (Exception e) {
                        FileLogger.error(e);
                    }
                }
                retries = 3;
                while (!file.exists()) {
                    retries--;
                    if (retries < 0) {
                        break;
                    }
                    try {
                        file.createNewFile();
                        Thread.sleep(100);
                    } catch (Exception e) {
                        FileLogger.error(e);
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.error(e);
            e.printStackTrace();
        }
        if (AppFeatures.DEBUG) {
            FileLogger.info("http", "\u4e0b\u8f7d\u5730\u5740:" + request.request.key);
        }

        // A single piece needs only one thread; lowering threadCount also shrinks the pool and the
        // submit loop below.
        if (multiThreaded && pieceStore.getPieceCount() < 2) {
            this.threadCount = 1;
        }

        // Shutting down the previous pool keeps a restart from leaving the old pool alive next to
        // the new one.
        if (this.executor != null) {
            this.executor.shutdown();
        }

        this.executor = new DaemonPool(this.threadCount, -1);
        // Single-stream mode: one task fetches the whole URL and is given contentLength, which may
        // be 0 when the server sent no length.
        if (!multiThreaded) {
            if (AppFeatures.DEBUG) {
                FileLogger.info("http", "\u8be5\u5730\u5740\u4e0d\u652f\u6301\u591a\u7ebf\u7a0b\u4e0b\u8f7d");
            }

            DownloadTask downloadTask = new DownloadTask(request.request.key, contentLength, file, httpClient);
            downloadTask.setListener(this);
            this.executor.submit(null, null, downloadTask);
            return;
        }

        List<PieceInfo> pieces = pieceStore.getPieces();
        if (pieces == null) {
            return;
        }

        // The file is sized to the full length before pieces are written into it, and mode rwd
        // writes content synchronously to storage. A failure here is only logged.
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(this.file, "rwd");
            randomAccessFile.setLength(contentLength);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // stopThreads nulls httpClient, so a restart builds a new client here.
        if (httpClient == null) {
            this.httpClient = this.createHttpClient();
        }

        if (AppFeatures.DEBUG) {
            FileLogger.info("http", "\u4e0b\u8f7d\u5206\u5305\u6570:" + pieces.size());
        }

        // Only threadCount tasks are submitted; onPieceDone hands the remaining pieces to these
        // same tasks through nextPiece.
        int submitted = 0;
        for (PieceInfo piece : pieces) {
            DownloadTask downloadTask = new DownloadTask(request.request.key, piece, file, httpClient);
            downloadTask.setListener(this);
            if (AppFeatures.DEBUG) {
                FileLogger.info("http", "post \u4e0b\u8f7d\u5206\u5305:" + piece.pieceIndex);
            }

            this.pieceTasks.add(downloadTask);
            this.executor.submit(null, null, downloadTask);
            ++submitted;
            if (submitted >= this.threadCount) {
                break;
            }
        }
    }

    /**
     * Closes every pooled connection, then reports failure with the URL-error flag false and
     * bytesReceived as the size.
     */
    final void handleFailure() {
        shutdownClient();
        if (callback != null) {
            callback.onStateChanged(false, request, false, bytesReceived);
        }
    }

    /**
     * Nulling the field lets startTasks create a replacement later.
     */
    private void shutdownClient() {
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
    }

    @Override
    public final synchronized void onStopped() {
        // Persists piece progress when a task stops, unless the download has already finished.
        if (pieceStore != null && !finished) {
            pieceStore.saveProgress();
        }
    }

    @Override
    public final synchronized void onPieceProgress(int byteCount, int pieceIndex) {
        try {
            if (!this.finished && !this.stopped) {
                this.bytesReceived += (long) byteCount;
                // In piece mode the record must exist. A missing request, entry or listener also
                // throws, and each such exception is logged and rethrown to the reporting task.
                if (this.multiThreaded && this.pieceStore == null) {
                    NullPointerException nullPointerException = new NullPointerException("the piecerd is null in MultiDownTask onDownByte() method.");
                    throw nullPointerException;
                }
                if (this.pieceStore != null) {
                    this.pieceStore.addProgress(byteCount, pieceIndex);
                    this.downloadedSize = this.pieceStore.getDownloadedSize();
                }
                if (this.request == null) {
                    NullPointerException nullPointerException = new NullPointerException("the param request is null in MultiDownTask onDownByte() method.");
                    throw nullPointerException;
                }
                if (this.request.request == null) {
                    NullPointerException nullPointerException = new NullPointerException("the param request.request is null in MultiDownTask onDownByte() method.");
                    throw nullPointerException;
                }
                if (this.request.request.listener == null) {
                    NullPointerException nullPointerException = new NullPointerException("the param processCallback is null in MultiDownTask onDownByte() method.");
                    throw nullPointerException;
                }
                this.request.request.listener.onProgress(this.request.request, this.downloadedSize, this.contentLength);
            }
            return;
        }
        catch (Exception exception) {
            FileLogger.error(exception);
            exception.printStackTrace();
            throw exception;
        }
    }

    @Override
    public final synchronized void onPieceDone(int pieceIndex, DownloadTask downloadTask, boolean success, boolean isUrlError) {
        // After completion or cancel, and likewise after a stop, a late report only stops its task
        // and closes connections.
        if (this.finished) {
            this.shutdownClient();
            downloadTask.stop();
            return;
        }
        if (this.stopped) {
            this.shutdownClient();
            downloadTask.stop();
            return;
        }
        if (this.pieceStore == null) {
            if (AppFeatures.DEBUG) {
                FileLogger.debug("multi", this.request.request.name + " result:" + success);
            }
            if (this.callback != null) {
                StateCallback stateCallback = this.callback;
                DownloadEntry downloadRequest = this.request;
                // In single-stream mode the one task's result is the download's result: success
                // reports downloadedSize, failure reports bytesReceived.
                long size = success ? this.downloadedSize : this.bytesReceived;
                stateCallback.onStateChanged(success, downloadRequest, isUrlError, size);
                return;
            }
        } else {
            if (AppFeatures.DEBUG) {
                FileLogger.debug("http", "onDownFinish removePiece: " + "pieceindex=" + pieceIndex + "," + success);
            }
            // When DownloadState.canContinue returns false or the request has been released, every
            // piece task is stopped and failure is reported.
            if (!DownloadState.canContinue() || this.stopped || this.request == null || this.request.request == null) {
                downloadTask.stop();
                this.stopThreads();
                if (this.callback != null) {
                    this.callback.onStateChanged(false, this.request, isUrlError, this.bytesReceived);
                    return;
                }
            } else {
                // The finished piece leaves the record and the same task is reassigned to the next
                // one, which keeps the number of running tasks constant.
                this.pieceStore.removePiece(pieceIndex);
                PieceInfo pieceInfo = this.pieceStore.nextPiece();
                if (pieceInfo != null) {
                    downloadTask.applyPieceInfo(pieceInfo);
                    return;
                }
                // No piece is left for this task, so it is retired; the outcome then depends on
                // the record and on the tasks still running.
                downloadTask.stop();
                if (this.pieceTasks != null) {
                    this.pieceTasks.remove(downloadTask);
                }
                // finished is set first so that later reports from other tasks are ignored. The
                // pool and client are then released and success is reported once.
                if (this.pieceStore.isComplete()) {
                    this.pieceTasks.clear();
                    this.finished = true;
                    if (this.executor != null) {
                        this.executor.shutdown();
                    }
                    this.executor = null;
                    this.shutdownClient();
                    if (this.callback != null) {
                        this.callback.onStateChanged(true, this.request, isUrlError, this.downloadedSize);
                        return;
                    }
                } else if (this.pieceTasks == null || this.pieceTasks.size() == 0) {
                    if (AppFeatures.DEBUG) {
                        FileLogger.info("http", this.request.request.name + " \u4e0b\u8f7d\u5931\u8d25 ,\u5269\u4f59\u7ebf\u7a0b:" + this.pieceTasks.size());
                    }
                    this.shutdownClient();
                    if (this.callback != null) {
                        this.callback.onStateChanged(false, this.request, isUrlError, this.bytesReceived);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public final synchronized void onPieceFailed(DownloadTask downloadTask, int pieceIndex, boolean isUrlError) {
        if (this.pieceTasks == null) {
            return;
        }
        if (this.finished) {
            return;
        }
        try {
            downloadTask.stop();
            if (this.pieceTasks != null) {
                this.pieceTasks.remove(downloadTask);
            }
            if (AppFeatures.DEBUG) {
                FileLogger.debug("multi", "onNetException pieceindex=" + pieceIndex + ",\u7ebf\u7a0b\u6570:" + this.pieceTasks.size() + ",isUrlError " + isUrlError);
            }
            if ((this.pieceTasks == null || this.pieceTasks.size() == 0) && this.callback != null) {
                // The entry's failCount is raised to its maxTries before the report, and a record
                // that is nevertheless complete is reported as success.
                this.request.failCount = this.request.request.maxTries;
                if (this.pieceStore != null && this.pieceStore.isComplete()) {
                    this.callback.onStateChanged(true, this.request, isUrlError, this.downloadedSize);
                } else {
                    this.callback.onStateChanged(false, this.request, isUrlError, this.bytesReceived);
                }
                if (this.executor != null) {
                    this.executor.shutdown();
                }
                this.executor = null;
            }
            return;
        }
        catch (Exception exception) {
            FileLogger.error(exception);
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Runs DownloadRunnable on a new thread so the HEAD probe and setup do not block the caller.
     */
    final void startWorker() {
        DownloadRunnable runnable = new DownloadRunnable(this);
        new Thread(runnable).start();
    }

    /**
     * Detaches everything: the entry's fields are cleared, the callback is dropped before the
     * threads are stopped, and the piece record is discarded.
     */
    final synchronized void release() {
        try {
            if (request != null && request.request != null) {
                request.request.name = null;
                request.request.tag = null;
                request.request.extra = null;
                request.request.listener = null;
                request.request.filePath = null;
                request.request.key = null;
                request.request = null;
            }
            callback = null;
            stopThreads();
            pieceStore = null;
        } catch (Exception e) {
            FileLogger.error(e);
            e.printStackTrace();
        }

    }

    final synchronized void stopThreads() {
        if (AppFeatures.DEBUG) {
            FileLogger.warn("multi", "stopDownThread .............." + (this.pieceTasks != null));
        }

        // Closing the client first drops the tasks' open connections. Progress is then saved
        // before stopped is set and each task is told to stop.
        this.shutdownClient();
        if (this.pieceTasks == null) {
            return;
        }

        if (this.pieceStore != null) {
            this.pieceStore.saveProgress();
        }

        this.stopped = true;
        // Locks the Vector while iterating so the list cannot change during the loop.
        synchronized (this.pieceTasks) {
            for (DownloadTask downloadTask : this.pieceTasks) {
                downloadTask.stop();
            }

            this.pieceTasks.clear();
        }

        if (this.executor != null) {
            this.executor.shutdown();
        }

        // startTasks creates a new pool on restart.
        this.executor = null;
    }

    final synchronized void resume() {
        // Only a stopped task is restarted; a call while it is running does nothing.
        if (this.stopped) {
            this.stopped = false;
            ProgressCallback progressCallback = this.request.request.listener;
            if (this.multiThreaded) {
                // Piece mode without a record repeats the whole setup, including the HEAD probe,
                // on a new thread.
                if (this.pieceStore == null) {
                    this.startWorker();
                } else {
                    synchronized(pieceStore){
                        // Progress is reset from the saved record and, if no pieces are queued,
                        // refilled before startTasks submits workers again.
                        this.pieceStore.resetProgress();
                        this.downloadedSize = this.pieceStore.getDownloadedSize();
                        try {
                            if (this.pieceStore.getPieceCount() == 0) {
                                this.pieceStore.refillPieces();
                            }
                            this.startTasks();
                            if (progressCallback != null) {
                                progressCallback.onProgress(this.request.request, this.downloadedSize, this.contentLength);
                            }
                        } catch (FileNotFoundException fileNotFoundException) {
                            FileLogger.error(fileNotFoundException);
                            try {
                                String str = this.request.request.filePath;
                                this.file = new File(str);
                                if (!this.file.exists()) {
                                    if (!this.file.getParentFile().exists()) {
                                        this.file.getParentFile().mkdirs();
                                    }
                                    this.file.createNewFile();
                                }
                                this.startTasks();
                            }
                            catch (Exception exception) {
                                FileLogger.error(exception);
                                exception.printStackTrace();
                                this.handleFailure();
                            }
                        } catch (Exception exception) {
                            FileLogger.error(exception);
                            this.handleFailure();
                            exception.printStackTrace();
                        }
                    }
                }
            } else {
                try {
                    // Single-stream mode restarts with downloadedSize at zero.
                    this.downloadedSize = 0;
                    this.startTasks();
                    if (progressCallback != null) {
                        progressCallback.onProgress(this.request.request, this.downloadedSize, this.contentLength);
                    }
                }
                catch (FileNotFoundException fileNotFoundException) {
                    try {
                        String str = this.request.request.filePath;
                        this.file = new File(str);
                        if (!this.file.exists()) {
                            if (!this.file.getParentFile().exists()) {
                                this.file.getParentFile().mkdirs();
                            }
                            this.file.createNewFile();
                        }
                        this.startTasks();
                        return;
                    }
                    catch (Exception exception) {
                        FileLogger.error(exception);
                        exception.printStackTrace();
                        this.handleFailure();
                        return;
                    }
                }
                catch (Exception exception) {
                    FileLogger.error(exception);
                    exception.printStackTrace();
                    this.handleFailure();
                    return;
                }
            }
        }
    }

    public final boolean isStopped() {
        return this.stopped;
    }

    protected final void cancel() {
        try {
            // finished and stopped are set before stopThreads so task reports arriving during the
            // shutdown are ignored. The callback is cleared so no outcome is delivered.
            this.finished = true;
            this.stopped = true;
            this.callback = null;
            this.stopThreads();
            this.pieceStore = null;
            return;
        }
        catch (Exception exception) {
            FileLogger.error(exception);
            exception.printStackTrace();
            return;
        }
    }
}
