/*
 * Maps each database to the SQL text that pages a query and to the code that binds that text's two
 * parameters. A caller checks supportsPagination, appends getPaginationClause to its statement,
 * then calls SetLimitandOffset on the prepared statement before running it. Only POSTGRESQL, MYSQL
 * and SQLSERVER page; the other constants report false, return a null or empty clause and bind
 * nothing.
 */
package com.welbenex.ecs.isamsql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Each constant overrides all three abstract methods, so adding a database means supplying a
 * clause, a flag and a binder whose parameter indexes agree with the clause.
 */
public enum DBMS {
    UNKNOWN {
        @Override
        public String getPaginationClause() {
            // UNKNOWN alone returns an empty string; the other non-paging constants return null,
            // so callers should test supportsPagination rather than the clause itself.
            return "";
        }

        @Override
        public boolean supportsPagination() {
            return false;
        }

        @Override
        public void SetLimitandOffset(PreparedStatement stmt, int paginationLimit, int paginationOffset) {
            return;
        }
    },
    POSTGRESQL {
        @Override
        public String getPaginationClause() {
            return " limit ? offset ? ";
        }

        @Override
        public boolean supportsPagination() {
            return true;
        }

        @Override
        public void SetLimitandOffset(PreparedStatement stmt, int paginationLimit, int paginationOffset) throws SQLException {
            // Index 1 is left to the caller, so the statement carries one placeholder ahead of
            // this clause; with limit 50 and offset 100 this binds parameter 2 to 50 and parameter
            // 3 to 100, giving limit 50 offset 100.
            stmt.setInt(2, paginationLimit);
            stmt.setInt(3, paginationOffset);
        }
    },
    DB2 {
        @Override
        public String getPaginationClause() {
            return null;
        }

        @Override
        public boolean supportsPagination() {
            return false;
        }

        @Override
        public void SetLimitandOffset(PreparedStatement stmt, int paginationLimit, int paginationOffset) throws SQLException {
            return;
        }
    },
    ORACLE {
        @Override
        public String getPaginationClause() {
            return null;
        }

        @Override
        public boolean supportsPagination() {
            return false;
        }

        @Override
        public void SetLimitandOffset(PreparedStatement stmt, int paginationLimit, int paginationOffset) throws SQLException {
            return;
        }
    },
    MYSQL {
        @Override
        public String getPaginationClause() {
            return " limit ? offset ? ";
        }

        @Override
        public boolean supportsPagination() {
            return true;
        }

        @Override
        public void SetLimitandOffset(PreparedStatement stmt, int paginationLimit, int paginationOffset) throws SQLException {
            // Same binding as POSTGRESQL because the clause text is the same.
            stmt.setInt(2, paginationLimit);
            stmt.setInt(3, paginationOffset);
        }
    },
    H2 {
        @Override
        public String getPaginationClause() {
            return null;
        }

        @Override
        public boolean supportsPagination() {
            return false;
        }

        @Override
        public void SetLimitandOffset(PreparedStatement stmt, int paginationLimit, int paginationOffset) throws SQLException {
            return;
        }
    },
    DERBY {
        @Override
        public String getPaginationClause() {
            return null;
        }

        @Override
        public boolean supportsPagination() {
            return false;
        }

        @Override
        public void SetLimitandOffset(PreparedStatement stmt, int paginationLimit, int paginationOffset) throws SQLException {
            return;
        }
    },
    HIVE {
        @Override
        public String getPaginationClause() {
            return null;
        }

        @Override
        public boolean supportsPagination() {
            return false;
        }

        @Override
        public void SetLimitandOffset(PreparedStatement stmt, int paginationLimit, int paginationOffset) throws SQLException {
            return;
        }
    },
    SPLICE {
        @Override
        public String getPaginationClause() {
            return null;
        }

        @Override
        public boolean supportsPagination() {
            return false;
        }

        @Override
        public void SetLimitandOffset(PreparedStatement stmt, int paginationLimit, int paginationOffset) throws SQLException {
            return;
        }
    },
    SQLSERVER {
        @Override
        public String getPaginationClause() {
            // Offset comes before the row count here, the reverse of the limit/offset form.
            return " offset ? rows fetch next ? rows only ";
        }

        @Override
        public boolean supportsPagination() {
            return true;
        }

        @Override
        public void SetLimitandOffset(PreparedStatement stmt, int paginationLimit, int paginationOffset) throws SQLException {
            // Indexes are swapped relative to the other paging databases to follow the clause
            // order: limit 50 and offset 100 set parameter 2 to 100 and parameter 3 to 50, giving
            // offset 100 rows fetch next 50 rows only.
            stmt.setInt(3, paginationLimit);
            stmt.setInt(2, paginationOffset);
        }
    };

    public abstract String getPaginationClause();
    public abstract boolean supportsPagination();
    public abstract void SetLimitandOffset(PreparedStatement stmt, int paginationLimit, int paginationOffset) throws SQLException;
}
