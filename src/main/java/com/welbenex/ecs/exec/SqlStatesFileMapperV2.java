/*
 * Reads a tab-separated mapping file into the inherited sqlStatesMap list, then serves lookups
 * through the parent's matching and upper-cases any message found. initialize must run before
 * lookups for file entries to be present. If the parameter is unset, nothing is loaded.
 */
package com.welbenex.ecs.exec;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Loads SQL code/state mappings from the tab-separated file named by the
 * SQLCODESTATEMAPPER global parameter and returns mapped messages in upper case.
 */
public class SqlStatesFileMapperV2 extends SqlStatesAbstractMapper {

    /**
     * Names the global parameter whose value is the mapping file's classpath resource name or file
     * system path.
     */
    public static final String SQLCODESTATEMAPPER = "SQLCODESTATEMAPPER";

    @Override
    public void initialize() {
        String filename = RuntimeEnvironment.getGlobalParameter(SQLCODESTATEMAPPER);
        if (filename == null) { return; }
        BufferedReader br = null;
        try {
            // Look on the classpath first, then on the file system
            InputStream is = ClassLoader.getSystemResourceAsStream(filename);
            if (is != null) {
                br = new BufferedReader(new InputStreamReader(is));
            } else {
                br = new BufferedReader(new FileReader(filename));
            }
            String line = br.readLine();
            while (line != null) {
                if(line.startsWith("#")) {
                    // comment, skip
                } else {
                    // Break line into tab-separated fields; the seventh (verb) is optional
                    String[] vals = line.split("\t", 7);
                    // Lines with fewer than six fields are skipped silently. The split limit of 7
                    // keeps any later tabs inside the verb, so "a\tb\tc\td\te\tf\tg\th" gives a
                    // trimmed verb of "g\th".
                    if (vals.length >= 6) {
                        String stmtVerb = (vals.length >= 7) ? vals[6].trim() : "";
                        // Empty first or fourth fields become null. A non-numeric value throws
                        // NumberFormatException, which stops loading at that line but keeps the
                        // entries already added.
                        SqlStateMap ssm = new SqlStateMap((vals[0].length() > 0) ? Integer.valueOf(Integer.parseInt(vals[0])) : null,
                                vals[1], vals[2], (vals[3].length() > 0) ? Integer.valueOf(Integer.parseInt(vals[3])) : null,
                                vals[4], vals[5], stmtVerb);
                        sqlStatesMap.add(ssm);
                    }
                }
                line = br.readLine();
            }
        } catch (Exception e) {
            LogSetup.LOGGER.log(Level.WARNING, "Failed to load SQL state mapping file", e);
        } finally {
            try {
                // br is still null when opening the resource or file failed.
                if (br != null) {
                    br.close();
                }
            } catch (Exception ignore) {}
        }
    }

    @Override
    public String getMappedMessageFromState(String sqlState, SQLException e) {
        String message = super.getMappedMessageFromState(sqlState, e);
        // A null result means nothing matched and is returned unchanged. Upper-casing uses the
        // default locale.
        if (message != null) {
            // We do the uppercase here
            message = message.toUpperCase();
        }
        return message;
    }

    @Override
    public String getMappedMessageFromState(String sqlState, SQLException e, String sqlVerb) {
        // Same as the two-argument form, with the statement verb passed on to the parent's
        // matching.
        String message = super.getMappedMessageFromState(sqlState, e, sqlVerb);
        if (message != null) {
            // We do the uppercase here
            message = message.toUpperCase();
        }
        return message;
    }

}
