/*
 * Copies Dublin Core metadata of unpublished harvested records from the source database into the
 * destination's metadata_dc table, and tracks progress with publish flags in the source. migrate
 * starts getNewOrUpdatedRepositories, which walks repositories flagged newOrUpdate, hands each to
 * getNewOrUpdatedRepositoryRecords, and then flags that repository Published. For each record not
 * yet Published, copyMetadataDC inserts its metadata rows, the destination transaction is
 * committed, and the record is flagged Published. The caller supplies both connections and nothing
 * here closes them.
 */
package in.gov.obmenia.harvestertoprotaldbmigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * To Migrate Harvester Database Records to Portal Database.
 */
public class DBMigrator {

    public void migrate(Connection srcConnection, Connection destConnection) {
        getNewOrUpdatedRepositories(srcConnection, destConnection);
    }

    /**
     * Migrate repositories where publish_flag=0(not published).
     *
     * @param srcConnection
     * @param destConnection
     */
    private void getNewOrUpdatedRepositories(Connection srcConnection, Connection destConnection) {
        String sql = "SELECT repo_id FROM  har_repo  WHERE publish_flag=?";

        // Declared outside the try so the catch knows which repository was being processed; it
        // stays 0 if the failure comes before the first row is read.
        int repoID = 0;
        try (PreparedStatement stmt = srcConnection.prepareStatement(sql)) {
            // Each record's metadata rows are committed together, after the last insert.
            destConnection.setAutoCommit(false);
            stmt.setByte(1, RepositoryPublishFlag.newOrUpdate.getPublishFlag());
            ResultSet rs = stmt.executeQuery();
            // Any SQLException ends this loop, so repositories not yet reached keep flag
            // newOrUpdate for a later run.
            while (rs.next()) {
                repoID = rs.getInt("repo_id");
                System.out.println("Repository:::" + repoID + ":::STARTED");
                getNewOrUpdatedRepositoryRecords(srcConnection, destConnection, repoID);
                // Reached only when every record of the repository was copied without an
                // exception.
                updateRepoPublishStatus(srcConnection, RepositoryPublishFlag.Published.getPublishFlag(), repoID);
                System.out.println("Repository:::" + repoID + ":::COMPLETED");
            }
        } catch (SQLException ex) {
            try {
                // The failing repository is set to Error, which the newOrUpdate query above does
                // not select. The current record's uncommitted destination inserts are then rolled
                // back.
                updateRepoPublishStatus(srcConnection, RepositoryPublishFlag.Error.getPublishFlag(), repoID);
                destConnection.rollback();
            } catch (SQLException ex1) {
                // A failing update skips the rollback; either failure is only logged, and the
                // original error is still printed below.
                Logger.getLogger(DBMigrator.class.getName()).log(Level.SEVERE, null, ex1);
            }
            System.out.println("Repository:::" + repoID + ":::ERROR(" + ex.getMessage() + ")");
        }
    }

    /**
     * To migrate the unpublished records of a repository from "har_record" table.
     *
     * @param srcConnection
     * @param destConnection
     * @param repoID
     * @throws SQLException
     */
    private void getNewOrUpdatedRepositoryRecords(Connection srcConnection, Connection destConnection, int repoID) throws SQLException {
        // Any record flag other than Published is selected, for example 0 or 2, so an uncopied
        // record is picked up again on a later run.
        String sql = "SELECT * FROM  har_record  WHERE repo_id=? and publish_flag !=?";
        try (PreparedStatement stmt = srcConnection.prepareStatement(sql)) {
            stmt.setInt(1, repoID);
            stmt.setByte(2, RepositoryPublishFlag.Published.getPublishFlag());
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                int recordID = rs.getInt("record_id");
                byte publish_flag = rs.getByte("publish_flag");
                // The record's own flag is passed on and stored in each copied row's
                // row_status_flag.
                copyMetadataDC(srcConnection, destConnection, recordID, publish_flag);
                // One commit per record, so a later rollback removes only the rows of the record
                // being copied when the error occurred.
                destConnection.commit();
                // Set only after the metadata rows were inserted and committed; if an insert
                // throws, none of them stays and the record keeps its flag.
                updateRecordPublishStatus(srcConnection, RepositoryPublishFlag.Published.getPublishFlag(), recordID);
            }
        }
    }

    /**
     * To copy metadata records from source database to destination database.
     *
     * @param srcConnection
     * @param destConnection
     * @param recordID
     * @param publish_flag
     * @throws SQLException
     */
    private void copyMetadataDC(Connection srcConnection, Connection destConnection, int recordID, byte publish_flag) throws SQLException {
        // Every metadata row of the record is copied. A record with no rows inserts nothing but is
        // still committed and flagged Published.
        String sql = "SELECT * FROM  har_record_metadata_dc  WHERE record_id=?";
        try (PreparedStatement selectStmt = srcConnection.prepareStatement(sql)) {
            selectStmt.setInt(1, recordID);
            ResultSet rs = selectStmt.executeQuery();
            while (rs.next()) {
                String dc_contributor = rs.getString("dc_contributor");
                String dc_coverage = rs.getString("dc_coverage");
                String dc_creator = rs.getString("dc_creator");
                String dc_date = rs.getString("dc_date");
                String dc_description = rs.getString("dc_description");
                String dc_format = rs.getString("dc_format");
                String dc_identifier = rs.getString("dc_identifier");
                String dc_language = rs.getString("dc_language");
                String dc_publisher = rs.getString("dc_publisher");
                String dc_relation = rs.getString("dc_relation");
                String dc_rights = rs.getString("dc_rights");
                String dc_source = rs.getString("dc_source");
                String dc_subject = rs.getString("dc_subject");
                String dc_title = rs.getString("dc_title");
                String dc_type = rs.getString("dc_type");
                String row_added = rs.getString("row_added");
                String row_udpated = rs.getString("row_udpated");
                int record_id = rs.getInt("record_id");
                // The insert is prepared again for each source row. Its 19 placeholders follow the
                // column list, with row_status_flag taking the record's publish flag and record_id
                // the source row's value.
                sql = "INSERT INTO metadata_dc( dc_contributor, dc_coverage, dc_creator, dc_date, dc_description, dc_format, dc_identifier, dc_language, dc_publisher, dc_relation, dc_rights, dc_source, dc_subject, dc_title, dc_type, row_added, row_udpated, row_status_flag, record_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                try (PreparedStatement stmt = destConnection.prepareStatement(sql)) {
                    stmt.setString(1, dc_contributor);
                    stmt.setString(2, dc_coverage);
                    stmt.setString(3, dc_creator);
                    stmt.setString(4, dc_date);
                    stmt.setString(5, dc_description);
                    stmt.setString(6, dc_format);
                    stmt.setString(7, dc_identifier);
                    stmt.setString(8, dc_language);
                    stmt.setString(9, dc_publisher);
                    stmt.setString(10, dc_relation);
                    stmt.setString(11, dc_rights);
                    stmt.setString(12, dc_source);
                    stmt.setString(13, dc_subject);
                    stmt.setString(14, dc_title);
                    stmt.setString(15, dc_type);
                    stmt.setString(16, row_added);
                    stmt.setString(17, row_udpated);
                    stmt.setByte(18, publish_flag);
                    stmt.setInt(19, record_id);
                    // Runs inside the destination transaction opened by setAutoCommit(false), so
                    // the row stays pending until the caller commits.
                    stmt.executeUpdate();
                }
            }
        }
    }

    /**
     * To Update publish status flag in har_repo table.
     *
     * @param srcConnection
     * @param status
     * @param repoID
     * @throws SQLException
     */
    private void updateRepoPublishStatus(Connection srcConnection, byte status, int repoID) throws SQLException {
        // Used both to mark a finished repository Published and a failed one Error.
        String updateTableSQL = "UPDATE har_repo"
                + " SET publish_flag = ? WHERE repo_id = ?";
        try (PreparedStatement preparedStatement = srcConnection.prepareStatement(updateTableSQL)) {
            preparedStatement.setByte(1, status);
            preparedStatement.setInt(2, repoID);
            preparedStatement.executeUpdate();
        }
    }

    /**
     * To Update record publish status flags in har_record table.
     *
     * @param srcConnection
     * @param status
     * @param recordID
     * @throws SQLException
     */
    private void updateRecordPublishStatus(Connection srcConnection, byte status, int recordID) throws SQLException {
        // Runs on the source connection, outside the destination transaction, so the manual commit
        // and rollback on the destination do not affect it.
        String updateTableSQL = "UPDATE har_record"
                + " SET publish_flag = ? WHERE record_id = ?";
        try (PreparedStatement preparedStatement = srcConnection.prepareStatement(updateTableSQL)) {
            preparedStatement.setByte(1, status);
            preparedStatement.setInt(2, recordID);
            preparedStatement.executeUpdate();
        }
    }
}
