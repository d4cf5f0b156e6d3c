package com.welbenex.ecs.exec;

import java.util.Vector;

/**
 * Reader/writer locks over address ranges, tracked per thread. A writer is first listed as pending
 * so that new readers queue behind it. A thread never blocks on its own locks.
 */
public class lockManager {

   public final static long WAIT = -1;
   public final static long NO_WAIT = 0;
   private final Vector<lock> readLocks = new Vector<>();
   private final Vector<lock> writeLocks = new Vector<>();
   private final Vector<lock> pendingWriteLocks = new Vector<>();


   //This method unlocks all locks held by the current thread
   public final void unlockThread() {
      unlockThread(Thread.currentThread());
   }


   // Removes the locks held by the given thread from the vector and wakes up their waiters.
   // Called with the manager held.
   private void unlockVector(Vector<lock> v, final Thread t) {
      // Walking backwards keeps the indexes still to visit valid after each removal.
      for (int j = v.size() - 1; j >= 0; j--) {
         lock r = v.elementAt(j);
         if (r.getThread() == t) {
            v.removeElementAt(j);
            // Waiters wait on the manager, so they are woken through it.
            notifyAll();
         }
      }
   }

   //This method unlocks all locks held for the specified thread
   public final synchronized void unlockThread(final Thread t) {

      unlockVector(readLocks,t);
      unlockVector(pendingWriteLocks,t);
      unlockVector(writeLocks,t);
   }

   // Checks to see if there is an overlap of address space between the current lock
   // and any existing locks owned by a different thread
   public final synchronized int overlap(final Vector<lock> v, final lock l) {
      // Returns the index of the first conflicting lock, or -1 if there is none. Locks of the same
      // thread, and a lock equal to l, never conflict.
      int n = v.size();
      lock r;
      for (int i = 0; i < n; i++) {
         r = v.elementAt(i);
         if (r.overlaps(l)) {
            if (!r.equals(l)) {
               if (r.getThread() != l.getThread()) {
                  return i;
               }
            }
         }
      }
      return -1;
   }

   // Read lock with no timeout
   public final synchronized int readLock(final long address, final int length) {
      return (readLock(address, length, WAIT));
   }

   // Read lock with optional timeout
   // timeout (in milliseconds)
   public final synchronized int readLock(final long address, final int length, long timeout) {

      // A negative timeout means wait forever; setting it to 1 keeps the "timeout <= 0" checks
      // from firing. NO_WAIT (0) returns -1 at the first conflict.
      final boolean no_timeout = (timeout < 0);
      if (no_timeout) {
         timeout = 1;
      }

      final lock newLock = new lock(Thread.currentThread(), address, length);
      int i;
      do {
         // Readers yield to pending writers first, so a waiting writer is not starved by a stream
         // of new readers.
         i = overlap(pendingWriteLocks, newLock);
         if (i >= 0) {
            if (timeout <= 0) {
               return (-1);
            }
            try {
               // Waiting on the manager releases it, so other threads can unlock meanwhile.
               if (no_timeout) {
                  wait();
               } else {
                  final long timer = System.currentTimeMillis();
                  wait(timeout);
                  // Elapsed time is subtracted from the budget: 500 ms minus a 320 ms wait
                  // leaves 180 ms. At zero or below, the next conflict returns -1.
                  timeout -= (System.currentTimeMillis() - timer);
               }
            } catch (final Exception e) {
               // An interrupted waiter gives up as on a timeout; the lock it waited for stays.
               timeout = 0;
               Thread.currentThread().interrupt();
            }
         }
      } while (i >= 0);

      do {
         i = overlap(writeLocks, newLock);
         if (i >= 0) {
            if (timeout <= 0) {
               return (-1);
            }
            try {
               // Waiting on the manager releases it, so other threads can unlock meanwhile.
               if (no_timeout) {
                  wait();
               } else {
                  final long timer = System.currentTimeMillis();
                  wait(timeout);
                  timeout -= (System.currentTimeMillis() - timer);
               }
            } catch (final Exception e) {
               // An interrupted waiter gives up as on a timeout; the lock it waited for stays.
               timeout = 0;
               Thread.currentThread().interrupt();
            }
         }
      } while (i >= 0);

      readLocks.addElement(newLock);
      // Handles are never negative, so -1 always means the lock was not granted.
      return (newLock.getHandle());
   }

   // Unlock based on address,length
   public final synchronized void readUnlock(final long address, final int length) {

      // Only a lock with this exact address, length and calling thread is released.
      final lock newLock = new lock(Thread.currentThread(), address, length);
      int i = -1;

      for (int j = 0; j < readLocks.size(); j++) {
         if (readLocks.elementAt(j).equals(newLock)) {
            i = j;
            break;
         }
      }

      if (i >= 0) {
         readLocks.removeElementAt(i);
         notifyAll();
      }
   }

   // Unlock based on handle value
   public final synchronized void readUnlock(final int handle) {
      // -1, the failure value of the lock calls, releases every lock held by the calling thread.
      if (handle == -1) {
         unlockThread();
         return;
      }
      int i = -1;
      int sz = readLocks.size();

      for (int j = 0; j < sz; j++) {
         if (readLocks.elementAt(j).getHandle() == handle) {
            i = j;
            break;
         }
      }

      if (i >= 0) {
         readLocks.removeElementAt(i);
      } else {
         return;
      }

      notifyAll();
   }


   // Write lock with no timeout
   public final synchronized int writeLock(final long address, final int length) {
      return (writeLock(address, length, WAIT));
   }

   // Write timed wait
   public final synchronized int writeLock(final long address, final int length, long timeout) {

      // Timeout rules match readLock: negative waits forever and 0 fails at the first conflict.
      final boolean no_timeout = (timeout < 0);
      if (no_timeout) {
         timeout = 1;
      }
      int i;
      final lock newLock = new lock(Thread.currentThread(), address, length);


      // Registered before waiting so readers arriving meanwhile queue behind it. overlap skips
      // this entry because it equals newLock.
      pendingWriteLocks.addElement(newLock);

      do {
         i = overlap(pendingWriteLocks, newLock);
         if (i >= 0) {
            if (timeout <= 0) {
               // A timed-out writer must leave the pending list, or it would keep blocking
               // readers; those already queued behind it are woken.
               pendingWriteLocks.removeElement(newLock);
               notifyAll();
               return (-1);
            }
            try {
               // Waiting on the manager releases it, so other threads can unlock meanwhile.
               if (no_timeout) {
                  wait();
               } else {
                  final long timer = System.currentTimeMillis();
                  wait(timeout);
                  timeout -= (System.currentTimeMillis() - timer);
               }
            } catch (final Exception e) {
               // An interrupted waiter gives up as on a timeout; the lock it waited for stays.
               timeout = 0;
               Thread.currentThread().interrupt();
            }
         }
      } while (i >= 0);

      do {
         i = overlap(writeLocks, newLock);
         if (i >= 0) {
            if (timeout <= 0) {
               pendingWriteLocks.removeElement(newLock);
               notifyAll();
               return (-1);
            }
            try {
               // Waiting on the manager releases it, so other threads can unlock meanwhile.
               if (no_timeout) {
                  wait();
               } else {
                  final long timer = System.currentTimeMillis();
                  wait(timeout);
                  timeout -= (System.currentTimeMillis() - timer);
               }
            } catch (final Exception e) {
               // An interrupted waiter gives up as on a timeout; the lock it waited for stays.
               timeout = 0;
               Thread.currentThread().interrupt();
            }
         }
      } while (i >= 0);

      // Removed from pending before waiting on readers, so a timeout from here on needs no
      // cleanup; readers queued behind the pending entry are woken.
      pendingWriteLocks.removeElement(newLock);
      notifyAll();

      do {
         i = overlap(readLocks, newLock);
         if (i >= 0) {
            if (timeout <= 0) {
               return (-1);
            }
            try {
               // Waiting on the manager releases it, so other threads can unlock meanwhile.
               if (no_timeout) {
                  wait();
               } else {
                  final long timer = System.currentTimeMillis();
                  wait(timeout);
                  timeout -= (System.currentTimeMillis() - timer);
               }
            } catch (final Exception e) {
               // An interrupted waiter gives up as on a timeout; the lock it waited for stays.
               timeout = 0;
               Thread.currentThread().interrupt();
            }
         }
      } while (i >= 0);

      writeLocks.addElement(newLock);
      return (newLock.getHandle());
   }


   // Unlocks based on address, length
   public final synchronized void writeUnlock(final long address, final int length) {

      final lock newLock = new lock(Thread.currentThread(), address, length);
      int i = -1;

      for (int j = 0; j < writeLocks.size(); j++) {
         if (writeLocks.elementAt(j).equals(newLock)) {
            i = j;
            break;
         }
      }

      if (i >= 0) {
         writeLocks.removeElementAt(i);
         notifyAll();
      }
   }


   // Unlock based on handle
   public final synchronized void writeUnlock(final int handle) {

      // Unlike readUnlock, a handle of -1 matches nothing here and releases nothing.
      int i = -1;
      int sz = writeLocks.size();

      for (int j = 0; j < sz; j++) {
         if (writeLocks.elementAt(j).getHandle() == handle) {
            i = j;
            break;
         }
      }

      if (i >= 0) {
         writeLocks.removeElementAt(i);
      } else {
         return;
      }

      notifyAll();
   }
}
