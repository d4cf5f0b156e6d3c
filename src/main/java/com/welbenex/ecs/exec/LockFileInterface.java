package com.welbenex.ecs.exec;

// This interface is used to define how locking on files is accomplished in COBOL
// files.  There are several different ways to accomplish this including using JDK 1.4
// FileLock or using filesystem locking based on file renaming.
public interface LockFileInterface {

    /**
     * COBOL Concept (GNU COBOL) : SHARING-NO-OTHERS
     * Try to lock the file exclusively from all others for reading
     * and writing.  Any attempt from any other code with any other file channel to read or write
     * this file will generate a file lock exception.
     * 
     * @return Appropriate file name to use. The caller will have to fall back to the original file name if null is returned
     * 
     * @throws LockedFileException If a lock exception occurs
     */
    String sharingNoOthers(Object file, String name, int openMode) throws LockedFileException;

    /**
     * COBOL Concept (GNU COBOL) : SHARING-READ-ONLY
     * Lock the file agains updates by other code.  Any attempt from any other code with any 
     * other file channel to write to this file (but not read) will generate a file lock exception.
     * If this call is used on a file that is already locked, an exception should be thrown.
     * 
     * @return Appropriate file name to use. The caller will have to fall back to the original file name if null is returned
     * 
     * @throws LockedFileException If a lock exception occurs
     */
    String sharingReadOnly(Object file, String name, int openMode) throws LockedFileException;

    /**
     * COBOL Concept (GNU COBOL) : SHARING-ALL-OTHERS
     * Allow complete access to any other code with any other file Channel to this file.
     * 
     * @return Appropriate file name to use. The caller will have to fall back to the original file name if null is returned
     * 
     * @throws LockedFileException If a lock exception occurs
     */
    String sharingAllOthers(Object file, String name, int openMode) throws LockedFileException;

    /**
     * Release the lock held on the named file.
     * 
     * @return true if the lock was released
     */
    boolean releaseSharing(Object file, String name);

    /**
     * Tells lock file implementation that a process exit is occuring.  This allows the lock file
     * implementation to release any locks it is holding.  This function can be called multiple
     * times without causing issues.
     */
    void releaseSharing();

    /**
     * Returns if the concrete lock file implementation supports locking while the file is open,
     * and therefore no transformation of the file has to be made.
     * @return true if okay to keep locking while file is open
     */
    boolean isLockWhileOpen();

    /**
     * If the concrete lock file implementation supports locking while the file is open,
     * then nothing has to be transformed, so the openMode is returned unchanged.
     * 
     * @param openMode Original Java open mode
     * 
     * @return Transformed open mode
     */
    int transformOpenMode(int openMode);
}
