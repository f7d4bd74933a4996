/*
 * Runs the migration end to end against a local MariaDB server as root with an empty password.
 * Each test rebuilds harvester_test and portal_test and seeds har_repo, har_record and
 * har_record_metadata_dc. It then either starts the program through main with a generated settings
 * file or calls DBMigrator directly. Table contents are compared as '|'-joined strings. The
 * expected values show that only repositories with publish_flag 0 are migrated, and that their
 * records flagged 0 or 2 are copied and then set to 1.
 */
package in.gov.obmenia.harvestertoprotaldbmigration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the migration against the real MariaDB, in the databases harvester_test and portal_test, made fresh
 * for each test from the shipped schema files.
 */
class HarvesterToProtalDBMigrationTest {

    private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    /**
     * The same list is used for inserting and for reading both databases, so rows compare column
     * for column; metadata() relies on row_added, row_udpated and record_id being the last three
     * names.
     */
    private static final String COLUMNS = "dc_contributor, dc_coverage, dc_creator, dc_date, dc_description, dc_format,"
            + " dc_identifier, dc_language, dc_publisher, dc_relation, dc_rights, dc_source, dc_subject, dc_title,"
            + " dc_type, row_added, row_udpated, record_id";

    @TempDir
    Path dir;

    @Test
    void migratesPendingRecordsOfNewRepositories() throws Exception {
        Connection src = create("harvester_test", "harvester.sql");
        Connection dest = create("portal_test", "portal.sql");
        update(src, "INSERT INTO har_repo VALUES (?, ?), (?, ?)", 1, 0, 2, 1);
        // Triples of record id, repository id and flag: records 10 and 13 start at 0, 11 at 2, and
        // 12 already at 1, while 20 belongs to repository 2, which starts at flag 1.
        update(src, "INSERT INTO har_record VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?), (?, ?, ?), (?, ?, ?)",
                10, 1, 0, 11, 1, 2, 12, 1, 1, 13, 1, 0, 20, 2, 0);
        metadata(src, 10, "a");
        metadata(src, 10, "b");
        metadata(src, 11, "c");
        metadata(src, 12, "d");
        metadata(src, 20, "e");
        // Record 13 has no metadata rows and is marked copied all the same.

        migrate("org.mariadb.jdbc.Driver");

        // Only rows a, b and c reach the portal, because record 12 was already at 1 and record
        // 20's repository is not pending; they must match the source in every column, timestamps
        // and record_id included.
        assertEquals(rows(src, "SELECT " + COLUMNS + " FROM har_record_metadata_dc WHERE record_id IN (10, 11) ORDER BY dc_title"),
                rows(dest, "SELECT " + COLUMNS + " FROM metadata_dc ORDER BY dc_title"));
        // row_status_flag carries the record's earlier publish_flag: 0 for record 10's two rows
        // and 2 for record 11.
        assertEquals(List.of("10|0", "10|0", "11|2"), rows(dest, "SELECT record_id, row_status_flag FROM metadata_dc ORDER BY dc_title"));
        // Every record of repository 1 ends at 1, even 13 with nothing to copy, while 20 stays at
        // 0.
        assertEquals(List.of("10|1", "11|1", "12|1", "13|1", "20|0"), rows(src, "SELECT record_id, publish_flag FROM har_record ORDER BY record_id"));
        assertEquals(List.of("1|1", "2|1"), rows(src, "SELECT repo_id, publish_flag FROM har_repo ORDER BY repo_id"));
    }

    @Test
    void sqlErrorMarksRepositoryAsErrorAndEndsTheRun() throws Exception {
        Connection src = create("harvester_test", "harvester.sql");
        // portal_test is created without tables, so the first write to it fails with an
        // SQLException.
        create("portal_test", null);
        update(src, "INSERT INTO har_repo VALUES (?, ?), (?, ?)", 1, 0, 2, 0);
        update(src, "INSERT INTO har_record VALUES (?, ?, ?), (?, ?, ?)", 10, 1, 0, 20, 2, 0);
        metadata(src, 10, "a");
        metadata(src, 20, "b");

        migrate("org.mariadb.jdbc.Driver");

        // Repository 1 ends at 2, while repository 2, though pending, is never reached; neither
        // record changes flag.
        assertEquals(List.of("1|2", "2|0"), rows(src, "SELECT repo_id, publish_flag FROM har_repo ORDER BY repo_id"));
        assertEquals(List.of("10|0", "20|0"), rows(src, "SELECT record_id, publish_flag FROM har_record ORDER BY record_id"));
    }

    @Test
    void driverThatCannotBeLoadedStopsBeforeMigrating() throws Exception {
        Connection src = create("harvester_test", "harvester.sql");
        Connection dest = create("portal_test", "portal.sql");
        update(src, "INSERT INTO har_repo VALUES (?, ?)", 1, 0);
        update(src, "INSERT INTO har_record VALUES (?, ?, ?)", 10, 1, 0);
        metadata(src, 10, "a");

        // Only the destination driver is broken; the source still loads, so main returns after the
        // null check without running DBMigrator.
        migrate("no.such.Driver");

        assertEquals(List.of("1|0"), rows(src, "SELECT repo_id, publish_flag FROM har_repo"));
        assertEquals(List.of("10|0"), rows(src, "SELECT record_id, publish_flag FROM har_record"));
        assertEquals(List.of(), rows(dest, "SELECT record_id FROM metadata_dc"));
    }

    @Test
    void closesEveryStatementItPrepares() throws Exception {
        create("harvester_test", "harvester.sql");
        create("portal_test", "portal.sql");
        // Each statement is then prepared on the server and counted there until it is closed.
        String options = "?user=root&password=&useServerPrepStmts=true&cachePrepStmts=false";
        Connection src = DriverManager.getConnection(SERVER + "harvester_test" + options);
        Connection dest = DriverManager.getConnection(SERVER + "portal_test" + options);
        update(src, "INSERT INTO har_repo VALUES (?, ?)", 1, 0);
        update(src, "INSERT INTO har_record VALUES (?, ?, ?), (?, ?, ?)", 10, 1, 0, 11, 1, 0);
        metadata(src, 10, "a");
        metadata(src, 11, "b");
        // Taken after the setup inserts so that only statements prepared during migrate can change
        // the count; this query uses a plain Statement and is not itself counted.
        List<String> before = rows(src, "SHOW GLOBAL STATUS LIKE 'Prepared_stmt_count'");

        new DBMigrator().migrate(src, dest);

        assertEquals(List.of("10|1", "11|1"), rows(src, "SELECT record_id, publish_flag FROM har_record ORDER BY record_id"));
        assertEquals(before, rows(src, "SHOW GLOBAL STATUS LIKE 'Prepared_stmt_count'"));
    }

    /**
     * Writes a settings file for the two test databases and starts the program with it.
     */
    private void migrate(String destDriverName) throws Exception {
        Path settings = dir.resolve("migration.properties");
        // The source always uses the MariaDB driver and only the destination driver varies;
        // nothing after '=' gives an empty password.
        Files.writeString(settings, "src.DBURL=" + SERVER + "harvester_test\nsrc.DBUser=root\nsrc.DBPassword=\n"
                + "src.JdbcDriverName=org.mariadb.jdbc.Driver\n"
                + "dest.DBURL=" + SERVER + "portal_test\ndest.DBUser=root\ndest.DBPassword=\n"
                + "dest.JdbcDriverName=" + destDriverName + "\n");
        HarvesterToProtalDBMigration.main(new String[]{settings.toString()});
    }

    /**
     * Drops and creates the database, then loads the schema file from src/main/resources unless it is null.
     */
    private static Connection create(String database, String schema) throws Exception {
        try (Connection server = DriverManager.getConnection(SERVER + "?user=root&password=")) {
            // Dropping first gives every test an empty database, whatever an earlier run left
            // behind.
            server.createStatement().execute("DROP DATABASE IF EXISTS " + database);
            server.createStatement().execute("CREATE DATABASE " + database);
        }
        Connection conn = DriverManager.getConnection(SERVER + database + "?user=root&password=");
        if (schema != null) {
            // Splitting on ';' works only while the schema files have no semicolons inside strings
            // or comments; blank pieces, such as the text after the last ';', are skipped.
            for (String sql : Files.readString(Path.of("src/main/resources", schema)).split(";")) {
                if (!sql.isBlank()) {
                    conn.createStatement().execute(sql);
                }
            }
        }
        return conn;
    }

    /**
     * Inserts a metadata row whose text columns each hold their own name and the tag.
     */
    private static void metadata(Connection src, int recordID, String tag) throws SQLException {
        List<Object> values = new ArrayList<>();
        for (String column : COLUMNS.split(", ")) {
            values.add(column + "-" + tag);
        }
        // Indexes 15 to 17 are row_added, row_udpated and record_id, so their placeholder text is
        // replaced by two timestamps and the integer id; with tag "a", dc_title holds
        // "dc_title-a", which ORDER BY dc_title sorts on.
        values.set(15, "2026-01-01 10:00:00");
        values.set(16, "2026-02-02 11:00:00");
        values.set(17, recordID);
        // Seventeen "?, " plus a final "?" give eighteen placeholders, one for each column.
        update(src, "INSERT INTO har_record_metadata_dc (" + COLUMNS + ") VALUES (" + "?, ".repeat(17) + "?)", values.toArray());
    }

    private static void update(Connection conn, String sql, Object... values) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            // JDBC parameters are numbered from 1.
            stmt.setObject(i + 1, values[i]);
        }
        stmt.executeUpdate();
    }

    /**
     * Each row of the query as its columns joined by '|'.
     */
    private static List<String> rows(Connection conn, String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        ResultSet rs = conn.createStatement().executeQuery(sql);
        while (rs.next()) {
            List<String> row = new ArrayList<>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                // A NULL column appears as "null" in the joined string.
                row.add(rs.getString(i));
            }
            rows.add(String.join("|", row));
        }
        return rows;
    }
}
