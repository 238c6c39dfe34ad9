/*
 * Keeps SKMHT records tied to an orderkerja row, each with a start date, a number, an end date and
 * a status timestamp that stays NULL while the record is open. doPost checks the request, passes
 * tomb to aksi as the action name, logs the change with his.tambah and returns the lapor.ilapor
 * text. The read methods compute selisih as the end date minus current_date, so open records can
 * be sorted by the nearest end date. cek counts the open records of an order, and list1 reads the
 * one ending first.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.connDb;

public class SKMHT {

    connDb koneksi = new connDb();
    obtatia.db.table.History his = new obtatia.db.table.History();
    obtatia.design.material.Lapor lapor = new obtatia.design.material.Lapor();
    int x = 0;
    
    public static void main(String[] args) {
        System.out.println("OfficeApp");
    }
    
    public String[] detailOrder(String dbname, String ido) throws SQLException, ClassNotFoundException{
        String[] row = null;
        // Also fetches the name of the order's customer category through a subquery; the order is
        // expected to exist, since next() is not checked.
        ResultSet rset = koneksi.listData(dbname,
                "SELECT nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, COALESCE(keterangan,''), (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori) "
                + "FROM orderkerja WHERE idorder='"+ido+"'");
        rset.next();
        row = new String[]{
            rset.getString(1),
            rset.getString(2),
            rset.getString(3),
            rset.getString(4),
            rset.getString(5),
            rset.getString(6)
        };
        return row;
    }
    
    public int aksi(String dbname, String aksi, String ido, String ids, String tgl, String nom, String tgl1) throws SQLException, ClassNotFoundException{
        String qry = "";
        // This default {ido, ids} is what "hapus" and both status actions bind; "tambah" and
        // "ganti" replace it with their own parameter lists.
        Object[] v = {ido, ids};
        switch (aksi) {
            case "tambah":
                // The new idskmht is the database timestamp string, so two records added in the
                // same second get the same id.
                qry = "INSERT INTO skmht (idskmht, tgl, nomor, tglselesai, idorder) VALUES ("
                        + "to_char(current_timestamp,'YYMMDDHH24MISS'),"
                        + "?,"
                        + "?,"
                        + "?,"
                        + "?)";
                v = new Object[]{tgl, nom, tgl1, ido};
                break;
            case "ganti":
                qry = "UPDATE skmht SET "
                        + "tgl=?, nomor=?, tglselesai=? "
                        + "WHERE idorder=? AND idskmht = ?";
                v = new Object[]{tgl, nom, tgl1, ido, ids};
                break;
            case "hapus":
                qry = "DELETE FROM skmht WHERE idorder=? AND idskmht = ?";
                break;
            case "status-selesai":
                // Setting status closes the record, and "status-batal" clears it to NULL, which
                // brings it back into listall, cek and list1.
                qry = "UPDATE skmht SET status=CURRENT_TIMESTAMP WHERE idorder=? AND idskmht = ?";
                break;
            case "status-batal":
                qry = "UPDATE skmht SET status = NULL WHERE idorder=? AND idskmht = ?";
                break;
            default:
                // An unknown action sends an empty statement with no parameters to updateData.
                qry = "";
                v = new Object[]{};
                break;
        }
        
        x = koneksi.updateData(dbname, qry, v);
        
        return x;
    }
    
    public ResultSet list(String dbname, String ido) throws SQLException, ClassNotFoundException{
        // Returns both raw and DD/MM/YYYY forms of each date, plus selisih and status, for every
        // record of the order, open or closed.
        ResultSet rset = koneksi.listData(dbname,"SELECT idskmht, tgl, to_char(tgl,'DD/MM/YYYY'), nomor, tglselesai, to_char(tglselesai,'DD/MM/YYYY'), (tglselesai-current_date) AS selisih, status "
                + "FROM skmht WHERE idorder='"+ido+"'");
        return rset;
    }
    
    public ResultSet listall(String dbname) throws SQLException, ClassNotFoundException{
        // Lists open records from all orders, earliest end date first because ORDER BY selisih
        // puts the smallest differences first.
        ResultSet rset = koneksi.listData(dbname,
                "SELECT idskmht, to_char(tgl,'DD/MM/YYYY'), nomor, to_char(tglselesai,'DD/MM/YYYY'), (tglselesai-current_date) AS selisih, idorder "
                + "FROM skmht WHERE status IS NULL ORDER BY selisih");
        return rset;
    }
    
    public int cek(String dbname, String ido) throws SQLException, ClassNotFoundException{
        ResultSet rset = koneksi.listData(dbname, "SELECT COUNT(*) FROM skmht WHERE idorder = '"+ido+"' AND status IS NULL");
        rset.next();
        x = rset.getInt(1);
        return x;
    }
    
    public String[] list1(String dbname, String ido) throws SQLException, ClassNotFoundException{
        String[] row = null;
        // Reads only the open record with the earliest end date; at least one must exist, as
        // next() is not checked, and cek gives that count.
        ResultSet rset = koneksi.listData(dbname, 
                "SELECT to_char(tgl,'DD Month YYYY'), nomor, to_char(tglselesai,'DD Month YYYY'), (tglselesai-current_date) AS selisih "
                + "FROM skmht WHERE idorder='"+ido+"' AND status IS NULL ORDER BY selisih LIMIT 1 ");
        rset.next();
        row = new String[]{
            rset.getString(1),
            rset.getString(2),
            rset.getString(3),
            rset.getString(4)
        };
        return row;
    }
    
    public String doPost(HttpServletRequest request, String namauser, String dbname) throws SQLException, ClassNotFoundException, ServletException {
        String hsl = "";
        try {
            String ido = request.getParameter("ido"),
                    ids = request.getParameter("ids"),
                    tomb = request.getParameter("tomb"),
                    tgl = request.getParameter("tgl"),
                    nom = request.getParameter("nom"),
                    tgl1 = request.getParameter("tgl1");
            
            // tgl and tgl1 must be non-empty for every action, including deletes and status
            // changes that do not use them; ids and nom may be missing.
            if(ido != null && tomb != null && tgl != null && tgl1 != null && !tgl.equals("") && !tgl1.equals("")){
                
                x = aksi(dbname, tomb, ido, ids, tgl, nom, tgl1);
                
                String hket = "<b>SKMHT :</b> "+new obtatia.help.XSHelp().html(tomb)+": "+new obtatia.help.XSHelp().html(tgl)+"/"+new obtatia.help.XSHelp().html(nom)+"/"+new obtatia.help.XSHelp().html(tgl1);
                his.tambah(dbname, hket, namauser);
                hsl = lapor.ilapor(x);
            }
            
        } catch (Exception e) {
            System.out.println("Cannot Execute Properly");
            // Any exception is reported through lapor.ilapor(0), the same as a statement that
            // changed nothing.
            hsl = lapor.ilapor(0);
        }
        return hsl;
    }
    
}
