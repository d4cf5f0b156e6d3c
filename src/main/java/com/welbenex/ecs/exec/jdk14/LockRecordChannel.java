package com.welbenex.ecs.exec.jdk14;

import com.welbenex.ecs.exec.LockRecord;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.Map;

/**
 * The record lock driver on a FileChannel: a record is locked as the one byte at its position,
 * exclusive access as the whole file. Locks held by another process, or by another channel of
 * this JVM, reject the request. The status of the last request holds the bits that LockRecord
 * decodes: 1 locked, 8 unknown error (no file, or an I/O error of the channel).
 */
public class LockRecordChannel extends LockRecord {

  private static final int LOCKED = 1;
  private static final int ERROR_UNKNOWN = 8;
  /** Pause between tries while waiting for a lock. */
  private static final long RETRY_MILLISECONDS = 10;

  private int status = 0;
  private RandomAccessFile file;
  private FileChannel channel;
  /** True when open() opened the file, so close() closes it. */
  private boolean ownFile;
  private FileLock exclusiveLock;
  private final Map<Long, FileLock> recordLocks = new HashMap<>();

  public boolean isStatusLocked() {
    return isStatusLocked(status);
  }

  public boolean isStatusRejected() {
    return isStatusRejected(status);
  }

  public boolean isStatusRejectedNoErrors() {
    return isStatusRejected(status) && isStatusNoErrors(status);
  }

  public boolean isStatusFileChanged() {
    return isStatusFileChanged(status);
  }

  public boolean isStatusRecordChanged() {
    return isStatusRecordChanged(status);
  }

  public boolean isStatusErrorUnknown() {
    return isStatusErrorUnknown(status);
  }

  public boolean isStatusTooMany() {
    return isStatusTooMany(status);
  }

  /**
   * Opens the named file for locking, for update when type has the output bit (2), else for
   * reading, where only shared (read) locks can be had.
   */
  public void open(String name, int type) {
    close();
    try {
      file = new RandomAccessFile(name, (type & 2) != 0 ? "rw" : "r");
      channel = file.getChannel();
      ownFile = true;
      status = 0;
    }
    catch (IOException e) {
      status = ERROR_UNKNOWN;
    }
  }

  /**
   * Locks through the caller's open file: a RandomAccessFile or a FileChannel.
   */
  public void setFileObject(Object fd) {
    close();
    if (fd instanceof RandomAccessFile) {
      file = (RandomAccessFile) fd;
      channel = file.getChannel();
    }
    else if (fd instanceof FileChannel) {
      channel = (FileChannel) fd;
    }
    ownFile = false;
  }

  public boolean exclusive() {
    if (exclusiveLock == null) {
      exclusiveLock = acquire(0L, Long.MAX_VALUE, 1, false);
    }
    else {
      status = LOCKED;
    }
    return exclusiveLock != null;
  }

  public void unexclusive() {
    exclusiveLock = release(exclusiveLock);
  }

  public boolean lock(long position, long waitingMilliseconds) {
    return lockRecord(position, waitingMilliseconds, false);
  }

  public void unlock(long position, long waitingMilliseconds) {
    release(recordLocks.remove(position));
  }

  public void unlockAll() {
    for (FileLock fileLock : recordLocks.values()) {
      release(fileLock);
    }
    recordLocks.clear();
  }

  public boolean writeLock(long position, long waitingMilliseconds) {
    return lockRecord(position, waitingMilliseconds, false);
  }

  public void writeUnlock(long position, long waitingMilliseconds) {
    unlock(position, waitingMilliseconds);
  }

  public boolean readLock(long position, long waitingMilliseconds) {
    return lockRecord(position, waitingMilliseconds, true);
  }

  public void readUnlock(long position, long waitingMilliseconds) {
    unlock(position, waitingMilliseconds);
  }

  public boolean blockingReadLock(long position, long waitingMilliseconds) {
    return lockRecord(position, waitingMilliseconds, true);
  }

  public boolean blockingWriteLock(long position, long waitingMilliseconds) {
    return lockRecord(position, waitingMilliseconds, false);
  }

  /**
   * Releases every lock; a file that open() opened is closed, one handed in is only let go.
   */
  public void close() {
    unlockAll();
    unexclusive();
    try {
      if (ownFile && file != null) {
        file.close();
      }
    }
    catch (IOException e) {
      status = ERROR_UNKNOWN;
    }
    file = null;
    channel = null;
    ownFile = false;
  }

  private boolean lockRecord(long position, long waitingMilliseconds, boolean shared) {
    FileLock held = recordLocks.get(position);
    if (held != null && (shared || !held.isShared())) {
      status = LOCKED;
      return true;
    }
    // A shared lock held here is given up before the exclusive one is asked for.
    release(recordLocks.remove(position));
    FileLock fileLock = acquire(position, 1, waitingMilliseconds, shared);
    if (fileLock != null) {
      recordLocks.put(position, fileLock);
    }
    return fileLock != null;
  }

  /**
   * Tries for the region until the delay has passed (0 waits without limit) and sets the status.
   */
  private FileLock acquire(long position, long size, long waitingMilliseconds, boolean shared) {
    if (channel == null) {
      status = ERROR_UNKNOWN;
      return null;
    }
    long end = System.currentTimeMillis() + waitingMilliseconds;
    try {
      while (true) {
        FileLock fileLock;
        try {
          fileLock = channel.tryLock(position, size, shared);
        }
        catch (OverlappingFileLockException e) {
          fileLock = null;
        }
        if (fileLock != null) {
          status = LOCKED;
          return fileLock;
        }
        if (waitingMilliseconds != 0 && System.currentTimeMillis() >= end) {
          status = 0;
          return null;
        }
        Thread.sleep(RETRY_MILLISECONDS);
      }
    }
    catch (IOException | RuntimeException e) {
      status = ERROR_UNKNOWN;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      status = 0;
    }
    return null;
  }

  private FileLock release(FileLock fileLock) {
    try {
      if (fileLock != null && fileLock.isValid()) {
        fileLock.release();
      }
    }
    catch (IOException e) {
      status = ERROR_UNKNOWN;
    }
    return null;
  }
}
