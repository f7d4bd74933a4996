package in.gov.obmenia.harvestertoprotaldbmigration;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Properties;

/**
 * Starts the migration of Harvester Database Records to Portal Database.
 */
public class HarvesterToProtalDBMigration {

    /**
     * Reads the connection settings, opens both connections and migrates.
     *
     * @param args args[0] is the settings file, with the keys src.DBURL, src.DBUser, src.DBPassword,
     * src.JdbcDriverName and the same four under dest.
     * @throws IOException if the settings file cannot be read.
     */
    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(args[0])) {
            settings.load(in);
        }
        DBConnectionFactory dbConnectionFactory = new DBConnectionFactory(
                new SrcJDBCConnectionBean(settings.getProperty("src.DBURL"), settings.getProperty("src.DBUser"),
                        settings.getProperty("src.DBPassword"), settings.getProperty("src.JdbcDriverName")),
                new DestJDBCConnectionBean(settings.getProperty("dest.DBURL"), settings.getProperty("dest.DBUser"),
                        settings.getProperty("dest.DBPassword"), settings.getProperty("dest.JdbcDriverName")));
        Connection srcConnection = dbConnectionFactory.getSrcDbConnection();
        Connection destConnection = dbConnectionFactory.getDestDbConnection();
        // The factory has already printed why a connection is null.
        if (srcConnection == null || destConnection == null) {
            System.out.println("ERROR:migration not started, a database connection could not be opened");
            return;
        }
        new DBMigrator().migrate(srcConnection, destConnection);
    }
}
