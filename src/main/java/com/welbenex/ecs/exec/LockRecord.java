package com.welbenex.ecs.exec;

/**
 * An application record lock. It is one of the
 * {@see com.welbenex.ecs.exec.jdk14.LockRecordChannel} or
 * <code>com.welbenex.ecs.exec.LockRecordNetwork</code> driver.
 * Other drivers may be added by configuration.<p>
 * An instance of this class can be opened specifying a name and
 * a lock type, and usually is associated to a file name passed to the open
 * method from a file object in a specific driver of the class
 * <code>com.welbenex.ecs.ioDriver.IODriver</code>
 */
public abstract class LockRecord implements FileConstants {
  private static final String LOCK_RECORD_CHANNEL = "com.welbenex.ecs.exec.jdk14.LockRecordChannel";
  private static final String LOCK_RECORD_NETWORK = "com.welbenex.ecs.exec.LockRecordNetwork";
  /**
   * Fallback drivers in the order they are tried: the network driver first, then the channel
   * driver. The first one that loads is used.
   */
  private static String[] lockRecordImplementations = {
    LOCK_RECORD_NETWORK,
    LOCK_RECORD_CHANNEL,
    };
  /**
   * The driver class is resolved on the first create() and reused afterwards. If no driver was
   * found, it stays null, so the lookup runs again on the next create().
   */
  private static Class<?> constructorClass = null;
  
  /**
   * Resolves the driver from the LOCK-RECORD global parameter, first as a short suffix and then as
   * a full class name, and then from the built-in list. Returns null when no class loads.
   */
  private static Class<?> findConstructorClass() {
    Class<?> result;
    String lockRecordExtension = RuntimeEnvironment.getGlobalParameter("LOCK-RECORD");
    try {
      if (lockRecordExtension != null) {
        // Aliases are matched ignoring case: JDK11 selects the network driver and JDK14 the
        // channel driver.
        if (lockRecordExtension.equalsIgnoreCase("JDK11")) {
          lockRecordExtension = LOCK_RECORD_NETWORK;
        }
        else if (lockRecordExtension.equalsIgnoreCase("JDK14")) {
          lockRecordExtension = LOCK_RECORD_CHANNEL;
        }
        // A class-file path is accepted too, e.g. "a/b/X.class" becomes "a.b.X". The 6 removed
        // below is the length of ".class".
        lockRecordExtension = lockRecordExtension.replace('/', '.');
        if (lockRecordExtension.endsWith(".class")) {
          lockRecordExtension = lockRecordExtension.substring(0, lockRecordExtension.length() - 6);
        }
      }
    }
    catch (Throwable t) {
      // Ignore
    }
    // A name without dots, e.g. "Network", is taken as a suffix and loads LockRecordNetwork from
    // this package.
    if (lockRecordExtension != null && lockRecordExtension.indexOf('.') < 0) {
      try {
        result = Class.forName("com.welbenex.ecs.exec.LockRecord" + lockRecordExtension);
        if (result != null) {
          return result;
        }
      }
      catch (Exception e) {
        // ignore
      }
    }
    // Also reached when the suffix form failed, so a dotless name is retried as a plain class
    // name.
    if (lockRecordExtension != null) {
      try {
        result = Class.forName(lockRecordExtension);
        if (result != null) {
          return result;
        }
      }
      catch (Throwable t) {
        // Ignore
      }
    }
    // Fallback when the parameter is absent or names no loadable class.
    if (lockRecordImplementations != null) {
      int length = lockRecordImplementations.length;
      for (int i = 0; i < length; ++i) {
        try {
          result = Class.forName(lockRecordImplementations[i]);
          if (result != null) {
            return result;
          }
        }
        catch (Throwable t) {
          // A driver whose class or dependencies cannot be loaded is skipped.
          continue;
        }
      }
    }
    return null;
  }
  
  /**
   * Creates a new instance of the class <code>LockRecord</code>
   */
  public static LockRecord create() {
    if (constructorClass == null) {
      constructorClass = findConstructorClass();
      // Printed only when the driver is first resolved, not on every create().
      if (RuntimeEnvironment.isGlobalParameter("LOCK_RECORD_VERBOSE")) {
        System.out.println("Lock Record " + "Driver in use: class=" + constructorClass);
      }
    }
    try {
      // Each call builds a new driver instance. Returns null when no driver class was found (the
      // resulting exception is caught) or when its no-argument constructor fails.
      return (LockRecord)constructorClass.newInstance();
    }
    catch (Throwable t) {
      return null;
    }
  }
  
  /**
   * Testa se lo stato di uscita di un lock record non ha errori
   * 
   * @param status lo stato da test
   * @return TRUE se non ci sono stati errori
   */
  public static boolean isStatusNoErrors(int status) {
	  // 0x18 is 8 | 0x10, so this is true when neither the unknown-error bit nor the too-many bit
	  // is set. The lock and change bits are ignored.
	  return ((status & 0x18) == 0);
  }

  /**
   * Testa se lo stato di uscita di un lock record e' LOCKED
   * 
   * @param status lo stato da testare
   * @return true se lo stato e' LOCKED
   */
  public static boolean isStatusLocked(int status) {
    return ((status & 1) != 0);
  }
  /**
   * Testa se lo stato di uscita di un lock record e' REJECTED
   * 
   * @param status lo stato da testare
   * @return true se lo stato e' REJECTED
   */
  public static boolean isStatusRejected(int status) {
    // Exactly the complement of isStatusLocked: any status with bit 1 clear counts as rejected,
    // including one with error bits set.
    return ((status & 1) == 0);
  }
  /**
   * Testa se lo stato di uscita di un lock record e' FILE CHANGED
   * 
   * @param status lo stato da testare
   * @return true se lo stato e' FILE CHANGED
   */
  public static boolean isStatusFileChanged(int status) {
    return ((status & 2) != 0);
  }
  /**
   * Testa se lo stato di uscita di un lock record e' RECORD CHANGED
   * 
   * @param status lo stato da testare
   * @return true se lo stato e' RECORD CHANGED
   */
  public static boolean isStatusRecordChanged(int status) {
    return ((status & 4) != 0);
  }
  
  /**
   * Testa se lo stato di uscita di un lock record e' ERRORE SCONOSCIUTO
   * 
   * @param status lo stato da testare
   * @return true se lo stato e' UNKNOWN ERROR
   */
	public static boolean isStatusErrorUnknown(int status) {
		return ((status & 8) != 0);
	}
  
	/**
   * Testa se lo stato di uscita di un lock record e' TOO MANY ERROR
   * 
   * @param status lo stato da testare
   * @return true se lo stato e' TOO MANY ERROR
   */
	public static boolean isStatusTooMany(int status) {
		return ((status & 0x10) != 0);
	}
  
  /**
   * Ottiene lo stato del lock.
   *
   * @return true se e' stato eseguito il LOCK.
   */
  public abstract boolean isStatusLocked();
  
  /**
   * Ottiene lo stato del lock.
   *
   * @return true se e' stato rifiutato il LOCK.
   */
  public abstract boolean isStatusRejected();
  
  /**
   * Ottiene lo stato del lock di errori.
   */
  public abstract boolean isStatusRejectedNoErrors();
  
  /**
   * Ottiene lo stato del lock di modifica del file.
   *
   * @return true se e' stato modificato il file.
   */
  public abstract boolean isStatusFileChanged();
  
  /**
   * Ottiene lo stato del lock di modifica del record.
   *
   * @return true se e' stato modificato il record.
   */
  public abstract boolean isStatusRecordChanged();
  
  /**
   * Ottiene lo stato del lock di errori di sconosciuti.
   *
   * @return true se e' stato succede un errore sconosciuto.
   */
  public abstract boolean isStatusErrorUnknown();
  
  /**
   * Ottiene lo stato del lock di errori fatali.
   *
   * @return true se e' stato succede un errore fatale.
   */
  public abstract boolean isStatusTooMany();
  
  /**
   * Opens a new instance of the class <code>LockRecord</code>
   * specifying the name and the lock type.
   * 
   * @param name the name of the file to open
   * @param type the type of opening
   */
  public abstract void open(String name, int type);
  public abstract void setFileObject(Object fd);
  
  /**
   * Creates and opens a new instance of the class <code>LockRecord</code>
   * specifying the name and the lock type.<p>
   * This is equivalent to the following code:<br>
   * <pre>
   * LockRecord lockRecord = LockRecord.create();
   * lockRecord.setFileObject(fileObject);
   * </pre>
   * @see #setFileObject(Object)
   * @param fileObject the OS file object
   */
  public static LockRecord create(Object fileObject) {
    LockRecord result = LockRecord.create();
    // create() may return null. In that case no file object is set and null is returned.
    if (result != null) {
      result.setFileObject(fileObject);
    }
    return result;
  }
  
  /**
   * Releases exclusive access to the specified file.
   */
  public abstract void unexclusive();
  
  /**
   * obtains exclusive access to the specified file.
   */
  public abstract boolean exclusive();
  
  /**
   * Acquires a lock on the record identified by the specified position.
   * @param position a byte address that identifies the record
   * @return true if lock is acquired
   */
  public boolean lock(long position){
    // The one-argument forms wait 1 millisecond, not 0, which the two-argument contract treats as
    // the maximum delay.
    return lock(position, 1);
  }
  /**
   * Acquires a lock on the record identified by the specified position.
   * @param position a byte address that identifies the record
   * @param waitingMilliseconds the waiting delay in milliseconds
   * (0 signals the max delay)
   * @return true if lock is acquired
   */
  public abstract boolean lock(long position, long waitingMilliseconds);
  
  /**
   * Unlocks the record identified by the specified position.
   * @param position a byte address that identifies the record
   */
  public void unlock(long position){
    // Waits 1 millisecond, as lock(long) does.
    unlock(position, 1);
  }
  /**
   * Unlocks the record identified by the specified position.
   * @param position a byte address that identifies the record
   * @param waitingMilliseconds the waiting delay in milliseconds
   * (0 signals the max delay)
   */
  public abstract void unlock(long position, long waitingMilliseconds);
  
  public abstract void unlockAll();
  
  public boolean writeLock(long position){
    // Waits 1 millisecond, as lock(long) does.
    return writeLock(position, 1);
  }
  
  /**
	 * Acquires a write lock on the record identified by the specified position.
	 * @param position a byte address that identifies the record
	 * @param waitingMilliseconds the waiting delay in milliseconds
	 * (0 signals the max delay)
	 * @return true if lock is acquired
	 */
  public abstract boolean writeLock(long position, long waitingMilliseconds);
  
  public void writeUnlock(long position){
    // Waits 1 millisecond, as lock(long) does.
    writeUnlock(position, 1);
  }
  /**
	 * Unlocks the record identified by the specified position.
	 * @param position a byte address that identifies the record
	 * @param waitingMilliseconds the waiting delay in milliseconds
	 * (0 signals the max delay)
	 */
  public abstract void writeUnlock(long position, long waitingMilliseconds);
  
  public boolean readLock(long position){
    // Waits 1 millisecond, as lock(long) does.
    return readLock(position, 1);
  }
  /**
	 * Acquires a read lock on the record identified by the specified position.
	 * @param position a byte address that identifies the record
	 * @param waitingMilliseconds the waiting delay in milliseconds
	 * (0 signals the max delay)
	 * @return true if lock is acquired
	 */
  public abstract boolean readLock(long position, long waitingMilliseconds);
  
  public void readUnlock(long position){
    // Waits 1 millisecond, as lock(long) does.
    readUnlock(position, 1);
  }
  /**
	 * Unlocks the record identified by the specified position.
	 * @param position a byte address that identifies the record
	 * @param waitingMilliseconds the waiting delay in milliseconds
	 * (0 signals the max delay)
	 */
  public abstract void readUnlock(long position, long waitingMilliseconds);
  
  public boolean blockingReadLock(long position){
    // Waits 1 millisecond, as lock(long) does.
    return blockingReadLock(position, 1);
  }
  /**
	 * Acquires a blocking read lock on the record identified by the specified 
	 * position.
	 * @param position a byte address that identifies the record
	 * @param waitingMilliseconds the waiting delay in milliseconds
	 * (0 signals the max delay)
	 * @return true if lock is acquired
	 */
  public abstract boolean blockingReadLock(long position, long waitingMilliseconds);
  
  public boolean blockingWriteLock(long position){
    // Waits 1 millisecond, as lock(long) does.
    return blockingWriteLock(position, 1);
  }
  /**
	 * Acquires a blockin write lock on the record identified by the specified 
	 * position.
	 * @param position a byte address that identifies the record
	 * @param waitingMilliseconds the waiting delay in milliseconds
	 * (0 signals the max delay)
	 * @return true if lock is acquired
	 */
  public abstract boolean blockingWriteLock(long position, long waitingMilliseconds);
  
  /**
	 * Closes this lock record.
	 * If a region was acquired, that region is released. If the lock object was opened
	 * with a Random Access File Object, the connection with the underlying file is released.
	 */
  public abstract void close();
}
