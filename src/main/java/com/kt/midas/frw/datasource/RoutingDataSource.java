/*
 * Sends each connection request to the target registered under "SLAVE" when the current Spring
 * transaction is marked read-only, and to "MASTER" otherwise. The key-to-data-source map is
 * configured on the AbstractRoutingDataSource parent. The getConnection override only adds trace
 * logging around the parent's lookup.
 */
package com.kt.midas.frw.datasource;

import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class RoutingDataSource extends AbstractRoutingDataSource {

    private static final Logger LOG
            = LoggerFactory.getLogger(RoutingDataSource.class);

    @Override
    protected Object determineCurrentLookupKey() {
        // The read-only flag comes from the thread's transaction synchronization state, so with no
        // read-only transaction active the key is "MASTER".
        String lookUpKey = (TransactionSynchronizationManager.isCurrentTransactionReadOnly()) ? "SLAVE" : "MASTER";
        if (LOG.isTraceEnabled()) {
            LOG.trace("Selected DataSource lookup key : {}", lookUpKey);
        }
        return lookUpKey;
    }

    @Override
    public Connection getConnection() throws SQLException {
        Connection conn = super.getConnection();
        if (LOG.isTraceEnabled()) {
            LOG.trace("Connection is {}", conn.toString());
        }
        return conn;
    }
}
