/*
 * Adds one row to the history table for an action, holding a random UUID as its id, the database's
 * current time, the note and the staff name.
 */
package obtatia.db.table;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.UUID;

import obtatia.db.connDb;

/** The activity log: one history row per action of a staff member. */
public class History extends connDb {

    public void tambah(String dbname, String keterangan, String namauser) throws SQLException, ClassNotFoundException {
        try (PreparedStatement ps = getConnection(dbname).prepareStatement(
                "INSERT INTO history (idhistory, waktu, keterangan, petugas) VALUES (?, current_timestamp, ?, ?)")) {
            // A fresh id on each call, so the same note written twice gives two rows.
            ps.setString(1, UUID.randomUUID().toString());
            ps.setString(2, keterangan);
            ps.setString(3, namauser);
            ps.executeUpdate();
        }
    }
}
