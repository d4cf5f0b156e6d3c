/*
 * A Thread subclass that gives each thread a message list and a cooperative lock, plus static
 * controls over whole groups of threads. Senders append ThreadQueueMessage objects to the
 * addressee's list with send, and the owning thread takes them out with receive or peeks with
 * wait, filtering by sender when one is named. Locking has two sides: another thread calls lock,
 * often through lockThreads, and the locked thread must reach suspendCurrentOnLock, where it
 * acknowledges and blocks until unlock. Static flags for shutdown, applet exit and stop-all are
 * shared by every instance and are checked at that same checkpoint.
 */
package com.welbenex.ecs.exec;

import com.welbenex.ecs.jfc.LWindow;

import java.util.Vector;

import javax.swing.SwingUtilities;

/**This subclass of Thread adds data queing capabilities. A ThreadQueue has
 * the same capabilities as a normal Java Thread but also has a message queue
 * in which messages from other ThreadQueues will be received. (Inter-thread
 * communications are always unidirectional with one ThreadQueue sending and
 * a second ThreadQueue receiving, but receiving is optional such that a
 * receiving queue may simply leave its messages pending for a later
 * receiving queue).
 */

public class ThreadQueue extends Thread {
	
	/*
	 * Static methods
	 */
	
	private static ThreadGroup defaultThreadGroup = null;
	/**
	 * Constructors that take no group use this value; a null group lets Thread pick the creating
	 * thread's group.
	 */
	public static void setDefaultThreadGroup(ThreadGroup g) {
		defaultThreadGroup = g;
		}
	
	private final static String defaultName = "Thread Queue";
	private static int defaultThreadNumber = 0;
	/**
	 * Each call bumps the shared counter, so the first unnamed queue is "Thread Queue (#1)" and
	 * the next "Thread Queue (#2)"; resetThreadGroup does not reset the counter.
	 */
	private final static String defaultName () {
		defaultThreadNumber++;
		return defaultName + " (#" +	defaultThreadNumber + ")";
		}

	/**
	 * Holds queues built while tracking is on; stopAllThreads nulls slots rather than removing
	 * them, so indexes stay stable during its pass.
	 */
	private static final Vector trackThreads = new Vector ();
	private static boolean trackingThreads = false;
	private static boolean allThreadsStopped = false;
	/**
	 * Interrupts and force-stops each live tracked queue, ignoring any error, and empties its
	 * slot. Clearing lockNotUsed makes suspendCurrentOnLock stop returning early, and
	 * allThreadsStopped then makes every later checkpoint throw AppletExitException until
	 * resetThreadGroup runs.
	 */
	public static void stopAllThreads () {
		synchronized (trackThreads) {
			int siz = trackThreads.size ();
			for (int i = 0; i < siz; i++) {
				ThreadQueue queue = (ThreadQueue) trackThreads.elementAt (i);
				if (queue != null) {
					if (queue.isAlive ()) {
						try {
							queue.interrupt ();
							queue.stop ();
							} catch (Throwable t) {}
						}
					}
				trackThreads.setElementAt (null, i);
				}
			}
		lockNotUsed = false;
		appletExit = false;
		allThreadsStopped = true;
		}
	
	/**
	 * Uses Thread.suspend on each live tracked queue and ignores failures; resumeAllThreads undoes
	 * it for the same list.
	 */
	public static void suspendAllThreads () {
		synchronized (trackThreads) {
			int siz = trackThreads.size ();
			for (int i = 0; i < siz; i++) {
				ThreadQueue queue = (ThreadQueue) trackThreads.elementAt (i);
				if (queue != null) {
					if (queue.isAlive ()) {
						try {
							queue.suspend ();
							} catch (Throwable t) {}
						}
					}
				}
			}
		}
	
	public static void resumeAllThreads () {
		synchronized (trackThreads) {
			int siz = trackThreads.size ();
			for (int i = 0; i < siz; i++) {
				ThreadQueue queue = (ThreadQueue) trackThreads.elementAt (i);
				if (queue != null) {
					if (queue.isAlive ()) {
						try {
							queue.resume ();
							} catch (Throwable t) {}
						}
					}
				}
			}
		}

	public static ThreadGroup defaultThreadGroup () { return defaultThreadGroup; }

	/**This method will allow a new session to initiate. The default
	 * ThreadGroup is cleared and thread tracking is switched off. */
	public static void resetThreadGroup () {
		defaultThreadGroup = null;
		trackingThreads = false;
		synchronized (trackThreads) {
			trackThreads.removeAllElements ();
			}
		// Clearing this lets checkpoints run normally again after a stopAllThreads.
		allThreadsStopped = false;
		}
	
	/**
	 * Only queues constructed after this call are registered; queues that already exist are not
	 * picked up.
	 */
	public static void trackThreads () { trackingThreads = true; }


	/*
	 * Instance methods
	 */
	
	public ThreadQueue (ThreadGroup threadGroup, Runnable target, String name) {
		super (threadGroup, target, name);
		// Registration sits in the constructor that all the others delegate to, so every overload
		// honours tracking.
		if (trackingThreads) {
			synchronized (trackThreads) {
				trackThreads.addElement (this);
				}
			}
		}
	
	public ThreadQueue (Runnable target, String name) {
		this (defaultThreadGroup, target, name);
		}
	
	public ThreadQueue (Runnable target) {
		this (defaultThreadGroup, target, defaultName ());
		}
	
	public ThreadQueue (String name) {
		this (defaultThreadGroup, null, name);
		}
	
	public ThreadQueue () {
		this (defaultThreadGroup, null, defaultName ());
		}
	
	/**Locking stays inactive until lock() is first called; the first call
	 * reads the LOCK-THREAD-TIME-LIMIT parameter. */
	private static boolean lockNotUsed = true;
	/**
	 * Set by lock from another thread and cleared by unlock; suspendOnLock, running on the owning
	 * thread, loops on it.
	 */
	private boolean locked = false;
	/**
	 * lockObject carries the unlock signal, while lockRecognized carries the acknowledgement that
	 * the locked thread has reached its checkpoint.
	 */
	private Object lockObject = new Object ();
	private Object lockRecognized = new Object ();
	
	/**Marks this ThreadQueue as locked and waits until the lock is recognized
	 * or the lock time limit expires; with no limit (0) it does not wait. */
	public final void lock () {
		// Only the first call in the process reads the parameter, and its value becomes the
		// millisecond wait passed to Object.wait. If the parameter is absent, lockLimit stays 0.
		// If initiateShutdown, initiateAppletExit or stopAllThreads has already cleared
		// lockNotUsed, the parameter is never read.
		if (lockNotUsed) {
			lockNotUsed = false;
			String timeLimit = RuntimeEnvironment.getGlobalParameter ("LOCK-THREAD-TIME-LIMIT");
			if (timeLimit != null) {
				lockLimit = ConvertData.parseInt (timeLimit);
				}
			}
		// Set under lockRecognized, so the thread cannot signal recognition before the wait.
		synchronized (lockRecognized) {
			locked = true;
			waitOnRecognition ();
			}
		}
	
	public final boolean isLocked () {
		return locked;
		}
	
	private static boolean shutdownInitiated = false;
	private static boolean appletExit = false;
	/**
	 * After this, the next checkpoint on any thread calls System.exit(0). Clearing lockNotUsed is
	 * what makes checkpoints run their checks at all.
	 */
	public static void initiateShutdown () {
		shutdownInitiated = true;
		lockNotUsed = false;
		}
	/**
	 * The next checkpoint to run throws AppletExitException and clears the flag, so only one
	 * thread receives that exception.
	 */
	public static void initiateAppletExit () {
		lockNotUsed = false;
		appletExit = true;
		}
	public static void resetAppletExit () {
		appletExit = false;
		shutdownInitiated = false;
		}
	public static boolean isAppletShutdown () {
		return appletExit || shutdownInitiated;
		}
	
	/**
	 * This must run on the locked thread itself. It signals the waiting locker first, then blocks
	 * until unlock() clears locked, which may have happened already.
	 */
	public final void suspendOnLock () {
		// Does nothing unless a lock is pending, so calling it on an unlocked queue costs only a
		// field read. Any exception from the wait, including an interrupt, ends the wait early and
		// falls through to clearing locked.
		if (locked) {
			recognizeLock ();
			synchronized (lockObject) {
				try {
					while (locked) lockObject.wait ();
					}
				catch (Throwable t) {}
				}
			locked = false;
			}
		}
	
	/**
	 * Checkpoint that threads call at safe points, and the order of checks matters. Until a lock
	 * or shutdown call clears lockNotUsed, it returns at once. After that, applet exit, stop-all
	 * and interrupt each throw AppletExitException, shutdown exits the JVM, and only then is a
	 * pending lock honoured. Thread.interrupted also clears the interrupt flag. A thread that is
	 * not a ThreadQueue gets the shared default queue, which is normally unlocked.
	 */
	public static void suspendCurrentOnLock () {
		if (lockNotUsed) {
			return;
			}
		if (appletExit) {
			appletExit = false;
			throw new AppletExitException ("Applet Exit: initiated by suspendCurrentOnLock");
			}
		if (allThreadsStopped) {
			throw new AppletExitException ("Thread terminated");
			}
		if (Thread.interrupted ()) {
			throw new AppletExitException ("Thread interrupted");
			}
		if (shutdownInitiated) { System.exit (0); return; }
		try {
			currentThreadQueue ().suspendOnLock ();
			}
		catch (Throwable t) {}
		}
	
	public final void unlock () {
		// The flag change and notifyAll happen under the same monitor the locked thread waits on,
		// so it cannot test locked and then miss the notify.
		synchronized (lockObject) {
			locked = false;
			lockObject.notifyAll ();
			}
		}
	
	/**
	 * Wakes the waitOnRecognition in lock; a notify with no locker waiting has no effect.
	 */
	public final void recognizeLock () {
		try {
			synchronized (lockRecognized) {
				lockRecognized.notifyAll ();
				}
			}
		catch (Throwable t) {}
		}

	/**
	 * Shared by all queues, and lockThreads calls lock on each thread in turn, so its total wait
	 * can reach this limit times the number of threads.
	 */
	private static long lockLimit = 0L;
	public final void waitOnRecognition () {
		try {
			synchronized (lockRecognized) {
				// wait (0) would block for good on a thread that never reaches a checkpoint.
				if (lockLimit > 0) lockRecognized.wait (lockLimit);
				}
			}
		catch (Throwable t) {}
		}
	
	/**If the ThreadQueue is "bound" to a particular window, then
	 * ThreadQueue.die() can be used to destroy this window during
	 * shutdown/exit.
	 */
	private Handle windowHandle;
	public final void controlsWindow (Handle win) { windowHandle = win; }
	/**
	 * Acts only on the calling thread; on a thread that is not a ThreadQueue the cast throws and
	 * the call does nothing.
	 */
	public static final void die () {
		try {
			ThreadQueue threadQueue = (ThreadQueue) Thread.currentThread ();
			if (threadQueue != null) threadQueue.dieing ();
			}
		catch (Throwable t) {}
		}
	/**
	 * Destroys the window only when it already exists and is bound to the thread. Past the null
	 * check, the handle is cleared in every case, so a second call returns at once.
	 */
	public final void dieing () {
		if (windowHandle == null) return;
		try {
			LWindow lwindow = (LWindow) windowHandle.getComponentNoCreate ();
			if (lwindow != null) {
				if (lwindow.isBindToThread ()) {
					windowHandle.destroy ();
					}
				}
			}
		catch (Throwable t) {}
		windowHandle = null;
		}

	/**
	 * Guarded by its own monitor: send appends and notifies, receive removes, and wait only reads.
	 */
	private final Vector<ThreadQueueMessage> directedMessages = new Vector<ThreadQueueMessage> ();
	/**
	 * Places the message on this queue with the calling thread's queue as sender, so the receiver
	 * can filter or reply by sender.
	 */
	public final void send (String data) {
		send (new ThreadQueueMessage (data, currentThreadQueue ()));
		}
	public final void send (String data, ThreadQueue addressee) {
		send (new ThreadQueueMessage (data, addressee));
		}
	/**
	 * Also notifies this object's own monitor, waking any thread waiting on the ThreadQueue itself
	 * rather than on its message list.
	 */
	public final void send (ThreadQueueMessage message) {
		try {
			synchronized (directedMessages) {
				directedMessages.addElement (message);
				directedMessages.notifyAll ();
				}
			synchronized (this) {
				notifyAll ();
				}
			}
		catch (Throwable t) {}
		}
	/**
	 * Delivers the same message object to every other thread in the caller's group. Threads that
	 * are not ThreadQueues fail the cast and are skipped one at a time. enumerate returns how many
	 * threads actually fit, which can be fewer than the estimate from activeCount.
	 */
	public static void sendBroadcast (String data) {
		try {
			Thread threadRunning = Thread.currentThread ();
			ThreadGroup threadGroup = threadRunning.getThreadGroup ();
			int siz = threadGroup.activeCount ();
			Thread[] threadList = new Thread[siz];
			siz = threadGroup.enumerate (threadList);
			ThreadQueue sender = currentThreadQueue ();
			ThreadQueueMessage message = new ThreadQueueMessage (data, sender);
			for (int i = 0; i < siz; i++) {
				if (threadList[i] != threadRunning) {
					try {
						((com.welbenex.ecs.exec.ThreadQueue) threadList[i]).send (message);
						}
					catch (Throwable t) {}
					}
				}
			}
		catch (Throwable t) {}
		}

	/**
	 * Removes and returns the oldest message, or, when respondTo is given, the oldest from that
	 * sender, leaving the others queued. A waitTime above 0 sets a deadline of now plus waitTime;
	 * for example, 500 at time 1000 gives 1500. A waitTime of 0 sets a deadline already passed, so
	 * a miss throws "99" at once. A negative waitTime sets no deadline.
	 */
	public final ThreadQueueMessage receive (ThreadQueue respondTo, long waitTime) throws InterruptedException {
		ThreadQueueMessage toReturnValue = null;
		long wait = waitTime;
		if (wait <= 0) wait = -1;
		wait = System.currentTimeMillis () + wait;
		if (waitTime < 0) {
			wait = 0;
			}
		// Counts the messages seen on the last pass, so the thread waits only when nothing new has
		// arrived; on the first pass with a non-empty list it scans at once.
		int lastChecked = 0;
		synchronized (directedMessages) {
			while (true) {
				if (directedMessages.size () == lastChecked) {
					if (waitTime > 0) {
						directedMessages.wait (waitTime);
						}
					else if (waitTime < 0) {
						if (respondTo != null) {
							// Wakes every 250 ms so the liveness of respondTo is rechecked; a dead
							// sender throws "10".
							directedMessages.wait (250);
							}
						else {
							// With no sender filter and no deadline, it sleeps until a send
							// notifies.
							directedMessages.wait ();
							}
						}
					}
				lastChecked = directedMessages.size ();
				if (directedMessages.size () > 0) {
					if (respondTo != null) {
						int siz = directedMessages.size ();
						for (int i = 0; i < siz; i++) {
							toReturnValue = directedMessages.elementAt (i);
							if (toReturnValue.getSender () == respondTo) {
								directedMessages.removeElementAt (i);
								lastThreadQueue = respondTo;
								return toReturnValue;
								}
							}
						}
					if (respondTo == null) {
						toReturnValue = directedMessages.elementAt (0);
						directedMessages.removeElementAt (0);
						lastThreadQueue = toReturnValue.getSender ();
						return toReturnValue;
						}
					}
				if (respondTo != null) {
					if (!respondTo.isAlive ()) {
						throw new InterruptedException ("10");
						}
					}
				if (wait > 0) {
					if (System.currentTimeMillis () > wait) {
						throw new InterruptedException ("99");
						}
					}
				// Without a filter, one pass is all: if nothing arrived and no deadline expired,
				// the method returns null.
				if (respondTo == null) break;
				}
			return null;
			}
		}

	/**
	 * Same timing rules as receive, but it returns the message without removing it and always
	 * waits first when waitTime is nonzero. With no respondTo, it snapshots the caller's whole
	 * thread group and throws "10" if any of those threads has ended.
	 */
	public final ThreadQueueMessage wait (ThreadQueue respondTo, long waitTime) throws InterruptedException {
		ThreadQueueMessage toReturnValue = null;
		long wait = waitTime;
		if (wait <= 0) wait = -1;
		wait = System.currentTimeMillis () + wait;
		if (waitTime < 0) {
			wait = 0;
			}
		ThreadGroup threadGroup = null;
		int siz = 0;
		Thread[] threadList = null;
		if (respondTo == null) {
			Thread threadRunning = Thread.currentThread ();
			threadGroup = threadRunning.getThreadGroup ();
			siz = threadGroup.activeCount ();
			threadList = new Thread[siz];
			siz = threadGroup.enumerate (threadList);
			}
		synchronized (directedMessages) {
			while (true) {
				if (respondTo != null) {
					if (!respondTo.isAlive ()) {
						throw new InterruptedException ("10");
						}
					}
				else {
					for (int i = 0; i < siz; i++) {
						if (!threadList[i].isAlive ()) {
							throw new InterruptedException ("10");
							}
						}
					}
				if (waitTime > 0) {
					directedMessages.wait (waitTime);
					}
				else if (waitTime < 0) {
					directedMessages.wait (250);
					}
				if (directedMessages.size () > 0) {
					if (respondTo != null) {
						int s = directedMessages.size ();
						for (int i = 0; i < s; i++) {
							toReturnValue = directedMessages.elementAt (i);
							if (toReturnValue.getSender () == respondTo) {
								lastThreadQueue = respondTo;
								return toReturnValue;
								}
							}
						}
					if (respondTo == null) {
						toReturnValue = directedMessages.elementAt (0);
						lastThreadQueue = toReturnValue.getSender ();
						return toReturnValue;
						}
					}
				if (respondTo != null) {
					if (!respondTo.isAlive ()) {
						throw new InterruptedException ("10");
						}
					}
				if (wait > 0) {
					if (System.currentTimeMillis () > wait) {
						throw new InterruptedException ("99");
						}
					}
				if (respondTo == null) break;
				}
			return null;
			}
		}

	/**
	 * The last peer this thread dealt with: the sender of the last message taken or peeked, or a
	 * queue just created or started through the static helpers.
	 */
	private ThreadQueue lastThreadQueue = null;

	private static ThreadQueue defaultThreadQueue = null;
	/**
	 * The cast fails on threads that are not ThreadQueues, such as the main or Swing event thread.
	 * All of them share one lazily made default queue that is never started.
	 */
	public static ThreadQueue currentThreadQueue () {
		try {
			return (ThreadQueue) Thread.currentThread ();
			}
		catch (Throwable t) {
			if (defaultThreadQueue == null) {
				defaultThreadQueue = new ThreadQueue ();
				}
			return defaultThreadQueue;
			}
		}
	public final ThreadQueue lastThreadQueue () { return lastThreadQueue; }
	public final void setLastThreadQueue (ThreadQueue threadQueue) { lastThreadQueue = threadQueue; }
	public static ThreadQueue getLastThreadQueue () {
		try {
			return currentThreadQueue ().lastThreadQueue ();
			}
		catch (Throwable t) { return null; }
		}

	/**
	 * Records the new queue as the caller's last queue but does not start it.
	 */
	public static ThreadQueue createThreadQueue (Runnable target) {
		ThreadQueue createdQueue = new ThreadQueue (target);
		try {
			currentThreadQueue ().setLastThreadQueue (createdQueue);
			}
		catch (Throwable t) {}
		return createdQueue;
		}

	public static ThreadQueue useThreadQueue (ThreadQueue newQueue) {
		try {
			currentThreadQueue ().setLastThreadQueue (newQueue);
			}
		catch (Throwable t) {}
		return newQueue;
		}

	/**
	 * Both argument orders behave the same. A null destination throws inside the try after the
	 * last queue has already been set, and the error is swallowed.
	 */
	public static ThreadQueue useThreadQueue (Handle destination, ThreadQueue newQueue) {
		try {
			currentThreadQueue ().setLastThreadQueue (newQueue);
			destination.set (newQueue);
			}
		catch (Throwable t) {}
		return newQueue;
		}

	public static ThreadQueue useThreadQueue (ThreadQueue newQueue, Handle destination) {
		try {
			currentThreadQueue ().setLastThreadQueue (newQueue);
			destination.set (newQueue);
			}
		catch (Throwable t) {}
		return newQueue;
		}

	/**
	 * Failures, such as starting a queue twice, are swallowed and the queue is still returned.
	 */
	public static ThreadQueue startThreadQueue (ThreadQueue newQueue) {
		try {
			currentThreadQueue ().setLastThreadQueue (newQueue);
			newQueue.start ();
			}
		catch (Throwable t) {}
		return newQueue;
		}

	/**
	 * A failure in destination.set skips the start, because both sit in one try; the same holds
	 * for the other argument order.
	 */
	public static ThreadQueue startThreadQueue (Handle destination, ThreadQueue newQueue) {
		try {
			currentThreadQueue ().setLastThreadQueue (newQueue);
			destination.set (newQueue);
			newQueue.start ();
			}
		catch (Throwable t) {}
		return newQueue;
		}

	public static ThreadQueue startThreadQueue (ThreadQueue newQueue, Handle destination) {
		try {
			currentThreadQueue ().setLastThreadQueue (newQueue);
			destination.set (newQueue);
			newQueue.start ();
			}
		catch (Throwable t) {}
		return newQueue;
		}


	/**
	 * Runs the queue's run method on the Swing event thread via invokeLater instead of starting it
	 * as its own thread, so inside that run Thread.currentThread is the event thread.
	 */
	public static ThreadQueue startEventQueue (ThreadQueue newQueue) {
		try {
			currentThreadQueue ().setLastThreadQueue (newQueue);
			SwingUtilities.invokeLater (newQueue);
			}
		catch (Throwable t) {}
		return newQueue;
		}

	public static ThreadQueue startEventQueue (Handle destination, ThreadQueue newQueue) {
		try {
			currentThreadQueue ().setLastThreadQueue (newQueue);
			destination.set (newQueue);
			SwingUtilities.invokeLater (newQueue);
			}
		catch (Throwable t) {}
		return newQueue;
		}

	public static ThreadQueue startEventQueue (ThreadQueue newQueue, Handle destination) {
		try {
			currentThreadQueue ().setLastThreadQueue (newQueue);
			destination.set (newQueue);
			SwingUtilities.invokeLater (newQueue);
			}
		catch (Throwable t) {}
		return newQueue;
		}

	public static final int THREAD_PRIORITY_RANGE = 9;
	public static final double THREAD_PRIORITY_MULTIPLIER = 0.00027466658528397473;

	/**Maps a COBOL priority value onto the Java thread priority range. */
	public static int cobolPriorityToJavaPriority (int cobolPriority) {
		// The product is truncated before 1 is added, so priority 0 maps to Java priority 1. Many
		// values map to one Java priority, so round trips through javaPriorityToCobolPriority are
		// not exact.
		return (int) (THREAD_PRIORITY_MULTIPLIER * cobolPriority) + 1;
		}
	/**Maps a Java thread priority back onto the COBOL priority range. */
	public static int javaPriorityToCobolPriority (int javaPriority) {
		return (int) ((javaPriority-1) / THREAD_PRIORITY_MULTIPLIER);
		}
	
	/**
	 * Reads the calling thread's priority, which may differ from this queue's; if that throws, it
	 * returns 16384.
	 */
	public final int getCobolPriority () {
		try {
			return javaPriorityToCobolPriority (Thread.currentThread ().getPriority ());
			}
		catch (Throwable t) {}
		return 16384;
		}
	
	/**
	 * Also acts on the calling thread. Results outside Java's 1 to 10 range make setPriority
	 * throw, which is swallowed and leaves the priority unchanged.
	 */
	public final void setCobolPriority (int cobolPriority) {
		try {
			Thread.currentThread ().setPriority (cobolPriorityToJavaPriority (cobolPriority));
			}
		catch (Throwable t) {}
		}

	/*
	 * All set and get accesses of lockLevel are synchronized to lockLevelObject.
	 */
	public static int lockLevel = 0;
	private static final Object lockLevelObject = new Object ();
	/**
	 * Keeps a nesting counter: only the call that raises lockLevel from 0 to 1 acts, and a
	 * negative level is first reset to 0. With suspend true, Thread.suspend is called on every
	 * other thread in the caller's group. With false, lock is called on each thread, waiting up to
	 * lockLimit per thread, and non-ThreadQueue threads are skipped by the failed cast. The whole
	 * pass holds lockLevelObject, so concurrent calls queue behind it.
	 */
	public static void lockThreads (boolean suspend) {
		Thread threadRunning;  ThreadGroup threadGroup;  Thread[] threadList;
		int siz;
		synchronized (lockLevelObject) {
			if (lockLevel < 0) {
				lockLevel = 0;
				}
			lockLevel++;
			if (lockLevel == 1) {
				threadRunning = Thread.currentThread ();
				threadGroup = threadRunning.getThreadGroup ();
				siz = threadGroup.activeCount ();
				threadList = new Thread[siz];
				siz = threadGroup.enumerate (threadList);
				for (int i = 0; i < siz; i++) {
					try {
						if (threadList[i] != threadRunning) {
							if (suspend) {
								threadList[i].suspend ();
								}
							else {
								((com.welbenex.ecs.exec.ThreadQueue) threadList[i]).lock ();
								}
							}
						}
					catch (Throwable t) {}
					}
				}
			}
		}
	/**
	 * Acts only when the level returns to 0, and must get the same suspend flag as lockThreads,
	 * because resume does not clear a ThreadQueue lock and unlock does not resume a suspended
	 * thread. An extra call that would take the level below 0 is clamped and ignored.
	 */
	public static void unlockThreads (boolean suspend) {
		Thread threadRunning;  ThreadGroup threadGroup;  Thread[] threadList;
		int siz;
		synchronized (lockLevelObject) {
			lockLevel--;
			if (lockLevel < 0) {
				lockLevel = 0;
				return;
				}
			if (lockLevel == 0) {
				threadRunning = Thread.currentThread ();
				threadGroup = threadRunning.getThreadGroup ();
				siz = threadGroup.activeCount ();
				threadList = new Thread[siz];
				siz = threadGroup.enumerate (threadList);
				for (int i = 0; i < siz; i++) {
					try {
						if (threadList[i] != threadRunning) {
							if (suspend) {
								threadList[i].resume ();
								}
							else {
								((com.welbenex.ecs.exec.ThreadQueue) threadList[i]).unlock ();
								}
							}
						}
					catch (Throwable t) {}
					}
				}
			}
		}
	
	}
