/*
 * Holds one DCB table row as final strings plus an update timestamp, read by column position from
 * a result set, and turns it into a name-prefixed Properties set. DCBCache builds these from its
 * load query and stores them by name; toProperties emits only the descriptive columns that have
 * text.
 */
package com.welbenex.ecs.isamsql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;

/**
 * Cache entry for an individual DCB record
 */
public class DCBCacheEntry
{
    /**
     * Set from column 1; DCBCache skips entries where it is null.
     */
    public final String dsname;
    public final String lrecl;
    public final String dsorg;
    public final String orientation;
    public final String prototype;
    public final String recfm;
    public final String recmin;
    public final String recavg;
    public final String charset;
    public final String blksize;
    public final String gdgLimit;
    public final String keylen;
    public final String keyoff;
    public final String altkeyoffs;
    public final String altkeylens;
    public final String altkeydups;
    public final String altkeygroups;
    public final String label;
    public final String expdt;
    public final String reuse;
    public final String relate;
    public final String associates;
    public final String path;
    public final String updateUser;
    /**
     * The only field read as a timestamp rather than a string.
     */
    public final Timestamp updateTs;
    
    public DCBCacheEntry(ResultSet rs) throws SQLException
    {
        // Reads by position, so the select list must name columns in exactly this order, and any
        // change in column count or order must be mirrored here; values are kept as returned,
        // including null.
        this.dsname = rs.getString(1);
        this.lrecl = rs.getString(2);
        this.dsorg = rs.getString(3);
        this.orientation = rs.getString(4);
        this.prototype = rs.getString(5);
        this.recfm = rs.getString(6);
        this.recmin = rs.getString(7);
        this.recavg = rs.getString(8);
        this.charset = rs.getString(9);
        this.blksize = rs.getString(10);
        this.gdgLimit = rs.getString(11);
        this.keylen = rs.getString(12);
        this.keyoff = rs.getString(13);
        this.altkeyoffs = rs.getString(14);
        this.altkeylens = rs.getString(15);
        this.altkeydups = rs.getString(16);
        this.altkeygroups = rs.getString(17);
        this.label = rs.getString(18);
        this.expdt = rs.getString(19);
        this.reuse = rs.getString(20);
        this.relate = rs.getString(21);
        this.associates = rs.getString(22);
        this.path = rs.getString(23);
        this.updateUser = rs.getString(24);
        this.updateTs = rs.getTimestamp(25);
    }
    
    /**
     * Convert this entry to Properties format, with keys prefixed by the dataset name
     */
    public Properties toProperties(String datasetName)
    {
        Properties properties = new Properties();
        // The name is used exactly as passed, not upper-cased like cache keys; for name A.B and
        // lrecl 80 the result holds A.B-lrecl = 80.
        String prefix = datasetName + "-";
        
        // Add non-null, non-empty properties
        if (lrecl != null && lrecl.length() > 0) properties.put(prefix + "lrecl", lrecl);
        // Null or empty values are skipped, so a missing key means the column had no text rather
        // than an empty setting.
        if (dsorg != null && dsorg.length() > 0) properties.put(prefix + "dsorg", dsorg);
        // Three keys differ from their field names: orientation becomes orient, prototype becomes
        // proto and gdgLimit becomes limit.
        if (orientation != null && orientation.length() > 0) properties.put(prefix + "orient", orientation);
        if (prototype != null && prototype.length() > 0) properties.put(prefix + "proto", prototype);
        if (recfm != null && recfm.length() > 0) properties.put(prefix + "recfm", recfm);
        if (recmin != null && recmin.length() > 0) properties.put(prefix + "recmin", recmin);
        if (recavg != null && recavg.length() > 0) properties.put(prefix + "recavg", recavg);
        if (charset != null && charset.length() > 0) properties.put(prefix + "charset", charset);
        if (blksize != null && blksize.length() > 0) properties.put(prefix + "blksize", blksize);
        if (gdgLimit != null && gdgLimit.length() > 0) properties.put(prefix + "limit", gdgLimit);
        if (keylen != null && keylen.length() > 0) properties.put(prefix + "keylen", keylen);
        if (keyoff != null && keyoff.length() > 0) properties.put(prefix + "keyoff", keyoff);
        if (altkeyoffs != null && altkeyoffs.length() > 0) properties.put(prefix + "altkeyoffs", altkeyoffs);
        if (altkeylens != null && altkeylens.length() > 0) properties.put(prefix + "altkeylens", altkeylens);
        if (altkeydups != null && altkeydups.length() > 0) properties.put(prefix + "altkeydups", altkeydups);
        if (altkeygroups != null && altkeygroups.length() > 0) properties.put(prefix + "altkeygroups", altkeygroups);
        if (label != null && label.length() > 0) properties.put(prefix + "label", label);
        if (expdt != null && expdt.length() > 0) properties.put(prefix + "expdt", expdt);
        if (reuse != null && reuse.length() > 0) properties.put(prefix + "reuse", reuse);
        if (relate != null && relate.length() > 0) properties.put(prefix + "relate", relate);
        if (associates != null && associates.length() > 0) properties.put(prefix + "associates", associates);
        if (path != null && path.length() > 0) properties.put(prefix + "path", path);
        
        // dsname, updateUser and updateTs are never included, and an entry whose other columns are
        // all empty yields an empty Properties.
        return properties;
    }
    
    @Override
    public String toString() {
        // Shows only the name and three layout fields; the other columns are left out.
        return "DCBCacheEntry{dsname='" + dsname + "', dsorg='" + dsorg + "', lrecl='" + lrecl + "', orientation='" + orientation + "'}";
    }
}
