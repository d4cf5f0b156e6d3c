package com.welbenex.ecs.exec;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

// This class protects files by renaming them out of the way and then renaming them back 
// as they are unprotected.
public class LockFileRename implements LockFileInterface {

    /**
     * A file is locked by renaming it with one of these prefixes in the same directory.
     * sharingNoOthers uses NO. sharingReadOnly uses ROI for mode 1 and ROO otherwise.
     * sharingAllOthers uses AOI for mode 1 and AOO otherwise.
     */
    private static final String NO = "no_";

    private static final String AOI = "aoi_";

    private static final String AOO = "aoo_";

    private static final String ROI = "roi_";

    private static final String ROO = "roo_";

    // Places to store the names when we release the locks
    private Hashtable<String, String> names = new Hashtable<String, String>();


    /**
     * Example: "/data/acct.dat" with "no_" gives "/data/no_acct.dat", and a bare "acct.dat" gives
     * "no_acct.dat".
     */
    private final String prefixFilename(String basename, String prefix) {
        try {
            File f = new File(basename);
            String name = f.getName();
            String parent = f.getParent();

            if (name == null) name = "";
            name = prefix + name;

            if (parent != null) name = parent + File.separator + name;

            return name;
        } catch (Exception e) {
            return prefix + basename;
        }
    }


    /**
     * True if the file is present under its plain name or under any lock prefix, whether free or
     * held in any mode.
     */
    private boolean exists(String basename) {
        if (new File(basename).exists()) return true;

        if (new File(prefixFilename(basename, NO)).exists()) return true;

        if (new File(prefixFilename(basename, AOI)).exists()) return true;

        if (new File(prefixFilename(basename, AOO)).exists()) return true;

        if (new File(prefixFilename(basename, ROI)).exists()) return true;

        if (new File(prefixFilename(basename, ROO)).exists()) return true;

        return false;
    }


    /**
     * Creates the file, or truncates it to zero length, so the caller can then lock it by rename.
     */
    private boolean createOutputBase(String name) {
        try {
            FileOutputStream fout = new FileOutputStream(name);
            fout.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Only renaming the plain file grants this exclusive lock. Any prefixed copy means another
     * holder, so the request fails.
     */
    @Override
    public String sharingNoOthers(Object fileObject, String name, int openMode) throws LockedFileException {
        // First get the lock object
        synchronized (names) {
            // The names lock serializes requests within this JVM. It is reentrant, so the
            // recursive retry below does not deadlock.
            File f = new File(name);

            // If the file exists try to rename it.
            if (f.exists()) {
                String filename = prefixFilename(name, NO);
                if (f.renameTo(new File(filename))) {
                    names.put(name, filename);
                    return filename;
                } else throw new LockedFileException();
            } else if ((openMode & 7) == 2 || (openMode & 7) == 6) {
                // Modes 2 and 6 in the low three bits create a missing file empty and retry. The
                // retry finds the file and renames it, so the recursion normally goes one level
                // deep.
                if (exists(name)) throw new LockedFileException();
                else if (createOutputBase(name))
                    return sharingNoOthers(fileObject, name, openMode);
                else return null;
            } else {
                if (exists(name)) throw new LockedFileException();
                else return null;
            }
        }
    }


    /**
     * A read-only request can join an existing all-others input lock, and a read request can also
     * join an existing read-only input lock. Otherwise any prefixed copy fails the request.
     */
    @Override
    public String sharingReadOnly(Object fileObject, String name, int openMode) throws LockedFileException {

        synchronized (names) {
            File f = new File(name);

            // If the file exists try to rename it for multiple input or
            // for multiple output.
            if (f.exists()) {
                String filename;
                if ((openMode & 7) == 1) filename = prefixFilename(name, ROI);
                else filename = prefixFilename(name, ROO);
                // A failed rename is not an error here; the checks below decide whether an
                // existing lock can be shared.
                if (f.renameTo(new File(filename))) {
                    names.put(name, filename);
                    return filename;
                }
            }

            if ((openMode & 7) == 2 || (openMode & 7) == 6) {
                if (exists(name)) throw new LockedFileException();
                else if (createOutputBase(name))
                    return sharingReadOnly(fileObject, name, openMode);
            }

            // See if the file is already renamed For All Others Input
            String filename;
            if (new File(filename = prefixFilename(name, AOI)).exists()) {
                // A joined file is recorded like an owned one, so releaseSharing later renames it
                // back to the plain name.
                names.put(name, filename);
                return filename;
            }

            // If this is not a request for read, then if the file or the
            // secondary file exists throw an exception
            if ((openMode & 7) != 1) {
                if (exists(name)) throw new LockedFileException();
                else return null;
            }

            if (new File(filename = prefixFilename(name, ROI)).exists()) {
                names.put(name, filename);
                return filename;
            }

            if (exists(name)) throw new LockedFileException();
            else return null;
        }
    }


    /**
     * A request in any mode joins an existing AOI or AOO copy, and read requests also join ROI or
     * ROO copies.
     */
    @Override
    public String sharingAllOthers(Object fileObject, String name, int openMode) throws LockedFileException {

        synchronized (names) {
            File f = new File(name);

            // If the file exists try to rename it for multiple input or
            // for multiple output.
            if (f.exists()) {
                String filename;
                if ((openMode & 7) == 1) filename = prefixFilename(name, AOI);
                else filename = prefixFilename(name, AOO);
                if (f.renameTo(new File(filename))) {
                    names.put(name, filename);
                    return filename;
                }
            }

            if ((openMode & 7) == 2 || (openMode & 7) == 6) {
                if (exists(name)) throw new LockedFileException();
                else if (createOutputBase(name))
                    return sharingAllOthers(fileObject, name, openMode);
            }

            // See if the file is already renamed For All Others Input or For
            // All Others request for output
            String filename;
            if (new File(filename = prefixFilename(name, AOI)).exists()) {
                names.put(name, filename);
                return filename;
            }

            if (new File(filename = prefixFilename(name, AOO)).exists()) {
                names.put(name, filename);
                return filename;
            }

            // If this is not a request for read, then if the file or the
            // secondary file exists throw an exception
            if ((openMode & 7) != 1) {
                if (exists(name)) throw new LockedFileException();
                else return null;
            }

            if (new File(filename = prefixFilename(name, ROI)).exists()) {
                names.put(name, filename);
                return filename;
            }

            if (new File(filename = prefixFilename(name, ROO)).exists()) {
                names.put(name, filename);
                return filename;
            }

            if (exists(name)) throw new LockedFileException();
            else return null;
        }
    }


    @Override
    public boolean releaseSharing(Object fileObject, String name) {
        synchronized (names) {
            try {
                Object storage = names.get(name);
                if (storage == null) return false;
                else if (!(storage instanceof String)) return false;
                File source = new File((String) storage);
                File dest = new File(name);
                // If the rename back fails, the entry is kept so that releaseSharing() can retry
                // it.
                if (!source.renameTo(dest)) return false;
                names.remove(name);
                return true;
            } catch (Exception releaseException) {
                /* ignore */
                return false;
            }
        }
    }


    @Override
    public void releaseSharing() {
        synchronized (names) {
            // Hashtable enumerations from keys() are not fail-fast, so the removals made by
            // releaseSharing inside this loop do not throw.
            Enumeration<String> e = names.keys();
            while (e.hasMoreElements()) {
                try {
                    String orig = e.nextElement();
                    releaseSharing(null, orig);
                } catch (Exception e1) {
                /* ignore */
                }
            }
        }
    }


    /**
     * Does the concrete lock file implementation support locking while the file is open?
     *
     * @return true if filesystem location lock works properly while the file is open?
     */
    @Override
    public boolean isLockWhileOpen() {
        return false;
    }


    /**
     * The open mode is returned unchanged.
     *
     * @param openMode Original Java open mode
     * @return The same open mode
     */
    @Override
    public int transformOpenMode(int openMode) {
        return openMode;
    }
}
