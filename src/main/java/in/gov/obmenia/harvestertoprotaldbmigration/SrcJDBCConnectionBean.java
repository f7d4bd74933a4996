package in.gov.obmenia.harvestertoprotaldbmigration;

/**
 * This bean class holds the source JDBC related credentials for database connection.
 */
public class SrcJDBCConnectionBean extends JDBCConnectionBean {
    /**
     * Source JDBC connection bean.
     * @param DBURL
     * @param DBUser
     * @param DBPassword
     * @param JdbcDriverName 
     */
    public SrcJDBCConnectionBean(String DBURL, String DBUser, String DBPassword, String JdbcDriverName) {
        // A separate type, so the factory constructor will not compile with source and destination
        // swapped.
        super(DBURL, DBUser, DBPassword, JdbcDriverName);
    }
 
}
