/*
 * Keeps a process-wide, name-keyed map of DCB table rows so lookups can skip the database, and
 * publishes it over JMX. Lookups, puts and removes first check an opt-in system property; when it
 * is on, the first lookup loads the whole table in one query under a lock, and later calls work on
 * the map by upper-cased dataset name. Hit and miss counters and load timing feed CacheStats and
 * the JMX text views. The JMX bean is registered when the class initializes and can clear the map
 * so the next lookup reloads it.
 */
package com.welbenex.ecs.isamsql;

import com.welbenex.ecs.exec.LogSetup;

import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MXBean;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

/**
 * In-memory cache for DCB entries.
 * Disabled by default.
 * 
 * Usage:
 * - Enable: -Ddcbdb.cache.enabled=true
 * - All entries are loaded in one batch on first access
 * - The cache is static and shared by all connections
 */
public class DCBCache {
    
    /**
     * Keys are dataset names in upper case, so lookups ignore case; two rows whose names differ
     * only in case share one key and the one loaded later wins.
     */
    private static final ConcurrentHashMap<String, DCBCacheEntry> cache = new ConcurrentHashMap<>(60000);
    /**
     * Set only after a load query completes without SQLException; a failed load or a null
     * connection leaves it false, so the next lookup tries again.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Guards loading and the static refresh so concurrent first lookups run one query between
     * them.
     */
    private static final Object initLock = new Object();
    
    // Statistics
    private static final AtomicLong cacheHits = new AtomicLong(0);
    private static final AtomicLong cacheMisses = new AtomicLong(0);
    private static final AtomicLong loadTimeMs = new AtomicLong(0);
    /**
     * Wall-clock milliseconds of the last completed load; 0 means no load yet and is shown as
     * Never, and resetStatistics leaves it unchanged.
     */
    private static volatile long lastLoadTime = 0;
    
    // Configuration (read lazily from system properties on first use)
    private static Boolean noUpdateMode = null;
    /**
     * Both flags are read from system properties once, on first use; later property changes have
     * no effect.
     */
    private static Boolean cacheEnabled = null;
    
    // Logging
    private static final boolean LOG_CACHE = System.getProperty("logdcb") != null;
    
    // JMX MBean support
    private static final String MBEAN_NAME = "com.welbenex.ecs.isamsql:type=DCBCache";
    /**
     * Filled by registerMBean during class initialization and used by unregisterMBean; stays null
     * if the name cannot be built.
     */
    private static ObjectName mbeanObjectName;
    private static DCBCacheMBean mbeanInstance;
    static {
        // Static initializers run in text order, so this block must stay below LOG_CACHE, which
        // registerMBean reads; placed earlier, LOG_CACHE would still be false here.
        registerMBean();
    }

    
    /**
     * Entry retrieval. Returns null if the cache is disabled (default).
     * When enabled, uses the static cache shared across all connections.
     */
    public static DCBCacheEntry getCachedEntry(String dsname, Connection connection) {
        // If cache is disabled (default), return null immediately
        if (!isCacheEnabled()) {
            // A disabled cache gives null without touching the database or the counters, so null
            // means either disabled or not found.
            return null;
        }
        
        if (dsname == null) {
            return null;
        }
        
        // Lazy initialization - load all entries on first access
        ensureCacheLoaded(connection);
        
        // Get from cache
        DCBCacheEntry entry = cache.get(dsname.toUpperCase());
        
        if (entry != null) {
            // Counted only when the cache is enabled and the name is non-null; the early returns
            // above skip the counters.
            cacheHits.incrementAndGet();
            if (LOG_CACHE) {
                System.out.println("DCBCache: HIT for " + dsname);
            }
        } else {
            cacheMisses.incrementAndGet();
            if (LOG_CACHE) {
                System.out.println("DCBCache: MISS for " + dsname);
            }
        }
        
        return entry;
    }
    
    /**
     * Check if dataset exists in cache. Only meaningful when cache is enabled.
     */
    public static boolean exists(String dsname, Connection connection) {
        if (!isCacheEnabled()) {
            return false; // When disabled, always return false
        }
        // Goes through getCachedEntry, so each call may trigger the initial load and adds to the
        // hit or miss count.
        return getCachedEntry(dsname, connection) != null;
    }
    
    /**
     * Add entry to static cache. Only meaningful when cache is enabled.
     */
    public static void putCacheEntry(String dsname, DCBCacheEntry entry) {
        if (!isCacheEnabled()) {
            return; // When disabled, do nothing
        }
        
        if (dsname != null && entry != null) {
            // Does not trigger the initial load; an entry put before it is replaced by the
            // database row of the same name when the load runs.
            cache.put(dsname.toUpperCase(), entry);
            if (LOG_CACHE) {
                System.out.println("DCBCache: PUT " + dsname);
            }
        }
    }
    
    /**
     * Remove entry from static cache. Only meaningful when cache is enabled.
     */
    public static void removeCacheEntry(String dsname) {
        if (!isCacheEnabled()) {
            return; // When disabled, do nothing
        }
        
        if (dsname != null) {
            // A removal made before the initial load is undone when the load later brings the row
            // back.
            cache.remove(dsname.toUpperCase());
            if (LOG_CACHE) {
                System.out.println("DCBCache: REMOVE " + dsname);
            }
        }
    }
    
    /**
     * Check if cache is enabled via -Ddcbdb.cache.enabled=true (opt-in)
     */
    public static boolean isCacheEnabled() {
        if (cacheEnabled == null) {
            String prop = System.getProperty("dcbdb.cache.enabled");
            // Any value other than true, in any case, including an absent property, leaves the
            // cache disabled; the message prints when enabled even without logdcb.
            cacheEnabled = "true".equalsIgnoreCase(prop);
            if (LOG_CACHE || cacheEnabled) {
                System.out.println("DCBCache: Cache " + (cacheEnabled ? "ENABLED" : "DISABLED") + 
                                 " (dcbdb.cache.enabled=" + prop + ")");
            }
        }
        return cacheEnabled;
    }
    
    /**
     * Check if no-update mode is enabled via -Ddcbdb.noupdate=true
     */
    public static boolean isNoUpdateMode() {
        if (noUpdateMode == null) {
            String prop = System.getProperty("dcbdb.noupdate");
            // Same parsing as the cache flag: only true, case-insensitively, turns the mode on.
            noUpdateMode = "true".equalsIgnoreCase(prop);
            if (noUpdateMode && LOG_CACHE) {
                System.out.println("DCBCache: No-update mode enabled - database writes disabled");
            }
        }
        return noUpdateMode;
    }
    
    /**
     * Refresh cache - reload all entries from database
     */
    public static void refreshCache(Connection connection) {
        synchronized (initLock) {
            // Lookups that see the cleared flag block on the lock until this reload finishes
            // instead of starting a second load; unlike the JMX refresh, statistics are kept.
            cache.clear();
            initialized.set(false);
            ensureCacheLoaded(connection);
        }
    }
    
    /**
     * Get cache statistics
     */
    public static CacheStats getStats() {
        return new CacheStats(
            cache.size(),
            cacheHits.get(),
            cacheMisses.get(),
            loadTimeMs.get(),
            lastLoadTime
        );
    }
    
    /**
     * Loads all entries once, unless the cache is already initialized.
     */
    private static void ensureCacheLoaded(Connection connection) {
        // Double-checked: the unlocked read avoids locking after a successful load, and the second
        // read under the lock stops a thread that waited from loading again.
        if (!initialized.get()) {
            synchronized (initLock) {
                if (!initialized.get()) {
                    loadAllEntries(connection);
                }
            }
        }
    }
    
    /**
     * Loads every row of the DCB table into the cache.
     */
    private static void loadAllEntries(Connection connection) {
        
        if (connection == null) {
            // Returns before setting initialized, so with no connection every lookup retries here
            // and misses.
            System.err.println("DCBCache: Cannot initialize - no database connection");
            return;
        }
        
        long startTime = System.currentTimeMillis();
        int loadedCount = 0;
        PreparedStatement ps = null;
        
        try {
            // Table name is "DCBDB" plus the configured table name extension
            String sql = "SELECT DSNAME, LRECL, DSORG, ORIENTATION, PROTOTYPE, " +
                        "RECFM, RECMIN, RECAVG, CHARSET, BLKSIZE, " +
                        "GDG_LIMIT, KEYLEN, KEYOFF, ALTKEYOFFS, ALTKEYLENS, " +
                        "ALTKEYDUPS, ALTKEYGROUPS, LABEL, EXPDT, REUSE, " +
                        "RELATE, ASSOCIATES, PATH, UPDATE_USER, UPDATE_TS " +
                        "FROM \"DCBDB" + DCBFactory.getDcbTableNameExt() + "\"";
            
            ps = connection.prepareStatement(sql);
            // A false result means no rows were read, yet the load still counts as done and
            // initialized is set.
            boolean hasResultSet = ps.execute();
            if (hasResultSet) {
                ResultSet rs = ps.getResultSet();
                
                while (rs.next()) {
                    try {
                        // A row that fails to read is reported and skipped so one bad row does not
                        // stop the rest; rows without a name are dropped and not counted.
                        DCBCacheEntry entry = new DCBCacheEntry(rs);
                        if (entry.dsname != null) {
                            cache.put(entry.dsname.toUpperCase(), entry);
                            loadedCount++;
                        }
                    } catch (SQLException e) {
                        System.err.println("DCBCache: Error loading entry: " + e.getMessage());
                    }
                }
            }
            
            long duration = System.currentTimeMillis() - startTime;
            loadTimeMs.set(duration);
            lastLoadTime = System.currentTimeMillis();
            // Set only after the loop, so an SQLException from the query or from rs.next reaches
            // the catch with the flag still false; entries put before the failure stay in the map
            // and the next load adds to them.
            initialized.set(true);
            
            if (LOG_CACHE || loadedCount > 0) {
                System.out.println("DCBCache: Loaded " + loadedCount + 
                                     " entries in " + duration + "ms");
            }
            
        } catch (SQLException e) {
            LogSetup.LOGGER.log(Level.WARNING, "DCBCache: Failed to load cache", e);
        } finally {
            if (ps != null) {
                try {
                    // Closing the statement also closes its result set under JDBC rules, so rs
                    // needs no close of its own.
                    ps.close();
                } catch (SQLException e) {
                    System.err.println("DCBCache: Error closing PreparedStatement: " + e.getMessage());
                }
            }
        }
    }
    
    /**
     * Statistics holder class
     */
    public static class CacheStats {
        /**
         * Values come from separate counter reads in getStats, so together they are not one atomic
         * snapshot.
         */
        public final int entryCount;
        public final long hits;
        public final long misses;
        public final long loadTimeMs;
        public final long lastLoadTime;
        
        CacheStats(int entryCount, long hits, long misses, long loadTimeMs, long lastLoadTime) {
            this.entryCount = entryCount;
            this.hits = hits;
            this.misses = misses;
            this.loadTimeMs = loadTimeMs;
            this.lastLoadTime = lastLoadTime;
        }
        
        public double getHitRate() {
            // For example 3 hits and 1 miss give 0.75, which toString prints as 75.00%; with no
            // lookups it returns 0.0 rather than dividing by zero.
            long total = hits + misses;
            return total > 0 ? (double) hits / total : 0.0;
        }
        
        @Override
        public String toString() {
            return String.format("DCBCache Stats: %d entries, %d hits, %d misses, %.2f%% hit rate, load time: %dms",
                entryCount, hits, misses, getHitRate() * 100, loadTimeMs);
        }
    }
    
    // ====================================================================================
    // JMX MBean Support
    // ====================================================================================
    
    /**
     * JMX MBean interface for DCB Cache management
     */
    @MXBean
    public interface DCBCacheMXBean {
        // Cache Management Operations
        void refreshCache();
        void clearCache();
        
        // Cache Information
        String getCacheStatistics();
        boolean isCacheEnabled();
        boolean isNoUpdateMode();
        void resetStatistics();
        
        // Debugging and Monitoring
        String[] getCachedDatasetNames();
        String getDatasetMetadata(String datasetName);
        String getCacheContents();
        int getCacheSize();
        
        // Performance Metrics
        long getCacheHits();
        long getCacheMisses();
        double getHitRate();
        long getLoadTimeMs();
        boolean isInitialized();
    }
    
    /**
     * JMX MBean implementation
     */
    public static class DCBCacheMBean implements DCBCacheMXBean {
        
        /**
         * Only clears: with no connection available here, the reload happens on the next
         * getCachedEntry call, and hit, miss and load-time figures restart at zero, the same
         * effect as clearCache.
         */
        @Override
        public void refreshCache() {
            DCBCache.cache.clear();
            DCBCache.initialized.set(false);
            resetStatistics();
            if (LOG_CACHE) {
                System.out.println("DCBCache: Cache refresh requested via JMX - will reload on next access");
            }
        }
        
        @Override
        public void clearCache() {
            DCBCache.cache.clear();
            DCBCache.initialized.set(false);
            resetStatistics();
            if (LOG_CACHE) {
                System.out.println("DCBCache: Cache cleared via JMX");
            }
        }
        
        @Override
        public String getCacheStatistics() {
            return DCBCache.getCacheStatistics();
        }
        
        @Override
        public boolean isCacheEnabled() {
            return DCBCache.isCacheEnabled();
        }
        
        @Override
        public boolean isNoUpdateMode() {
            return DCBCache.isNoUpdateMode();
        }
        
        @Override
        public void resetStatistics() {
            DCBCache.resetStatistics();
        }
        
        @Override
        public String[] getCachedDatasetNames() {
            return DCBCache.getCachedDatasetNames();
        }
        
        @Override
        public String getDatasetMetadata(String datasetName) {
            return DCBCache.getDatasetMetadata(datasetName);
        }
        
        @Override
        public String getCacheContents() {
            return DCBCache.getCacheContents();
        }
        
        @Override
        public int getCacheSize() {
            // Reads the map directly and does not trigger a load, so it reports 0 until a lookup
            // has loaded the table.
            return DCBCache.cache.size();
        }
        
        @Override
        public long getCacheHits() {
            return DCBCache.cacheHits.get();
        }
        
        @Override
        public long getCacheMisses() {
            return DCBCache.cacheMisses.get();
        }
        
        @Override
        public double getHitRate() {
            // Builds a full CacheStats only to reuse its zero-safe division.
            return DCBCache.getStats().getHitRate();
        }
        
        @Override
        public long getLoadTimeMs() {
            return DCBCache.loadTimeMs.get();
        }
        
        @Override
        public boolean isInitialized() {
            return DCBCache.initialized.get();
        }
    }
    
    /**
     * Register the MBean with the platform MBean server
     */
    private static void registerMBean() {
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            mbeanObjectName = new ObjectName(MBEAN_NAME);
            mbeanInstance = new DCBCacheMBean();
            
            // Check if already registered
            if (mbs.isRegistered(mbeanObjectName)) {
                // Try to unregister the existing one first
                try {
                    // A bean left under the same name is removed first so the registration below
                    // does not fail; any error from that removal is ignored.
                    mbs.unregisterMBean(mbeanObjectName);
                    if (LOG_CACHE) {
                        System.out.println("DCBCache: Unregistered existing MBean");
                    }
                } catch (Exception e) {
                    // Ignore cleanup errors
                }
            }
            
            mbs.registerMBean(mbeanInstance, mbeanObjectName);
            System.out.println("DCBCache: Successfully registered MBean with name: " + MBEAN_NAME);
        } catch (MalformedObjectNameException | InstanceAlreadyExistsException | 
                 MBeanRegistrationException | NotCompliantMBeanException e) {
            // These checked JMX failures are logged rather than thrown, so class initialization
            // goes on without the bean.
            LogSetup.LOGGER.log(Level.WARNING, "DCBCache: Failed to register MBean", e);
        }
    }
    
    /**
     * Unregister the MBean from the platform MBean server
     */
    public static void unregisterMBean() {
        // Does nothing if registration never built the name; any failure is printed, not thrown.
        if (mbeanObjectName != null) {
            try {
                MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
                if (mbs.isRegistered(mbeanObjectName)) {
                    mbs.unregisterMBean(mbeanObjectName);
                    System.out.println("DCBCache: Successfully unregistered MBean");
                }
            } catch (Exception e) {
                System.err.println("DCBCache: Failed to unregister MBean: " + e.getMessage());
            }
        }
    }
    
    // ====================================================================================
    // JMX Helper Methods
    // ====================================================================================
    
    /**
     * Get the contents of the DCB cache as a formatted string for JMX display
     */
    public static String getCacheContents() {
        // Unlike lookups, it neither checks the enabled flag nor loads, so it shows the map as it
        // stands.
        if (cache.isEmpty()) {
            return "DCB cache is empty";
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("DCB Cache Contents (%d entries):\n", cache.size()));
        
        int count = 0;
        for (String dsname : cache.keySet()) {
            DCBCacheEntry entry = cache.get(dsname);
            // The map may change during iteration, so an entry can vanish between reading its key
            // and fetching it.
            if (entry == null) continue; // Defensive null check
            
            sb.append(String.format("  %s: dsorg=%s, lrecl=%s, orientation=%s\n", 
                dsname,
                entry.dsorg != null ? entry.dsorg : "null",
                entry.lrecl != null ? entry.lrecl : "null", 
                entry.orientation != null ? entry.orientation : "null"));
                
            // Caps output at 20 lines in map iteration order, which is unspecified; with 25
            // entries it prints 20 and then a line saying 5 more entries.
            if (++count >= 20) { // Limit output for JMX display
                if (cache.size() > 20) {
                    sb.append("  ... (" + (cache.size() - 20) + " more entries)\n");
                }
                break;
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Get a list of cached dataset names for JMX display
     */
    public static String[] getCachedDatasetNames() {
        // Returns up to 100 keys, in upper case as stored, in no set order.
        return cache.keySet().stream()
            .limit(100) // At most 100 names
            .toArray(String[]::new);
    }
    
    /**
     * Get metadata for a specific dataset
     */
    public static String getDatasetMetadata(String dsname) {
        if (dsname == null) {
            return "Dataset name is null";
        }
        
        // Case-insensitive like lookups, but reads the map directly, so it neither loads the table
        // nor counts a hit or miss.
        DCBCacheEntry entry = cache.get(dsname.toUpperCase());
        if (entry == null) {
            return "Dataset not found in cache: " + dsname;
        }
        
        return String.format(
            "Dataset: %s\n" +
            "  LRECL: %s\n" +
            "  DSORG: %s\n" +
            "  Orientation: %s\n" +
            "  Record Format: %s\n" +
            "  Charset: %s\n" +
            "  Key Length: %s\n" +
            "  Key Offset: %s\n" +
            "  Updated By: %s\n" +
            "  Updated At: %s",
            entry.dsname,
            entry.lrecl != null ? entry.lrecl : "null",
            entry.dsorg != null ? entry.dsorg : "null", 
            entry.orientation != null ? entry.orientation : "null",
            entry.recfm != null ? entry.recfm : "null",
            entry.charset != null ? entry.charset : "null",
            entry.keylen != null ? entry.keylen : "null",
            entry.keyoff != null ? entry.keyoff : "null",
            entry.updateUser != null ? entry.updateUser : "null",
            entry.updateTs != null ? entry.updateTs.toString() : "null"
        );
    }
    
    /**
     * Get comprehensive cache statistics for JMX display
     */
    public static String getCacheStatistics() {
        CacheStats stats = getStats();
        // Calls isCacheEnabled and isNoUpdateMode, so on first use it may read those properties
        // and print the enabled message.
        return String.format(
            "DCB Cache Statistics:\n" +
            "  Cache Enabled: %s\n" +
            "  Entries: %d\n" +
            "  Cache Hits: %d\n" +
            "  Cache Misses: %d\n" +
            "  Hit Rate: %.2f%%\n" +
            "  Load Time: %d ms\n" +
            "  Last Load: %s\n" +
            "  No-Update Mode: %s\n" +
            "  Initialized: %s",
            isCacheEnabled(),
            stats.entryCount,
            stats.hits,
            stats.misses,
            stats.getHitRate() * 100.0,
            stats.loadTimeMs,
            stats.lastLoadTime > 0 ? new Date(stats.lastLoadTime).toString() : "Never",
            isNoUpdateMode(),
            initialized.get()
        );
    }
    
    /**
     * Reset cache statistics
     */
    public static void resetStatistics() {
        // lastLoadTime is left as is, so the Last Load line keeps its date after a reset.
        cacheHits.set(0);
        cacheMisses.set(0);
        loadTimeMs.set(0);
        if (LOG_CACHE) {
            System.out.println("DCBCache: Statistics reset");
        }
    }
}
