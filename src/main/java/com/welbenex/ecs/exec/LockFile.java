package com.welbenex.ecs.exec;

// Static wrapper for lock file interface that uses reflection to allow many different JDK
// compilation levels to be used.  This class also controls file transforms for
// sharing reads/writes to a file.
public class LockFile {

    // Use this file channel implementation if it is present in the classpath.
    private static final String LOCK_FILE_CHANNEL = "com.welbenex.ecs.exec" +
            ".jdk14.LockFileChannel";

    // Use the LockFileRename class if LockFileChannel is not present in the
    // classpath
    private static final String LOCK_FILE_RENAME = "com.welbenex.ecs.exec" +
                                                   ".LockFileRename";

    // Global LockFileInterface
    private static LockFileInterface lockFile;


    // Static initializer to initialize lock file class.
    static {
        // This runs once, when the class loads, and the chosen implementation is shared by every
        // caller.
        initializeLockFileInstance();
    }


    // This function will try several classes in order and bind to the first one
    // that successfully instantiates.
    private static void initializeLockFileInstance() {
        Class<?> c = null;
        String lockFileExtension = null;

        // First check if there is a preference for a particular LockFile class to
        // be used.  if so try it, if not, then try the classes listed above
        // in order.
        lockFileExtension = RuntimeEnvironment.getGlobalParameter("LOCK-FILE");
        // LOCK-FILE accepts the aliases JDK11 and JDK14, a class name, or a path form. Example:
        // "com/x/Foo.class" becomes "com.x.Foo".
        if (lockFileExtension != null) {
            if (lockFileExtension.equalsIgnoreCase("JDK11")) lockFileExtension =
                    LOCK_FILE_RENAME;
            else if (lockFileExtension.equalsIgnoreCase("JDK14"))
                lockFileExtension = LOCK_FILE_CHANNEL;
            lockFileExtension = lockFileExtension.replace('/', '.');
            if (lockFileExtension.endsWith(".class")) lockFileExtension =
                    lockFileExtension.substring(0, lockFileExtension.length() - 6);

        }
        // A value with no dot is treated as a suffix, so "Rename" tries LockFileRename in this
        // package.
        if (lockFile == null && lockFileExtension != null && lockFileExtension.indexOf('.')
                < 0) {
            try {
                c = Class.forName("com.welbenex.ecs.exec.LockFile" +
                        lockFileExtension);
                lockFile = (LockFileInterface) c.newInstance();
            } catch (Throwable t) {
                c = null;
            }
        }
        // Every load, instantiation or cast failure is swallowed, and the next candidate is tried.
        if (lockFile == null && lockFileExtension != null) {
            try {
                c = Class.forName(lockFileExtension);
                lockFile = (LockFileInterface) c.newInstance();
            } catch (Throwable t) {
                c = null;
            }
        }
        // By default LockFileChannel is tried before LockFileRename.
        if (lockFile == null) {
            try {
                c = Class.forName(LOCK_FILE_CHANNEL);
                lockFile = (LockFileInterface) c.newInstance();
            } catch (Throwable t) {
                c = null;
            }
        }
        if (lockFile == null) {
            try {
                c = Class.forName(LOCK_FILE_RENAME);
                lockFile = (LockFileInterface) c.newInstance();
            } catch (Throwable t) {
                c = null;
            }
        }

        // c is the class that loaded, or null if every candidate failed. In that case lockFile
        // stays null and every method below returns null, false or the openMode unchanged.
        if (RuntimeEnvironment.isGlobalParameter("LOCK_FILE_VERBOSE")) {
            System.out.println("LockFile in use: " + lockFile + ", class=" + c);
        }

    }


    /**
     * Implementation for sharingNoOthers
     */
    public static String sharingNoOthers(Object file, String name, int openMode) throws LockedFileException {

        // Silently ignore call if there is no lock file implementation.
        if (lockFile == null) return null;

        return lockFile.sharingNoOthers(file, name, openMode);
    }


    /**
     * Implementation for sharingReadOnly
     */
    public static String sharingReadOnly(Object file, String name, int openMode) throws LockedFileException {

        // Silently ignore call if there is no lock file implementation.
        if (lockFile == null) return null;

        return lockFile.sharingReadOnly(file, name, openMode);
    }


    /**
     * Implementation for sharingAllOthers
     */
    public static String sharingAllOthers(Object file, String name, int openMode) throws LockedFileException {

        // Silently ignore call if there is no lock file implementation.
        if (lockFile == null) return null;

        return lockFile.sharingAllOthers(file, name, openMode);
    }


    /**
     * Implementation for releaseSharing of a single file
     */
    public static boolean releaseSharing(Object file, String name) {

        // Silently ignore call if there is no lock file implementation.
        if (lockFile == null) return false;

        return lockFile.releaseSharing(file, name);
    }


    /**
     * Release all locks held by the lock file implementation
     */
    public static void releaseSharing() {

        // Silently ignore call if there is no lock file implementation.
        if (lockFile != null) lockFile.releaseSharing();
    }


    /**
     * Does the concrete lock file implementation support locking while the file is open?
     *
     * @return true if filesystem location lock works properly while the file is open?
     */
    public static boolean isLockWhileOpen() {

        // Silently ignore call if there is no lock file implementation.
        if (lockFile != null) return lockFile.isLockWhileOpen();

        return false;
    }


    /**
     * Let the concrete lock file implementation transform the open mode.
     * The openMode is returned unchanged if there is no lock file implementation.
     *
     * @param openMode Original Java open mode
     * @return Transformed open mode
     */
    public static int transformOpenMode(int openMode) {
        if (lockFile != null) return lockFile.transformOpenMode(openMode);
        return openMode;
    }
}
