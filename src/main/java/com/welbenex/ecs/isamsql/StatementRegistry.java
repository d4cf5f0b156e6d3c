package com.welbenex.ecs.isamsql;

import com.welbenex.ecs.exec.LogSetup;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Registry for tracking and managing SQL Statement lifecycle.
 *
 * This class provides centralized tracking of active SQL Statement objects.
 * It can be enabled or disabled via a system property.
 *
 * Thread-safe implementation using a concurrent key set for tracking active statements.
 *
 * Configuration:
 * - System property "vdb.statement.tracking": "true", "1", "yes" or "on" enables it (default: true)
 * - When enabled: Tracks registered statements
 * - When disabled: Nothing is tracked
 *
 * Usage:
 * StatementRegistry registry = new StatementRegistry(vdbIdentifier);
 * registry.register(statement); // Called after creating statement
 * registry.unregister(statement); // Called after closing statement
 * registry.closeAllStatements(); // Closes any statements still tracked
 */
public class StatementRegistry {

    private static final Logger LOGGER = LogSetup.LOGGER;
    private static final String PROPERTY_ENABLED = "vdb.statement.tracking";
    private static final boolean DEFAULT_ENABLED = true;

    private final boolean trackingEnabled;
    /**
     * Null when tracking is disabled; every method tests trackingEnabled first, so it is not
     * touched then.
     */
    private final Set<Statement> activeStatements;
    private final String vdbIdentifier;

    /**
     * Create a new StatementRegistry for a specific VirtualDatabase.
     *
     * @param vdbIdentifier Identifier for the VirtualDatabase using this registry
     */
    public StatementRegistry(String vdbIdentifier) {
        this.vdbIdentifier = vdbIdentifier != null ? vdbIdentifier : "unknown";
        // The property is read once per registry, so later changes to it do not affect an existing
        // instance.
        this.trackingEnabled = isTrackingEnabled();
        // A concurrent set lets register, unregister and closeAllStatements run from different
        // threads without locking.
        this.activeStatements = trackingEnabled ? ConcurrentHashMap.newKeySet() : null;

        if (trackingEnabled && LogSetup.IS_LOGGING) {
            LOGGER.fine("StatementRegistry enabled for VDB: " + this.vdbIdentifier);
        }
    }

    /**
     * Register a statement for tracking.
     * Only tracks if tracking is enabled via system property.
     *
     * @param statement Statement to track (safe to pass null)
     * @return true if registered, false if tracking disabled, statement null or already tracked
     */
    public boolean register(Statement statement) {
        if (!trackingEnabled || statement == null) {
            return false;
        }

        // Registering the same statement twice returns false the second time, and a single
        // unregister removes it.
        boolean added = activeStatements.add(statement);
        if (added && LogSetup.IS_LOGGING) {
            LOGGER.fine("Registered statement for VDB " + vdbIdentifier + ": " + statement.getClass().getSimpleName());
        }
        return added;
    }

    /**
     * Unregister a statement from tracking.
     * Should be called after statement.close().
     *
     * @param statement Statement to unregister (safe to pass null)
     * @return true if removed, false if not found, statement null or tracking disabled
     */
    public boolean unregister(Statement statement) {
        if (!trackingEnabled || statement == null) {
            return false;
        }

        boolean removed = activeStatements.remove(statement);
        if (removed && LogSetup.IS_LOGGING) {
            LOGGER.fine("Unregistered statement for VDB " + vdbIdentifier + ": " + statement.getClass().getSimpleName());
        }
        return removed;
    }

    /**
     * Close all tracked statements that are still open and clear the registry.
     *
     * @return Number of statements that were closed by this method
     */
    public int closeAllStatements() {
        if (!trackingEnabled) {
            return 0;
        }

        int closedCount = 0;

        if (!activeStatements.isEmpty()) {
            if (LogSetup.IS_LOGGING) {
                LOGGER.warning("VDB " + vdbIdentifier + " closing " + activeStatements.size() +
                              " orphaned statements - potential statement leak detected");
            }

            // Snapshot the tracked statements before closing them
            Statement[] statements = activeStatements.toArray(new Statement[0]);

            for (Statement statement : statements) {
                try {
                    if (statement != null && !statement.isClosed()) {
                        statement.close();
                        // Only statements that were still open count; already closed ones and
                        // failed closes are cleared without counting.
                        closedCount++;

                        if (LogSetup.IS_LOGGING) {
                            LOGGER.fine("Closed orphaned statement: " + statement.getClass().getSimpleName());
                        }
                    }
                } catch (SQLException e) {
                    // Log but continue closing other statements
                    if (LogSetup.IS_LOGGING) {
                        LOGGER.warning("Failed to close orphaned statement: " + e.getMessage());
                    }
                }
            }

            activeStatements.clear();
        }

        return closedCount;
    }

    /**
     * Get the current number of tracked active statements.
     *
     * @return Number of active statements, or -1 if tracking disabled
     */
    public int getActiveStatementCount() {
        // -1 tells "disabled" apart from "enabled with nothing tracked".
        return trackingEnabled ? activeStatements.size() : -1;
    }

    /**
     * Check if statement tracking is enabled.
     *
     * @return true if tracking is enabled, false otherwise
     */
    public boolean isEnabled() {
        return trackingEnabled;
    }

    /**
     * Determine if statement tracking should be enabled based on system properties.
     *
     * @return true if tracking should be enabled
     */
    private static boolean isTrackingEnabled() {
        String property = System.getProperty(PROPERTY_ENABLED);
        if (property == null) {
            return DEFAULT_ENABLED;
        }

        // Trimmed and lower-cased, so " YES " enables. Any other value, including empty, disables,
        // and an unset property enables.
        property = property.trim().toLowerCase();
        return "true".equals(property) || "1".equals(property) || "yes".equals(property) || "on".equals(property);
    }

    @Override
    public String toString() {
        if (!trackingEnabled) {
            return "StatementRegistry[" + vdbIdentifier + ": DISABLED]";
        }
        return "StatementRegistry[" + vdbIdentifier + ": " + activeStatements.size() + " active statements]";
    }
}
