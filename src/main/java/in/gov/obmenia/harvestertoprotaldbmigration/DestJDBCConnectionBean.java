package in.gov.obmenia.harvestertoprotaldbmigration;

/**
 * This bean class holds the destination JDBC related credentials for database
 * connection.
 */
public class DestJDBCConnectionBean extends JDBCConnectionBean {

    /**
     * Destination JDBC connection bean.
     *
     * @param DBURL
     * @param DBUser
     * @param DBPassword
     * @param JdbcDriverName
     */
    public DestJDBCConnectionBean(String DBURL, String DBUser, String DBPassword, String JdbcDriverName) {
        // Adds nothing to the base; the separate type keeps destination settings apart from source
        // settings.
        super(DBURL, DBUser, DBPassword, JdbcDriverName);
    }

}
