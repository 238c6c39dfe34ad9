/*
 * Reads and edits the notary records in the notaris table, and only rows with status aktif are
 * listed or shown. Updates and inserts build SQL text with values escaped through sqlText, and
 * counts go through the shared field x. diHome adds counts of open orders and their unfinished
 * work.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;

import obtatia.db.connDb;

public class Notaris {

    connDb koneksi = new connDb();

    int x = 0;

    public static void main(String args[]) {
        System.out.println("ObtaTia");
    }

    public ResultSet list(String dbname) throws SQLException, ClassNotFoundException {
        // Returns every column of each active row, in table order.
        ResultSet rset = koneksi.listData(dbname, "SELECT * FROM notaris WHERE status='aktif'");
        return rset;
    }

    public int cek(String dbname) throws SQLException, ClassNotFoundException {
        ResultSet cek = koneksi.listData(dbname, "SELECT COUNT(*) FROM notaris WHERE status='aktif'");
        cek.next();
        x = cek.getInt(1);
        return x;
    }

    private static String sqlText(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    public int ganti(String dbname, String idn, String nama, String alamat, String kota, String telp, String fax, String email) throws SQLException, ClassNotFoundException {
        // Updates the row whose idnotaris equals idn and leaves its status as it is.
        x = koneksi.updateData(dbname, "UPDATE notaris SET nama='" + sqlText(nama) + "', alamat='" + sqlText(alamat) + "', kota='" + sqlText(kota) + "', fax='" + sqlText(fax) + "', telp='" + sqlText(telp) + "', email='" + sqlText(email) + "' WHERE idnotaris='" + sqlText(idn) + "'");
        return x;
    }

    public int tambah(String dbname, String nama, String alamat, String kota, String telp, String fax, String email) throws SQLException, ClassNotFoundException {
        // Values are positional: a timestamp id, then the six fields, then status aktif.
        x = koneksi.updateData(dbname, "INSERT INTO notaris VALUES (to_char(current_timestamp,'YYMMDDHH24MISS'),"
                + "'" + sqlText(nama) + "','" + sqlText(alamat) + "','" + sqlText(kota) + "','" + sqlText(telp) + "',"
                + "'" + sqlText(fax) + "','" + sqlText(email) + "','aktif')");
        return x;
    }
    
    public String[] diHome(String dbname) throws SQLException, ClassNotFoundException {
        String row[] = null;
        // The first value counts orders with neither tglselesai nor status set. The second counts
        // kerja rows with a null status that belong to those orders.
        ResultSet rset = koneksi.listData(dbname, "SELECT COUNT(*) AS jml, "
                + "(SELECT COUNT(*) AS jml FROM kerja WHERE status is null AND idorder IN (SELECT idorder FROM orderkerja WHERE tglselesai is null AND status IS NULL)) "
                + "FROM orderkerja WHERE tglselesai is null AND status IS NULL");
        rset.next();
        row = new String[]{rset.getString(1), rset.getString(2)};
        return row;
    }
    
    public String[] detail(String dbname) throws SQLException, ClassNotFoundException {
        String row[] = null;
        // Without ORDER BY, any active row may come back when several exist. With none, next() is
        // false and getString throws. The first seven columns are returned.
        ResultSet rset = koneksi.listData(dbname, "SELECT * FROM notaris WHERE status='aktif' LIMIT 1");
        rset.next();
        row = new String[]{rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4),
        	rset.getString(5), rset.getString(6), rset.getString(7)};
        return row;
    }

}
