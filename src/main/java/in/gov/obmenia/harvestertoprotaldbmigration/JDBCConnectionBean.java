package in.gov.obmenia.harvestertoprotaldbmigration;

/**
 * This bean class holds the JDBC related credentials for database connection.
 */
abstract class JDBCConnectionBean {

    /**
     * Fixed at construction; DBURL gets user and password appended as a query string, and
     * JdbcDriverName must name a class that can be loaded.
     */
    private final String DBURL;
    private final String DBUser;
    private final String DBPassword;
    private final String JdbcDriverName;

    /**
     * Abstract JDBC connection bean.
     *
     * @param DBURL
     * @param DBUser
     * @param DBPassword
     * @param JdbcDriverName
     */
    public JDBCConnectionBean(String DBURL, String DBUser, String DBPassword, String JdbcDriverName) {
        this.DBURL = DBURL;
        this.DBUser = DBUser;
        this.DBPassword = DBPassword;
        this.JdbcDriverName = JdbcDriverName;
    }

    public String getDBURL() {
        return DBURL;
    }

    public String getDBUser() {
        return DBUser;
    }

    public String getDBPassword() {
        return DBPassword;
    }

    public String getJdbcDriverName() {
        return JdbcDriverName;
    }
}
