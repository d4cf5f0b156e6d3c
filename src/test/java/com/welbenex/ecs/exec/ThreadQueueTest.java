/*
 * Drives ThreadQueue threads through message exchange, receive failures, lock checkpoints and
 * window ownership. It also checks the Handle lookups and the GuiSystemJFC factories that build
 * Swing objects from text. Messages go from one queue to another with send and come back with
 * receive, which can wait for a given sender with a timeout in milliseconds. Locking acts only at
 * suspendCurrentOnLock, a checkpoint the worker must call itself. Lock tests run their workers as
 * daemon threads, so a stuck worker cannot keep the JVM alive.
 */
package com.welbenex.ecs.exec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbenex.ecs.jfc.LWindow;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Thread message queues, locking at checkpoints, windows bound to threads, handles and the Swing factories. */
class ThreadQueueTest {

	@Test
	void aThreadAnswersTheMessageItReceives() throws Exception {
		// createThreadQueue records the new queue as the last one made, and startThreadQueue
		// starts it later. The echo thread replies to whichever queue sent the message.
		ThreadQueue echo = ThreadQueue.createThreadQueue(() -> {
			try {
				ThreadQueueMessage message = ThreadQueue.currentThreadQueue().receive(null, 5000);
				message.getSender().send("ECHO " + message.getData());
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		ThreadQueue self = ThreadQueue.currentThreadQueue();
		assertSame(echo, ThreadQueue.getLastThreadQueue());
		ThreadQueue.startThreadQueue(echo);
		echo.send("HELLO");
		// Waits only for a message from echo; afterwards the receiving queue reports echo as its
		// last partner.
		ThreadQueueMessage answer = self.receive(echo, 5000);
		assertEquals("ECHO HELLO", answer.getData());
		assertSame(echo, self.lastThreadQueue());
	}

	@Test
	void receiveReportsADeadSenderAndATimeout() throws Exception {
		ThreadQueue self = ThreadQueue.currentThreadQueue();
		ThreadQueue dead = new ThreadQueue(() -> { });
		dead.start();
		dead.join();
		// The exception message tells the cases apart: 10 when the sender has already ended, 99
		// when the wait runs out.
		assertEquals("10", assertThrows(InterruptedException.class, () -> self.receive(dead, -1)).getMessage());
		ThreadQueue idle = new ThreadQueue(() -> {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
		});
		idle.start();
		assertEquals("99", assertThrows(InterruptedException.class, () -> self.receive(idle, 100)).getMessage());
		// Ends the idle thread's 5-second sleep, so it does not linger.
		idle.interrupt();
	}

	@Test
	void aLockedThreadWaitsAtItsCheckpointUntilUnlocked() throws Exception {
		// A bound on the wait for the lock to be seen (read at the first lock()).
		System.setProperty("LOCK-THREAD-TIME-LIMIT", "2000");
		AtomicInteger passes = new AtomicInteger();
		ThreadQueue worker = new ThreadQueue(() -> {
			while (passes.get() >= 0) {
				ThreadQueue.suspendCurrentOnLock();
				passes.incrementAndGet();
			}
		});
		worker.setDaemon(true);
		worker.start();
		// Once lock() returns, the count must stay frozen for 100 ms, which shows the worker has
		// halted at its checkpoint.
		worker.lock();
		assertTrue(worker.isLocked());
		int seen = passes.get();
		Thread.sleep(100);
		assertEquals(seen, passes.get());
		// unlock is repeated every 10 ms until isLocked turns false, for at most 500 tries.
		for (int i = 0; i < 500 && worker.isLocked(); i++) {
			worker.unlock();
			Thread.sleep(10);
		}
		Thread.sleep(100);
		assertTrue(passes.get() > seen);
		// A negative count ends the worker's loop.
		passes.set(-1000000000);
	}

	@Test
	void anUnlockBeforeTheCheckpointLetsTheThreadPassIt() throws Exception {
		System.setProperty("LOCK-THREAD-TIME-LIMIT", "2000");
		CountDownLatch unlocked = new CountDownLatch(1);
		ThreadQueue worker = new ThreadQueue(() -> {
			try {
				unlocked.await();
			} catch (InterruptedException e) {
				return;
			}
			ThreadQueue.suspendCurrentOnLock();
		});
		worker.setDaemon(true);
		worker.start();
		// Lock and unlock both happen before the worker reaches the checkpoint, so it passes
		// without stopping and ends, and isLocked stays false.
		worker.lock();
		worker.unlock();
		unlocked.countDown();
		worker.join(5000);
		assertFalse(worker.isAlive());
		assertFalse(worker.isLocked());
	}

	@Test
	void dieDestroysOnlyAWindowBoundToTheThread() throws Exception {
		LWindow bound = new LWindow(true);
		LWindow free = new LWindow(false);
		Handle boundHandle = new Handle(71);
		boundHandle.set(bound);
		Handle freeHandle = new Handle();
		freeHandle.set(free);
		// Each handle goes to its own thread, which calls die at once. Only the window made with
		// true is closed, and handle number 71 no longer finds it.
		for (Handle handle : new Handle[] { boundHandle, freeHandle }) {
			ThreadQueue owner = new ThreadQueue(ThreadQueue::die);
			owner.controlsWindow(handle);
			owner.start();
			owner.join();
		}
		assertTrue(bound.isClosed());
		assertFalse(free.isClosed());
		assertNull(Handle.getComponent(71));
	}

	@Test
	void aDynamicHandleFindsItsComponentByTheVariablesNumber() {
		JPanel panel = new JPanel();
		new Handle(72).set(panel);
		// The dynamic handle finds panel through the number held in the variable. The test expects
		// it to keep that component after the variable becomes 0 and to lose it only on destroy.
		Variable number = new Variable("72");
		HandleDynamic dynamic = new HandleDynamic(number);
		assertSame(panel, dynamic.getComponent());
		number.move("0");
		assertSame(panel, dynamic.getComponent());
		dynamic.destroy();
		assertNull(dynamic.getComponent());
	}

	@Test
	void guiSystemBuildsSwingObjectsFromText(@TempDir Path dir) throws Exception {
		GuiSystemJFC gui = new GuiSystemJFC();
		// The text gives justification, position and title, split at colons.
		TitledBorder border = (TitledBorder) gui.getTitledBorder("LEFT:ABOVE_TOP:Totals");
		assertEquals("Totals", border.getTitle());
		assertEquals(TitledBorder.LEFT, border.getTitleJustification());
		assertEquals(TitledBorder.ABOVE_TOP, border.getTitlePosition());
		assertEquals(2, ((DefaultComboBoxModel<?>) gui.getComboBoxModel("A,B,C")).getSize());
		// The table size is read from a bracketed pair, with blanks allowed; 3x4 is not in that
		// form and yields null.
		assertEquals(4, ((DefaultTableModel) gui.getTableModel(" (3, 4) ")).getColumnCount());
		assertNull(gui.getTableModel("3x4"));
		File png = dir.resolve("icon.png").toFile();
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
		assertEquals(3, ((ImageIcon) gui.getImageIcon(png.getPath())).getIconWidth());
		assertNull(gui.getImageIcon(dir.resolve("missing.png").toString()));
		JScrollPane scroll = new JScrollPane();
		// For a scroll pane, the container to fill is its viewport, not the pane itself.
		assertSame(scroll.getViewport(), gui.container(scroll));
	}
}
