/*
 * Tracks a download that is split into fixed-size pieces and persists its progress in a binary
 * record at the target path plus ".tmp". The constructor reloads a record whose stored URL
 * matches. Otherwise initPieces lays out the pieces. Pieces are handed out through nextPiece or
 * refillPieces, and addProgress advances them. Byte counts build up in memory until saveProgress
 * recomputes the total and rewrites the record. pieceStates and the pieces list are shared state,
 * and the mutating methods guard them with the object lock.
 */
package com.brilezo.lock.download;

import android.text.TextUtils;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PieceRecord {

    // Values held in pieceStates
    private static final byte PIECE_INACTIVE = 0;

    private static final byte PIECE_ACTIVE = 1;

    private static final byte PIECE_FINISHED = 2;

    /**
     * Length of the final piece, which equals pieceSize when totalSize divides evenly.
     */
    private int lastPieceSize;

    private int pieceSize;

    private ArrayList<PieceInfo> pieces;

    /**
     * One entry per piece, indexed by PieceInfo.pieceIndex.
     */
    private byte[] pieceStates;

    private String tempPath;

    private long totalSize;

    /**
     * Byte count as of the last saveProgress or loaded record; getDownloadedSize adds pendingSize
     * to it.
     */
    private long downloaded = 0;

    /**
     * Bytes reported by addProgress since the last saveProgress or resetProgress.
     */
    private long pendingSize = 0;

    /**
     * Number of pieces meant to be in flight at once; it is persisted, and refillPieces tops the
     * list up to it.
     */
    private int activeCount = 0;

    private String url;

    /**
     * When true, a stored record matches if only the path parts of the two URLs agree.
     */
    protected boolean pathOnly;

    /**
     * True only when a matching record was read completely.
     */
    protected boolean loaded;

    public PieceRecord(String url, String filePath, boolean pathOnly) {
        this.url = url;
        this.pathOnly = pathOnly;
        tempPath = filePath + ".tmp";
        loaded = loadRecord(url);
    }

    private static String toLocalPath(String url) {
        url = url.substring(url.indexOf("://") + 3);
        url = url.substring(url.indexOf("/"));
        if (url.endsWith(".zip.jpg")) {
            url = url.substring(0, url.length() - 4);
        }
        return url;
    }

    /**
     * Renames the record to its name with the current time appended, then deletes that renamed
     * file; errors are logged, not thrown.
     */
    public static void deleteTempFile(DownloadRequest task) {
        try {
            String filepath = task.filePath + ".tmp";
            File file2 = new File(filepath);
            if (file2.exists()) {
                File file2tmp = new File(file2.getAbsolutePath() + System.currentTimeMillis());
                file2.renameTo(file2tmp);
                if (AppFeatures.debugLog) FileLogger.info("del", "PieceRecoard delRecoardFile() to dele file: "
                        + file2tmp.getAbsolutePath());
                file2tmp.delete();
            }
        } catch (Exception e) {
            FileLogger.error(e);
            e.printStackTrace();
        }
    }

    /**
     * Reads fields in exactly the order saveRecord writes them. It makes up to three attempts,
     * waiting about 500 ms by yielding after an IOException. A missing file returns false at once.
     */
    private boolean loadRecord(String url) {
        boolean loadSucess = false;
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        DataInputStream dis = null;
        FileInputStream fis = null;
        int retrytime = 0;
        while (++retrytime <= 3) {
            try {

                File tempFile = new File(tempPath);
                if (!tempFile.exists()) {
                    return false;
                }
                fis = new FileInputStream(tempFile);
                dis = new DataInputStream(fis);
                this.url = dis.readUTF();
                // A stale record for another URL is deleted, and this.url is restored to the
                // requested one.
                if ((pathOnly && !toLocalPath(url).equals(toLocalPath(this.url))) || (!pathOnly && !url.equals(this.url))) {
                    dis.close();
                    this.url = url;
                    try {
                        if (tempPath != null) {
                            File file = new File(tempPath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    } catch (Exception e) {
                        FileLogger.error(e);
                        e.printStackTrace();
                    }
                    return false;
                }
                pieceSize = dis.readInt();
                lastPieceSize = dis.readInt();
                int count = dis.readInt();
                if (pieces != null) {
                    pieces.clear();
                }
                pieces = new ArrayList<PieceInfo>();
                for (int i = 0; i < count; i++) {
                    PieceInfo piece = new PieceInfo();
                    piece.baseOffset = dis.readLong();
                    piece.end = dis.readInt();
                    piece.start = dis.readInt();
                    // size is not part of the record, so it starts at zero.
                    piece.size = 0;
                    piece.pieceIndex = dis.readShort();
                    pieces.add(piece);
                }

                // A record with no piece states counts as unusable; continue retries immediately
                // without the wait.
                count = dis.readInt();
                if (count == 0) {
                    try {
                        dis.close();
                        fis.close();
                    } catch (IOException e) {
                    }
                    continue;
                }

                pieceStates = new byte[count];
                for (int i = 0; i < count; i++) {
                    pieceStates[i] = dis.readByte();
                    // Any state that is not finished is reset to inactive; refillPieces later
                    // re-marks the pieces read into the list as active.
                    if (pieceStates[i] != PIECE_FINISHED) {
                        pieceStates[i] = 0;
                    }
                }
                downloaded = dis.readLong();
                totalSize = dis.readLong();
                activeCount = dis.readInt();
                loadSucess = true;
                break;
            } catch (IOException e) {
                e.printStackTrace();
                if (AppFeatures.debugLog)
                    FileLogger.info("http", "===startDownThread IOException  :" + e + ",trytimes " + retrytime);
            } finally {
                try {
                    if (dis != null) {
                        dis.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                }
            }
            long time = System.currentTimeMillis();
            while (System.currentTimeMillis() - time < 500) {
                Thread.yield();
            }
        }
        return loadSucess;
    }

    /**
     * Overwrites the whole record in one pass. It creates missing parent directories first and
     * returns false after logging any exception.
     */
    private synchronized boolean saveRecord() {
        boolean saveSucess = false;
        DataOutputStream dos = null;
        FileOutputStream fos = null;
        try {
            File temp = new File(tempPath);
            if (!temp.getParentFile().exists()) {
                temp.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(temp);
            dos = new DataOutputStream(fos);
            dos.writeUTF(url);
            dos.writeInt(pieceSize);
            dos.writeInt(lastPieceSize);
            // A null list or array is written as a zero count, which loadRecord later treats as
            // unusable.
            int count = pieces == null ? 0 : pieces.size();
            dos.writeInt(count);
            for (int i = 0; i < count; i++) {
                PieceInfo piece = pieces.get(i);
                dos.writeLong(piece.baseOffset);
                dos.writeInt(piece.end);
                dos.writeInt(piece.start);
                dos.writeShort(piece.pieceIndex);
            }
            count = pieceStates == null ? 0 : pieceStates.length;
            dos.writeInt(count);
            for (int i = 0; i < count; i++) {
                dos.writeByte(pieceStates[i]);
            }
            dos.writeLong(downloaded);
            dos.writeLong(totalSize);
            dos.writeInt(activeCount);
            dos.flush();
            saveSucess = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            FileLogger.error(e);
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.error(e);
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
        return saveSucess;
    }

    /**
     * 包括磁盘中和内存中的已下载大小。
     */
    final long getDownloadedSize() {
        return this.downloaded + this.pendingSize;
    }

    /**
     * Removes only the first piece with that index and leaves its pieceStates entry unchanged.
     */
    final synchronized void removePiece(int index) {
        for (int i = 0, count = pieces.size(); i < count; i++) {
            if (pieces.get(i).pieceIndex == index) {
                pieces.remove(i);
                break;
            }
        }
    }

    /**
     * Moves the piece's start forward and counts the bytes as pending. Once start reaches end, the
     * piece is marked finished and dropped from the list. An index not in the list is ignored and
     * its bytes are not counted.
     */
    final synchronized void addProgress(int size, int index) {
        int size1 = pieces.size();
        for (int i = 0; i < size1; i++) {
            PieceInfo piece = pieces.get(i);
            if (piece.pieceIndex == index) {
                piece.start += size;
                pendingSize += size;
                if (piece.start >= piece.end) {
                    pieceStates[piece.pieceIndex] = PIECE_FINISHED;
                    pieces.remove(piece);
                }
                break;
            }
        }
    }

    /**
     * pieceSize must be positive. For example, with totalSize 2500 and pieceSize 1000, pc starts
     * at 2 and lastPieceSize at 500, so pc becomes 3. With pieceCount 2, pieces 0 and 1 are
     * created at offsets 0 and 1000, each ending at 1000. For totalSize 3000 the remainder is 0,
     * so lastPieceSize becomes 1000 and pc stays 3.
     */
    final void initPieces(long totalSize, int pieceSize, int pieceCount) {
        int pc = (int) (totalSize / pieceSize);
        this.totalSize = totalSize;
        this.pieceSize = pieceSize;
        lastPieceSize = (int) (totalSize - (long) pc * pieceSize);
        if (lastPieceSize > 0) {
            pc++;
        } else {
            lastPieceSize = pieceSize;
        }
        pieceStates = new byte[pc];
        for (int i = 0; i < pc; i++) {
            pieceStates[i] = 0;
        }

        pieces = new ArrayList<PieceInfo>();
        activeCount = Math.min(pieceCount, pc);
        for (int i = 0; i < activeCount; i++) {
            PieceInfo piece = new PieceInfo();
            piece.start = 0;
            piece.pieceIndex = (short) i;
            piece.baseOffset = (long) this.pieceSize * i;
            piece.end = (i < pc - 1) ? this.pieceSize : lastPieceSize;
            pieceStates[i] = PIECE_ACTIVE;
            pieces.add(piece);
        }
    }

    final long getTotalSize() {
        return totalSize;
    }

    /**
     * Discards unsaved byte counts and returns active pieces to inactive; the pieces list itself
     * is not touched.
     */
    final void resetProgress() {
        pendingSize = 0;
        for (int i = 0; i < pieceStates.length; i++) {
            if (pieceStates[i] != PIECE_FINISHED) {
                pieceStates[i] = 0;
            }
        }
    }

    /**
     * Returns true only if every state is finished, including when there are no pieces.
     */
    final boolean isComplete() {
        for (short i = 0; i < pieceStates.length; i++) {
            if (pieceStates[i] != PIECE_FINISHED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Picks the lowest inactive index, marks it active and adds it to the list. Decrementing pc
     * makes "i < pc" mean "not the last index": with 3 pieces and i = 2, pc becomes 2 and the
     * piece gets lastPieceSize. Returns null when nothing is inactive.
     */
    final synchronized PieceInfo nextPiece() {
        int pc = pieceStates.length;
        for (short i = 0; i < pc; i++) {
            if (pieceStates[i] != PIECE_INACTIVE) {
                continue;
            }
            PieceInfo piece = new PieceInfo();
            piece.start = 0;
            piece.size = 0;
            --pc;
            piece.pieceIndex = i;
            piece.baseOffset = (long) pieceSize * i;
            piece.end = (i < pc) ? pieceSize : lastPieceSize;
            pieceStates[i] = PIECE_ACTIVE;
            pieces.add(piece);
            return piece;
        }
        return null;
    }

    /**
     * Does nothing unless bytes are pending. Otherwise it rebuilds the total from full sizes of
     * finished pieces plus the start of each unfinished listed piece. For example, with pieceSize
     * 1000, lastPieceSize 500, states finished/active/inactive and piece 1 at start 300, the total
     * is 1300.
     */
    final synchronized void saveProgress() {
        if (pendingSize <= 0) {
            return;
        }

        long downloaded = 0;
        int pc = pieceStates.length;
        for (int i = 0; i < pc; i++) {
            if (pieceStates[i] == PIECE_FINISHED) {
                downloaded += (i == pc - 1) ? lastPieceSize : pieceSize;
            }
        }

        if (pieces != null) {
            for (PieceInfo piece : pieces) {
                if (pieceStates[piece.pieceIndex] != PIECE_FINISHED) {
                    downloaded += piece.start;
                }
            }
        }

        this.downloaded = downloaded;
        pendingSize = 0;
        saveRecord();
    }

    /**
     * Needs pieceStates to be set. Listed pieces are marked active again, then the lowest inactive
     * indexes are added until the list holds activeCount pieces.
     */
    final void refillPieces() {
        if (pieces == null) {
            pieces = new ArrayList<PieceInfo>();
        }
        for (PieceInfo piece : pieces) {
            pieceStates[piece.pieceIndex] = PIECE_ACTIVE;
        }
        int newCount = activeCount - pieces.size();
        if (newCount <= 0) {
            return;
        }
        int pc = pieceStates.length;
        for (short i = 0; i < pc && newCount > 0; i++) {
            if (pieceStates[i] != PIECE_INACTIVE) {
                continue;
            }
            PieceInfo piece = new PieceInfo();
            piece.start = 0;
            piece.size = 0;
            piece.pieceIndex = i;
            piece.baseOffset = (long) pieceSize * i;
            piece.end = (i < pc - 1) ? pieceSize : lastPieceSize;
            pieceStates[i] = PIECE_ACTIVE;
            pieces.add(piece);
            --newCount;
        }
    }

    final int getPieceCount() {
        return pieces == null ? 0 : pieces.size();
    }

    /**
     * Returns the internal list itself, so changes made by callers change this record.
     */
    final List<PieceInfo> getPieces() {
        return pieces;
    }
}
