package com.welbenex.ecs.exec;

import bitronix.tm.BitronixTransactionManager;
import bitronix.tm.Configuration;
import bitronix.tm.TransactionManagerServices;
import bitronix.tm.resource.ResourceLoader;
import bitronix.tm.resource.jdbc.PoolingDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;

/**
 * Manage JEE XA and data source environment variables and resources
 */
public class XAEnvironment {

    private static javax.naming.Context ctx = null;
    private static ResourceLoader rloader = null;
    private static BitronixTransactionManager btm = null;

    /**
     * Does nothing. Setup happens in initExternal().
     */
    public static void init() {
    }

    /**
     * Initialize the named external Logical Databases via JNDI
     *
     * @param configFileName of the Logical Databases to initialize
     * @throws NamingException if the naming context can not be created
     */
    public static javax.naming.Context initExternal(String configFileName, String serverName) throws NamingException {
        Hashtable<String, String> env = new Hashtable<>();

        env.put("java.naming.factory.initial", "bitronix.tm.jndi.BitronixInitialContextFactory");
        Configuration conf = TransactionManagerServices.getConfiguration();
        // Without a server name, the id gets the current time appended, so separate runs get
        // different ids.
        conf.setServerId(serverName != null ? serverName : "XAServer" + LocalTime.now());
        conf.setDisableJmx(true); // remove reference to jmx
        conf.setResourceConfigurationFilename(configFileName);
        // load the configured resources
        rloader = TransactionManagerServices.getResourceLoader();
        // Resources that fail to load are only reported. The rest stay usable, and no exception is
        // thrown.
        int failedToLoadCnt = rloader.init();
        if (failedToLoadCnt > 0) {
            System.err.println("failed to load "+failedToLoadCnt+" resources");
        }
        ctx = new InitialContext(env);
        btm = TransactionManagerServices.getTransactionManager();
        return ctx;
    }

    /**
     * Close the XA DataSources
     */
    public static void closeXADataSources() {
        Map<?, ?> rmap = rloader.getResources();
        for (Object resource: rmap.values()) {
            if (resource instanceof PoolingDataSource) {
                ((PoolingDataSource)resource).close();
            }
        }
    }

    /**
     * Build a map of name string to sqlconnection
     */
    public static Map<String, Object> getConnections() throws SQLException {
        Map<String, Object> connectionMap = new HashMap<>();
        Map<?, ?> rmap = rloader.getResources();
        for (Map.Entry<?, ?> entry : rmap.entrySet()) {
            Object resource = entry.getValue();
            Object name = entry.getKey();
            if (resource instanceof PoolingDataSource && name instanceof String) {
                Object conn = ((PoolingDataSource)resource).getConnection();
                connectionMap.put((String)name, conn);
            }
        }
        return connectionMap;
    }
    /**
     * Get a connection to the named data source
     * @return The SQLConnection, or null if the name is not a pooling data source
     * @throws SQLException in the event of a database problem
     */
    public static Connection getConnection(String name) throws SQLException {
        Object resource = null;
        try {
            resource = ctx.lookup(name);
        } catch (NamingException e) {
            LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
        }
        if (resource instanceof PoolingDataSource) {
            return ((PoolingDataSource)resource).getConnection();
        } else {
            return null;
        }
    }

    /**
     * Commence a new JEE transaction
     * @throws NotSupportedException in case transaction is not supported (typically by a nested transaction)
     * @throws SystemException in case of any other internal transaction management issue
     */
    public static void begin() throws NotSupportedException, SystemException {
        btm.begin();
    }

    /**
     * Issue a commit and starts a new JEE transaction
     */
    public static void commit() throws SecurityException, IllegalStateException, RollbackException, HeuristicMixedException, HeuristicRollbackException, SystemException, NotSupportedException {
        // A new transaction begins right after the commit, so one is always active. If commit
        // throws, none is begun.
        btm.commit();
        btm.begin();
    }

    /**
     * Issue a rollback and start a new JEE transaction
     */
    public static void rollback() throws IllegalStateException, SecurityException, SystemException, NotSupportedException {
        // A rollback is likewise followed by a new transaction.
        btm.rollback();
        btm.begin();
    }

    /**
     * Any open transaction is committed, not rolled back, before the manager stops.
     */
    public static void shutdown() throws SecurityException, IllegalStateException, RollbackException, HeuristicMixedException, HeuristicRollbackException, SystemException {
        if (btm.getCurrentTransaction() != null) {
            btm.commit();
        }
        btm.shutdown();
    }

    /**
     * Check whether the transaction manager has been initialized
     * @return a truth value
     */
    public static boolean isTransactionManaged() {
        // True only after initExternal() has obtained the manager.
        return btm != null;
    }
}
