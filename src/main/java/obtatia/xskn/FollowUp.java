/*
 * Records and reports follow-up notes on work items of an order, along with per-user daily
 * activity counts and office reports. All queries are built as SQL text and run through koneksi.
 * doPost reads the request, calls tambah or hapus, then writes a line to history through his.
 * Every value placed inside a quoted literal goes through sqlText first. Methods that produce a
 * count store it in the shared field x before returning it, so x keeps the last result across
 * calls on the same instance.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.connDb;
import obtatia.db.table.History;
import obtatia.help.XSHelp;

public class FollowUp {

	connDb koneksi = new connDb();
    History his = new History();

    /**
     * Shared by doPost, ceklist, tambah and hapus. doPost returns it even when no branch runs, so
     * a reused instance can return the previous call's result.
     */
    int x = 0;
    public static void main(String args[]) {
        System.out.println("ObtaTia");
    }
    
    /**
     * Runs only when both ido and idk are present. tomb picks "tambah" or "hapus", and any other
     * value does nothing. A missing tomb throws inside the try and is swallowed by the catch, as
     * is any database error, which leaves x as it was.
     */
    public int doPost(HttpServletRequest request, String namauser, String dbname) throws ServletException, SQLException, ClassNotFoundException {
        try {
            String ido = request.getParameter("ido");
            String idk = request.getParameter("idk");
            String nmk = request.getParameter("nmk");
            String ket = request.getParameter("ket");
            String idf = request.getParameter("idf");
            String tomb = request.getParameter("tomb");

            if ((ido != null) && (idk != null)) {
                if (tomb.equals("tambah")) {
                    x = tambah(dbname, ido, idk, ket, namauser);
                    // The order id, nmk and ket are escaped together through XSHelp.html and
                    // placed after fixed HTML tags for the history line.
                    String hket = "<b>ORDER</b>/FollowUp | Tambah: " + new XSHelp().html(ido + "/" + nmk + "/" + ket);
    	            his.tambah(dbname, hket, namauser);
                } else if (tomb.equals("hapus")) {
                    // Deletion goes by idf alone; ido, nmk and ket only feed the history line.
                    x = hapus(dbname, idf);
                    String hket = "<b>ORDER</b>/FollowUp | Hapus: " + new XSHelp().html(ido + "/" + nmk + "/" + ket);
    	            his.tambah(dbname, hket, namauser);
                }
            }
        } catch (Exception e) {
            System.out.println("Cannot Execute Properly");
        }
        return x;
    }

    /**
     * Doubles each single quote, so O'Neil becomes O''Neil and stays within its SQL string
     * literal. Null stays null, which string concatenation then writes as the word null.
     */
    private static String sqlText(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    public int ceklist(String dbname, String ido, String idk) throws SQLException, ClassNotFoundException {
        ResultSet rset = koneksi.listData(dbname, "SELECT COUNT(*) FROM followup WHERE idorder='" + sqlText(ido) + "' AND idkerja='" + sqlText(idk) + "'");
        // COUNT(*) yields one row, so next() lands on it. The value is how many follow-ups this
        // order and work pair has.
        rset.next();
        x = rset.getInt(1);
        return x;
    }
    
    public ResultSet list(String dbname, String ido, String idk) throws SQLException, ClassNotFoundException {
        // The fifth column is petugas1's name from profil, and the sixth is waktu as
        // day-month-year with seconds. Ordering by idfollowup follows creation time within one
        // order, because tambah builds that id from the order id plus a timestamp.
        ResultSet rset = koneksi.listData(dbname, "SELECT idfollowup, idorder, idkerja, ket, (SELECT nama FROM profil WHERE nik=petugas1), to_char(waktu,'DD-MM-YY HH24:MI:SS') FROM followup WHERE idorder='" + sqlText(ido) + "' AND idkerja='" + sqlText(idk) + "' ORDER BY idfollowup");
        return rset;
    }
    
    public int tambah(String dbname, String ido, String idk, String ket, String namauser) throws SQLException, ClassNotFoundException {
        // The time comes from the database server, with one row per row of login. Only the first
        // row is read, and an empty login table makes getString fail.
        ResultSet myc = koneksi.listData(dbname, "SELECT to_char(current_timestamp,'YYMMDDHH24MISS') FROM login");
        myc.next();
        // id follow-up = id order + timestamp dari server database
        String idf = ido + myc.getString(1);
        // Values are positional, so their order must match the followup column order. petugas1 is
        // looked up as the nik whose nama equals namauser, and it is null if no name matches.
        x = koneksi.updateData(dbname, "INSERT INTO followup VALUES ('" + sqlText(idf) + "','" + sqlText(ido) + "','" + sqlText(idk) + "','" + sqlText(ket) + "', (SELECT nik FROM profil WHERE nama='" + sqlText(namauser) + "'), CURRENT_TIMESTAMP)");
        return x;
    }

    public int hapus(String dbname, String idf) throws SQLException, ClassNotFoundException {
        x = koneksi.updateData(dbname, "DELETE FROM followup WHERE idfollowup='" + sqlText(idf) + "'");
        return x;
    }
    
    /**
     * tg is a date string compared against tgl and against date(waktu).
     */
    public ResultSet listUser(String dbname, String tg) throws SQLException, ClassNotFoundException {
        tg = sqlText(tg);
        // Returns one row per profil whose status is y or null. The four counts for tg are: orders
        // with tgl tg and petugas this user; orders whose waktu falls on tg with petugas1 this
        // user; kerja rows done that day with a non-null status; and follow-ups written that day.
        ResultSet rset = koneksi.listData(dbname, "SELECT nik, nama, "
                + "(SELECT COUNT(*) FROM orderkerja WHERE tgl= '" + tg + "' AND petugas=profil.nik), "
                + "(SELECT COUNT(*) FROM orderkerja WHERE date(waktu)= '" + tg + "' AND petugas1=profil.nik), "
                + "(SELECT COUNT(*) FROM kerja WHERE date(waktu)= '" + tg + "' AND petugas1=profil.nik AND status is not null), "
                + "(SELECT COUNT(*) FROM followup WHERE date(waktu)= '" + tg + "' AND petugas1=profil.nik) "
                + "FROM profil WHERE COALESCE(status,'y')='y' order by nama asc");
        return rset;
    }
    
    /**
     * ktgr picks one of four queries, and a null ktgr throws from equals. Only idp and tgl are
     * escaped.
     */
    public ResultSet reportKantor(String dbname, String ktgr, String idp, String tgl) throws SQLException, ClassNotFoundException {
        idp = sqlText(idp);
        tgl = sqlText(tgl);
        String qry = "";
        if (ktgr.equals("orderin")) {
            // Selects orders by petugas and tgl. The last column counts that order's kerja rows
            // whose status is still null.
            qry = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), "
                    + "orderkerja.nama, alamat, keterangan, to_char(tglselesai,'DD Month YYYY'), "
                    + "(SELECT nama FROM profil WHERE nik=petugas), ketkirim, tglselesai, "
                    + "penerima, (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), "
                    + "bayar, (SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status is null)"
                    + " FROM orderkerja WHERE petugas ='" + idp + "' AND tgl= '" + tgl + "' ORDER BY idorder";
        } else if (ktgr.equals("orderout")) {
            // Same columns as orderin, but filtered by petugas1 and by the day of waktu.
            qry = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), "
                    + "orderkerja.nama, alamat, keterangan, to_char(tglselesai,'DD Month YYYY'), "
                    + "(SELECT nama FROM profil WHERE nik=petugas), ketkirim, tglselesai, "
                    + "penerima, (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), "
                    + "bayar, (SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status is null)"
                    + " FROM orderkerja WHERE petugas1 ='" + idp + "' AND date(waktu)= '" + tgl + "' ORDER BY idorder";
        } else if (ktgr.equals("kerjaout")) {
            // selisih is tglselesai minus today in days, so ascending order lists the most overdue
            // first; for example, -3 comes before 0, which comes before 5.
            qry = "SELECT idkerja, kerja, COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),''), "
                    + "kerja.status, to_char(tglmulai,'DD Month YYYY'), to_char(kerja.tglselesai,'DD Month YYYY'), "
                    + "(kerja.tglselesai-current_date) AS selisih, "
                    + "kerja.idorder, orderkerja.nama, "
                    + "(SELECT nama FROM profil WHERE nik=orderkerja.petugas), "
                    + "(SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), "
                    + "kerja.kategori, COALESCE(kerja.keterangan,''), COALESCE(orderkerja.keterangan,''), kerja.jkerja "
                    + "FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder "
                    + "WHERE kerja.status is not null AND kerja.petugas1 ='" + idp + "' "
                    + "AND date(kerja.waktu)= '" + tgl + "' ORDER BY selisih asc, orderkerja.nama, kerja";
        } else {
            // Any ktgr other than the three names lands here and reports the follow-ups idp wrote
            // on tgl, joined to their orders.
            qry = "SELECT idfollowup, followup.idorder, idkerja, ket, (SELECT kerja FROM kerja WHERE idkerja=followup.idkerja), "
                    + "(SELECT jkerja FROM kerja WHERE idkerja=followup.idkerja), "
                    + "orderkerja.nomor, orderkerja.nama, "
                    + "(SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), "
                    + "to_char(followup.waktu,'DD-MM-YY HH24:MI:SS'), COALESCE(orderkerja.keterangan,'') "
                    + "FROM followup INNER JOIN orderkerja ON followup.idorder=orderkerja.idorder "
                    + "WHERE followup.petugas1 ='" + idp + "' AND date(followup.waktu)= '" + tgl + "' ORDER BY idfollowup";
        }
        
        ResultSet rset = koneksi.listData(dbname, qry);
        return rset;
    }
}
