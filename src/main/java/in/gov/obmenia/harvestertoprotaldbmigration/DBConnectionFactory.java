/*
 * Opens and caches one JDBC connection to the source database and one to the destination, each
 * built from its bean on first request. Both getters pass the enum's byte code to getConnection,
 * which opens the matching connection only while its field is still null, and then return that
 * field. If opening fails, the field stays null, the getter returns null, and a later call tries
 * again.
 */
package in.gov.obmenia.harvestertoprotaldbmigration;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Database Connection Factory to get database connection.
 */
public class DBConnectionFactory {

    //global source connection variable.
    private Connection srcConnection = null;
    //global destination connection variable.
    private Connection destConnection = null;

    /**
     * Credentials for each side are fixed at construction, but the connections are opened only on
     * first use.
     */
    final private SrcJDBCConnectionBean srcJDBCConnectionBean;
    final private DestJDBCConnectionBean destJDBCConnectionBean;

    public DBConnectionFactory(SrcJDBCConnectionBean srcJDBCConnectionBean, DestJDBCConnectionBean destJDBCConnectionBean) {
        this.srcJDBCConnectionBean = srcJDBCConnectionBean;
        this.destJDBCConnectionBean = destJDBCConnectionBean;
    }

    public Connection getSrcDbConnection() {
        getConnection(ConnectionType.srcType.getConnectionType());
        return srcConnection;
    }

    public Connection getDestDbConnection() {
        getConnection(ConnectionType.destTpe.getConnectionType());
        return destConnection;
    }

    /**
     * Get Database connection based on specified connection type.
     *
     * @param connectionType
     */
    private void getConnection(byte connectionType) {

        // The null check is repeated inside the lock on this factory, so two threads that both saw
        // null open only one connection; a byte matching neither type opens nothing.
        if (ConnectionType.srcType.getConnectionType() == connectionType) {
            if (srcConnection == null) {
                synchronized (this) {
                    if (srcConnection == null) {
                        srcConnection = getJDBCConnection(srcJDBCConnectionBean);
                    }
                }
            }
        } else if (ConnectionType.destTpe.getConnectionType() == connectionType) {
            if (destConnection == null) {
                synchronized (this) {
                    if (destConnection == null) {
                        destConnection = getJDBCConnection(destJDBCConnectionBean);
                    }
                }
            }
        }
    }

    /**
     * To get JDBC connection.
     *
     * @param JDBCConnectionBeanObj JDBCConnectionBean object.
     * @return Connection object.
     */
    private Connection getJDBCConnection(JDBCConnectionBean JDBCConnectionBeanObj) {
        Connection conn = null;
        try {
            Class.forName(JDBCConnectionBeanObj.getJdbcDriverName());
            // User and password are appended as query parameters, so a URL ending in /harvester
            // with user u and password p becomes /harvester?user=u&password=p.
            conn = DriverManager.getConnection(JDBCConnectionBeanObj.getDBURL()
                    + "?" + "user=" + JDBCConnectionBeanObj.getDBUser() + "&password=" + JDBCConnectionBeanObj.getDBPassword());
        } catch (ClassNotFoundException | SQLException e) {
            // Driver or connection errors are printed, not thrown, and conn stays null for the
            // caller.
            System.out.println("ERROR:in JDBC connection" + e.getMessage() + e);
        }
        return conn;
    }
}
