/*
 * Exercises lockManager's in-JVM byte-range locks across threads, the block page layout,
 * BufferedRandomAccessFile when reads and writes are mixed, LockFile's sharing at OPEN by renaming
 * the file with a mode prefix, and LockRecord's record locks. The contending side of each lock
 * test runs on a single-thread executor, because a thread never blocks on its own locks and
 * unlockThread frees only the calling thread's locks. Short sleeps give a waiter time to queue,
 * and @Timeout stops any test after 60 seconds.
 */
package com.welbenex.ecs.exec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbenex.ecs.exec.jdk14.LockRecordChannel;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** In-JVM range locks, the buffered file, file sharing at OPEN by renaming and record locks. */
@Timeout(60)
class FileLocksTest {

	@Test
	void aWriteLockHoldsOffOtherThreadsUntilReleasedAndAWaitingLockThenGetsIt() throws Exception {
		lockManager locks = new lockManager();
		ExecutorService other = Executors.newSingleThreadExecutor();
		try {
			// A granted lock answers a handle of 0 or more; a refused or failed one answers -1.
			int handle = locks.writeLock(100, 10);
			assertTrue(handle >= 0);
			assertTrue(locks.readLock(105, 1) >= 0, "a thread never blocks on its own locks");
			// Offset 100 with length 10 covers 100 to 109, so a read of 109 to 113 from another
			// thread is refused at once under NO_WAIT, while 110 to 114 starts just past it and is
			// granted.
			assertEquals(-1, other.submit(() -> locks.readLock(109, 5, lockManager.NO_WAIT)).get());
			assertTrue(other.submit(() -> locks.readLock(110, 5, lockManager.NO_WAIT)).get() >= 0);

			Future<Integer> blocking = other.submit(() -> locks.writeLock(100, 1));
			Thread.sleep(200);
			assertFalse(blocking.isDone());
			// Releasing this thread's locks lets the writer that was blocked on 100 through.
			locks.unlockThread();
			int otherHandle = blocking.get(10, TimeUnit.SECONDS);
			assertTrue(otherHandle >= 0);

			// The other thread releases while this one waits on a timed lock.
			other.submit(() -> {
				Thread.sleep(200);
				locks.writeUnlock(otherHandle);
				return null;
			});
			long start = System.currentTimeMillis();
			// The other thread unlocks after about 200 ms, so a finish well under 9000 ms shows
			// this wait ended on the release and not on its 10-second limit.
			assertTrue(locks.writeLock(100, 1, 10000) >= 0);
			assertTrue(System.currentTimeMillis() - start < 9000);
			// This thread now holds 100, so the other thread's 100 ms read runs out and answers
			// -1.
			assertEquals(-1, other.submit(() -> locks.readLock(100, 1, 100)).get());
		} finally {
			other.shutdownNow();
		}
	}

	@Test
	void aPendingWriterMakesNewReadersQueueBehindIt() throws Exception {
		lockManager locks = new lockManager();
		ExecutorService writer = Executors.newSingleThreadExecutor();
		ExecutorService reader = Executors.newSingleThreadExecutor();
		try {
			assertTrue(locks.readLock(0, 10) >= 0);
			assertTrue(reader.submit(() -> locks.readLock(0, 10, lockManager.NO_WAIT)).get() >= 0, "readers share");
			reader.submit(() -> locks.unlockThread()).get();
			// Both threads' read locks on 0 to 9 are gone before this thread write-locks the
			// range.
			locks.readUnlock(0, 10);
			assertTrue(locks.writeLock(0, 10) >= 0);
			// The range 5 to 24 overlaps the held 0 to 9, so this writer waits.
			Future<Integer> pending = writer.submit(() -> locks.writeLock(5, 20));
			Thread.sleep(200);
			// Offset 15 clashes with no held lock, yet it lies in the pending writer's range, so a
			// new reader is refused rather than let in ahead of that writer.
			assertEquals(-1, reader.submit(() -> locks.readLock(15, 1, lockManager.NO_WAIT)).get());
			locks.writeUnlock(0, 10);
			assertTrue(pending.get(10, TimeUnit.SECONDS) >= 0);
		} finally {
			writer.shutdownNow();
			reader.shutdownNow();
		}
	}

	@Test
	void anInterruptedOrTimedOutWaiterLeavesTheHeldLockAndWakesWhoQueuedBehindIt() throws Exception {
		lockManager locks = new lockManager();
		ExecutorService writer = Executors.newSingleThreadExecutor();
		ExecutorService reader = Executors.newSingleThreadExecutor();
		try {
			assertTrue(locks.writeLock(0, 10) >= 0);
			AtomicInteger got = new AtomicInteger(-2);
			Thread waiter = new Thread(() -> got.set(locks.writeLock(5, 1)));
			waiter.start();
			Thread.sleep(200);
			// The interrupted writer answers -1 without taking its range, and the write lock on 0
			// to 9 stays held.
			waiter.interrupt();
			waiter.join(10000);
			assertEquals(-1, got.get());
			assertEquals(-1, reader.submit(() -> locks.readLock(0, 1, lockManager.NO_WAIT)).get(), "the held lock stays");

			// A reader queued behind a pending writer gets its lock once that writer times out.
			Future<Integer> timedOut = writer.submit(() -> locks.writeLock(5, 20, 1000));
			Thread.sleep(100);
			// This reader waits behind the writer pending on 5 to 24. When that writer runs out
			// after 1000 ms it answers -1, and the reader is granted 20, which lies outside the
			// held 0 to 9.
			Future<Integer> queued = reader.submit(() -> locks.readLock(20, 1));
			assertEquals(-1, timedOut.get(10, TimeUnit.SECONDS));
			assertTrue(queued.get(10, TimeUnit.SECONDS) >= 0);
		} finally {
			writer.shutdownNow();
			reader.shutdownNow();
		}
	}

	@Test
	void aBlockRoundTripsItsHeaderAndPayload() {
		block page = new block(8);
		page.setNextBlock(-2);
		page.setLastBlock(0x0102030405060708L);
		page.setIndex(7);
		page.setStatus(0x80000001);
		page.setData("ABCDEFGH".getBytes(), 0, 8);
		byte[] bytes = page.getBlock().clone();
		// 40 bytes for an 8-byte payload leave 32 bytes of header; the 0x08 at byte 8 pins where
		// that header's fields sit.
		assertEquals(40, bytes.length);
		assertEquals(0x08, bytes[8]);
		block read = new block(8);
		read.setBlock(bytes);
		assertEquals(-2, read.getNextBlock());
		assertEquals(0x0102030405060708L, read.getLastBlock());
		assertEquals(7, read.getIndex());
		assertEquals(0x80000001, read.getStatus());
		// getData(2, 3) reads three payload bytes from offset 2, which are CDE.
		assertArrayEquals("CDE".getBytes(), read.getData(2, 3));
	}

	@Test
	void aWriteAfterAReadLandsWhereTheReadStopped(@TempDir Path dir) throws Exception {
		Path path = dir.resolve("DATA");
		Files.writeString(path, "0123456789");
		BufferedRandomAccessFile file = new BufferedRandomAccessFile(new RandomAccessFile(path.toFile(), "rw"));
		assertEquals('0', file.read());
		assertEquals('1', file.read());
		// XY must land at offsets 2 and 3, where the reads stopped, and not past the bytes read
		// ahead; the next read then gives 4. writeInt at 9 writes ABCD high byte first over the 9,
		// making the file 13 bytes long.
		file.write("XY".getBytes(), 0, 2);
		assertEquals('4', file.read());
		file.seek(9);
		file.writeInt(0x41424344);
		file.close();
		assertEquals("01XY45678ABCD", Files.readString(path));
	}

	@Test
	void aReadAfterWritesThatFilledTheBufferReadsPastThem(@TempDir Path dir) throws Exception {
		Path path = dir.resolve("DATA");
		Files.writeString(path, "abcdefghijklmnopqrst");
		// With a 3-byte buffer, reading g at 6 and writing 1234 over 7 to 10 fills the buffer, so
		// the next read must come from 11, which is l.
		BufferedRandomAccessFile file = new BufferedRandomAccessFile(new RandomAccessFile(path.toFile(), "rw"), 3);
		file.seek(6);
		assertEquals('g', file.read());
		file.write("12".getBytes(), 0, 2);
		file.write("3".getBytes(), 0, 1);
		file.write('4');
		assertEquals('l', file.read());
		file.close();
		assertEquals("abcdefg1234lmnopqrst", Files.readString(path));
	}

	@Test
	void sharingAtOpenRenamesTheFileAndRefusesWhatTheHolderForbids(@TempDir Path dir) throws Exception {
		String name = dir.resolve("ACCT.DAT").toString();
		Files.writeString(Path.of(name), "data");
		// sharingNoOthers renames ACCT.DAT to no_ACCT.DAT and answers that path. While it is held,
		// an open that shares with all others is refused, and releaseSharing brings ACCT.DAT back.
		String held = LockFile.sharingNoOthers(null, name, 1);
		assertEquals(dir.resolve("no_ACCT.DAT").toString(), held);
		assertEquals("data", Files.readString(Path.of(held)));
		assertThrows(LockedFileException.class, () -> LockFile.sharingAllOthers(null, name, 1));
		assertTrue(LockFile.releaseSharing(null, name));
		assertTrue(Files.exists(Path.of(name)));

		// Readers that allow others join one another; a writer that forbids them is refused.
		assertEquals(dir.resolve("aoi_ACCT.DAT").toString(), LockFile.sharingAllOthers(null, name, 1));
		// A read-only open joins the aoi_ name that the all-others open made, and a later open
		// that shares with no others is refused.
		assertEquals(dir.resolve("aoi_ACCT.DAT").toString(), LockFile.sharingReadOnly(null, name, 1));
		assertThrows(LockedFileException.class, () -> LockFile.sharingNoOthers(null, name, 2));
		// The form with no name releases both holds here, so ACCT.DAT is back.
		LockFile.releaseSharing();
		assertTrue(Files.exists(Path.of(name)));

		// Output to a missing file creates it empty under the lock; input of a missing file is no lock.
		String created = dir.resolve("NEW.DAT").toString();
		// An open with 2 of a missing file creates it empty under the no_ name, while a read-only
		// open of a missing file answers null and holds nothing.
		assertEquals(dir.resolve("no_NEW.DAT").toString(), LockFile.sharingNoOthers(null, created, 2));
		assertEquals(0, Files.size(dir.resolve("no_NEW.DAT")));
		assertEquals(null, LockFile.sharingReadOnly(null, dir.resolve("NONE.DAT").toString(), 1));
	}

	@Test
	void recordLocksOnAChannelRejectAnotherHolderAndReportErrors(@TempDir Path dir) throws Exception {
		Path path = dir.resolve("RECS");
		Files.writeString(path, "record one record two");
		RandomAccessFile raf = new RandomAccessFile(path.toFile(), "rw");
		// Given an open RandomAccessFile, create answers a channel-based LockRecord.
		LockRecord first = LockRecord.create(raf);
		assertTrue(first instanceof LockRecordChannel);
		assertTrue(first.lock(0));
		assertTrue(first.isStatusLocked());

		LockRecord second = LockRecord.create();
		second.open(path.toString(), 3);
		// A second holder on the same path is refused the record at 0 within 50 with no error, yet
		// takes 11, after which first is no longer exclusive.
		assertFalse(second.lock(0, 50));
		assertTrue(second.isStatusRejectedNoErrors());
		assertTrue(second.writeLock(11));
		assertFalse(first.exclusive());
		second.unlockAll();
		first.unlock(0);
		assertTrue(second.lock(0));
		second.close();
		assertTrue(first.exclusive());
		first.close();
		// close leaves a file handed in to create open, so the caller still closes it.
		assertTrue(raf.getChannel().isOpen(), "a file handed in stays open");
		raf.close();

		LockRecord missing = LockRecord.create();
		missing.open(dir.resolve("no/such/file").toString(), 1);
		// Opening a missing path does not throw; the lock fails afterwards with an unknown-error
		// status, not a rejection.
		assertFalse(missing.lock(0));
		assertTrue(missing.isStatusErrorUnknown());
		assertFalse(missing.isStatusRejectedNoErrors());
	}
}
