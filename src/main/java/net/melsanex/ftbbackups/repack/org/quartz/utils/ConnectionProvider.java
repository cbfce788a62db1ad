package net.melsanex.ftbbackups.repack.org.quartz.utils;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * ConnectionProvider is the neutral interface for components that can provide
 * <code>Connection</code> objects to Quartz to be used for Database access
 * via JDBC.  These components are used by Quartz's various JobStore's
 */
public interface ConnectionProvider {

    /**
     * Called by the JobStores for each JDBC access; fails with SQLException when no connection can
     * be supplied.
     */
    Connection getConnection() throws SQLException;
    
    /**
     * Shutdown the <code>ConnectionProvider</code>, closing all the connections 
     * in its pool.
     */
    void shutdown() throws SQLException;

}
