/*
 * Adds and removes account journal lines in the journal table of the named database. aksi runs the
 * SQL for one line or for a whole transaction. aksiJournal handles a single line: it makes a
 * transaction id from the clock when none is given, builds the line id with idtrans, looks up the
 * account's name and hands everything to aksi.
 */
package obtatia.acc;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import obtatia.db.connDb;

/** Journal lines of the accounts, written under the id of the transaction they belong to. */
public class Journal extends connDb {

    /**
     * A line id is the transaction id, a dash and the account id, so T77 with account 10 gives
     * T77-10.
     */
    public String idtrans(String idt, String idakun) {
        return idt + "-" + idakun;
    }

    public void aksi(String dbname, String ktgr, String idtrans, String namaAkun, String idt, String idakun, String tgl,
            String ket, String nil, String ktgrkas, String namauser) throws SQLException, ClassNotFoundException {
        // Only tambah and hapus-id act, and any other ktgr does nothing. The date and the amount
        // are sent as text and cast in the SQL, so values such as 12/17/2026 and 5000 are
        // accepted.
        if (ktgr.equals("tambah")) {
            try (PreparedStatement ps = getConnection(dbname).prepareStatement("INSERT INTO journal (idjournal, akun, "
                    + "idtrans, idakun, tgl, keterangan, nilai, ktgrkas, petugas, waktu) "
                    + "VALUES (?, ?, ?, ?, CAST(? AS date), ?, CAST(? AS numeric), ?, ?, current_timestamp)")) {
                ps.setString(1, idtrans);
                ps.setString(2, namaAkun);
                ps.setString(3, idt);
                ps.setString(4, idakun);
                ps.setString(5, tgl);
                ps.setString(6, ket);
                ps.setString(7, nil);
                ps.setString(8, ktgrkas);
                ps.setString(9, namauser);
                ps.executeUpdate();
            }
        } else if (ktgr.equals("hapus-id")) {
            // Removes every line of transaction idt; idtrans and the other values are not read
            // here.
            try (PreparedStatement ps = getConnection(dbname).prepareStatement("DELETE FROM journal WHERE idtrans=?")) {
                ps.setString(1, idt);
                ps.executeUpdate();
            }
        }
    }

    public int aksiJournal(String dbname, String tomb, String idt, String akun, String tgl, String ket, String jml,
            String ktgrakun, String namauser) throws SQLException, ClassNotFoundException {
        if (tomb.equals("tambah")) {
            if (idt == null || idt.isEmpty()) {
                // The time to the millisecond gives 15 digits, so two calls within one millisecond
                // get the same id.
                idt = new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date());
            }
            aksi(dbname, tomb, idtrans(idt, akun), new obtatia.xskn.acc.Acc().namaJournal(akun), idt, akun, tgl, ket,
                    jml, ktgrakun, namauser);
            return 1;
        } else if (tomb.equals("hapus")) {
            // For hapus, idt holds a whole line id such as T77-10. The answer is the number of
            // lines removed, or 0 when none matched; any other tomb also gives 0.
            try (PreparedStatement ps = getConnection(dbname).prepareStatement("DELETE FROM journal WHERE idjournal=?")) {
                ps.setString(1, idt);
                return ps.executeUpdate();
            }
        }
        return 0;
    }
}
