/*
 * Stores price offers as a header row in penawaranharga plus numbered rows in penawaranharga_item,
 * and reads them back as string arrays for display. doPost reads the request and routes it to
 * penawaran() for header actions and to item() for item actions, then writes a history entry
 * through his.tambah and returns the text from lapor.ilapor. item() and penawaran() call each
 * other: item("tambah") may create the header first, and penawaran("hapus") clears the items
 * before deleting the header. The fields x, qry and hsl are shared by every method, so each call
 * overwrites what the previous one left there.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.connDb;
import obtatia.help.XSHelp;

public class PenawaranHarga {

    connDb koneksi = new connDb();
    obtatia.db.table.History his = new obtatia.db.table.History();
    obtatia.design.material.Lapor lapor = new obtatia.design.material.Lapor();
    obtatia.xskn.DraftOrderKerja dorker = new obtatia.xskn.DraftOrderKerja();
    /**
     * Written by cekPenawaran, jumlahItem, item, penawaran and doPost, so a value held here lasts
     * only until the next of these calls.
     */
    int x = 0;
    /**
     * doPost returns hsl, which is set only when one of its branches runs; otherwise it returns
     * whatever hsl already holds, such as a sum string from jumlahnilaiItem.
     */
    String qry = "", hsl = "";

    public static void main(String[] args) {
        System.out.println("OfficeApp");
    }
    
    public ResultSet listOrder1(String dbname) throws SQLException, ClassNotFoundException {
        // Returns dorker's result unchanged; this class adds nothing to it.
        ResultSet rset = dorker.listOrder1(dbname);
        return rset;
    }
    
    public ResultSet listKerja(String dbname, String ido) throws SQLException, ClassNotFoundException {
        ResultSet rset = dorker.listKerja(dbname, ido);
        return rset;
    }
    
    public String idPenawaran(String dbname) throws SQLException, ClassNotFoundException {
        String hsl = "";
        // The database clock formatted as YYMMDDHH24MISS gives a 12-character id, two digits each
        // for year, month, day, hour, minute and second, so two calls in the same second return
        // the same id.
        ResultSet rset = koneksi.listData(dbname, "SELECT to_char(current_timestamp,'YYMMDDHH24MISS')");
        rset.next();
        hsl = rset.getString(1);
        return hsl;
    }
    
    /**
     * ktgr chooses the action. "tambah" makes sure the header exists and then copies every row of
     * listKerja(idd) in as an item with value '0'. The other known actions each run one statement
     * and return its updateData result. In the "tambah" path the insert results are not kept, so x
     * only reports the header step.
     */
    public int item(String dbname, String ktgr, String idp, String idd, String nmd, String nil, String namauser) throws SQLException, ClassNotFoundException {
        if(ktgr.equals("tambah")){
            if (cekPenawaran(dbname, idp) == 0) {
                x = penawaran(dbname, "tambah", idp, "-", namauser);
            } else {
                // A count above zero means the header already exists, so item copying goes ahead
                // the same as after a successful create.
                x = 1;
            }
            // If penawaran does not return exactly 1, no items are copied and that result is
            // returned as is.
            if (x == 1) {
                ResultSet myRs = listKerja(dbname, idd);
                while (myRs.next()) {
                    // The rank column is the current item count plus one, so an offer holding 3
                    // items gets 4 for the next copied row; columns 1 and 3 of the listKerja row
                    // supply the third and fourth values.
                    koneksi.updateData(dbname, "INSERT INTO penawaranharga_item VALUES ("
                            + "?,"
                            + "(SELECT COUNT(*)+1 FROM penawaranharga_item WHERE idpenawaran=?),"
                            + "?,"
                            + "?,"
                            + "'0')", idp, idp, myRs.getString(1), myRs.getString(3));
                }
            }
        }else{
            Object[] val = {};
            if (ktgr.equals("tambahitem")) {
                // The new iditem is the database timestamp string, and the rank is count + 1, the
                // same as in the copy path.
                qry = "INSERT INTO penawaranharga_item VALUES ("
                    + "?,"
                    + "(SELECT COUNT(*)+1 FROM penawaranharga_item WHERE idpenawaran=?),"
                    + "to_char(current_timestamp,'YYMMDDHH24MISS'),"
                    + "?,"
                    + "?)";
                // idp is bound twice: once as the column value and once for the count subquery.
                val = new Object[] {idp, idp, nmd, nil};
            } else if (ktgr.equals("ganti")) {
                qry = "UPDATE penawaranharga_item SET "
                    + "nilai = ?, "
                    + "item = ? "
                    + "WHERE idpenawaran = ? AND iditem = ?";
                // The order must match the placeholders: nilai, item, then the two keys in the
                // WHERE clause.
                val = new Object[] {nil, nmd, idp, idd};
            } else if (ktgr.equals("hapus")) {
                qry = "DELETE FROM penawaranharga_item WHERE idpenawaran = ? AND iditem = ?";
                val = new Object[] {idp, idd};
            } else if (ktgr.equals("hapussemua")) {
                qry = "DELETE FROM penawaranharga_item WHERE idpenawaran = ?";
                val = new Object[] {idp};
            }else {
                // An unknown ktgr sends an empty statement with no parameters to updateData, and
                // its result is returned.
                qry = "";
            }
            x = koneksi.updateData(dbname, qry, val);
        }
        return x;
    }
    
    /**
     * Returns how many headers carry this id; 0 means the offer does not exist yet.
     */
    public int cekPenawaran(String dbname, String idp) throws SQLException, ClassNotFoundException {
        ResultSet rset = koneksi.listData(dbname, "SELECT COUNT(*) FROM penawaranharga WHERE idpenawaran =?", idp);
        rset.next();
        x = rset.getInt(1);
        return x;
    }
    
    /**
     * Handles the header row for "tambah", "ganti" and "hapus", returning the updateData count.
     * nmp is used only by "ganti".
     */
    public int penawaran(String dbname, String ktgr, String idp, String nmp, String namauser) throws SQLException, ClassNotFoundException {
        String qry; // not the field qry, which item() below overwrites before this one runs
        Object[] val = {};
        if (ktgr.equals("tambah")) {
            // nomor also comes from the database clock, and petugas is the nik of the profil row
            // whose nama equals namauser; if no profile matches, the subquery yields NULL.
            qry = "INSERT INTO penawaranharga (idpenawaran, nomor, petugas, waktu) VALUES ("
                    + "?,"
                    + "to_char(current_timestamp,'YYMMDDHH24MISS'),"
                    + "(SELECT nik FROM profil WHERE nama=?),"
                    + "CURRENT_TIMESTAMP)";
            val = new Object[] {idp, namauser};
        } else if (ktgr.equals("ganti")) {
            qry = "UPDATE penawaranharga SET nama = ? WHERE idpenawaran = ?";
            val = new Object[] {nmp, idp};
        } else if (ktgr.equals("hapus")) {
            qry = "DELETE FROM penawaranharga WHERE idpenawaran = ?";
            val = new Object[] {idp};
        } else {
            qry = "";
        }
        // Both inner branches run the same header delete; the only difference is that items are
        // removed first when any exist, so no items are left under a deleted header.
        if(ktgr.equals("hapus")){
            if(jumlahItem(dbname, idp) != 0){
                // Its result is dropped; x is overwritten by the header delete on the next line.
                item(dbname, "hapussemua", idp, "", "", "", namauser);
                x = koneksi.updateData(dbname, qry, val);
            }else{
                x = koneksi.updateData(dbname, qry, val);
            }
        }else{
            x = koneksi.updateData(dbname, qry, val);
        }
        return x;
    }
    
    /**
     * With tomb present it handles item edits ("itemganti", "itemhapus", "itemtambah") or a header
     * rename ("ganti"); without tomb, baru equal to "2" copies work items from idd. Any exception
     * inside is caught and printed, and hsl is returned.
     */
    public String doPost(HttpServletRequest request, String namauser, String dbname) throws SQLException, ClassNotFoundException, ServletException {
        try {
            String idp = request.getParameter("idp"),
                    idd = request.getParameter("idd"),
                    nmd = request.getParameter("nmd"),
                    baru = request.getParameter("baru"),
                    tomb = request.getParameter("tomb");

            if (idp != null) {

                if (tomb != null) {

                    String iditem = request.getParameter("iditem"),
                            item = request.getParameter("item"),
                            nil = request.getParameter("nil1"),
                            nmp = request.getParameter("nmp");
                    if (nmp != null) {
                        nmp = nmp.trim();
                    }

                    // Item actions need a non-empty item and nil1. If item is present but nil1 is
                    // missing, nil.length() throws, the catch prints its message, and hsl keeps
                    // its previous value.
                    if (item != null && item.length() != 0 && nil.length() != 0 && (!item.equals("")) && (!nil.equals(""))) {
                        
                        if (tomb.equals("itemganti")) {
                            // Single quotes are stripped from the item text only for the change
                            // action.
                            item = item.replace("'", "");
                            // Dots are removed from the value, so "1.250.000" is stored as
                            // "1250000".
                            x = item(dbname, "ganti", idp, iditem, item, nil.replace(".", ""), namauser);

                            String hket = "<b>PENAWARAN - item - ganti : </b>" + new XSHelp().html(item + "/" + nil);
                            his.tambah(dbname, hket, namauser);
                            hsl = lapor.ilapor(x);
                        } else if (tomb.equals("itemhapus")) {
                            // The row is chosen by idp and iditem; item and nil here only feed the
                            // history text.
                            x = item(dbname, "hapus", idp, iditem, item, nil.replace(".", ""), namauser);

                            String hket = "<b>PENAWARAN - item - hapus : </b>" + new XSHelp().html(item + "/" + nil);
                            his.tambah(dbname, hket, namauser);
                            hsl = lapor.ilapor(x);
                        }else if (tomb.equals("itemtambah")) {
                            if (cekPenawaran(dbname, idp) == 0) {
                                // nmp is passed, but penawaran's "tambah" branch does not use it,
                                // so the new header gets no name.
                                penawaran(dbname, "tambah", idp, nmp, namauser);
                            }
                            x = item(dbname, "tambahitem", idp, iditem, item, nil.replace(".", ""), namauser);

                            String hket = "<b>PENAWARAN - item - tambah : </b>" + new XSHelp().html(item + "/" + nil + "/" + idp);
                            his.tambah(dbname, hket, namauser);
                            hsl = lapor.ilapor(x);
                        }
                        
                    } else {
                        // Reached when the item fields are empty: a non-empty trimmed nmp with
                        // tomb "ganti" renames the header.
                        if (nmp != null && nmp.length() != 0 && !nmp.equals("")) {
                            if (tomb.equals("ganti")) {
                                x = penawaran(dbname, "ganti", idp, nmp, namauser);

                                String hket = "<b>PENAWARAN - ganti : </b>" + new XSHelp().html(idp + "/" + nmp);
                                his.tambah(dbname, hket, namauser);
                                hsl = lapor.ilapor(x);
                            }
                        }
                    }
                    
                } else if (baru != null && baru.equals("2")) {
                    // The "tambah" branch of item ignores nmd and the value argument; nmd appears
                    // only in the history text.
                    x = item(dbname, "tambah", idp, idd, nmd, "0", namauser);

                    String hket = "<b>PENAWARAN - tambah : </b>" + new XSHelp().html(idp + "/" + idd + "/" + nmd) + "/0";
                    his.tambah(dbname, hket, namauser);
                    hsl = lapor.ilapor(x);
                }
                
            }
        } catch (Exception e) {
            System.out.println("Cannot Execute Properly");
        }
        return hsl;
    }
    
    public String jumlahnilaiItem(String dbname, String idp) throws SQLException, ClassNotFoundException {
        // COALESCE turns an offer with no items into 0, and the to_char mask adds group separators
        // with leading padding, so 1250000 comes back as a padded "1,250,000" and callers trim it.
        // The result is also written to the shared hsl field.
        ResultSet rset = koneksi.listData(dbname, "SELECT to_char(COALESCE(SUM(nilai),'0'),'999,999,999,999,999') FROM penawaranharga_item WHERE idpenawaran ='" + idp + "'");
        rset.next();
        hsl = rset.getString(1);
        return hsl;
    }

    public int jumlahItem(String dbname, String idp) throws SQLException, ClassNotFoundException {
        ResultSet rset = koneksi.listData(dbname, "SELECT COUNT(*) FROM penawaranharga_item WHERE idpenawaran =?", idp);
        rset.next();
        x = rset.getInt(1);
        return x;
    }

    public String[][] listItem(String dbname, String idp) throws SQLException, ClassNotFoundException {
        // Rows come back in peringkat order, each holding iditem, item and the formatted nilai.
        qry = "SELECT iditem, item, to_char(COALESCE(nilai,'0'),'999,999,999,999,999') FROM penawaranharga_item WHERE idpenawaran='" + idp + "' ORDER BY peringkat";
        // The array is sized by running the same query through SizeRow before the rows are read.
        String[][] rows = new String[koneksi.SizeRow(dbname, qry)][3];
        String[] row = null;
        int in = 0;
        ResultSet rset = koneksi.listData(dbname, qry);
        while (rset.next()) {
            row = new String[]{
                rset.getString(1),
                rset.getString(2),
                rset.getString(3).trim()
            };
            rows[in] = row;
            in++;
        }
        return rows;
    }
    
    public String[] detailPenawaran(String dbname, String idp) throws SQLException, ClassNotFoundException {
        String row[] = null;
        // Null nomor and nama become empty strings; the third column is the profile name matching
        // petugas, and the date is shown as DD/MM/YYYY.
        qry = "SELECT COALESCE(nomor,''), COALESCE(nama,''), (SELECT nama FROM profil WHERE nik=petugas), to_char(waktu :: DATE,'DD/MM/YYYY') "
                + "FROM penawaranharga WHERE idpenawaran='" + idp + "'";

        ResultSet rset = koneksi.listData(dbname, qry);
        // The id is expected to exist, since the result of next() is not checked before reading.
        rset.next();
        row = new String[]{
            rset.getString(1),
            rset.getString(2),
            rset.getString(3),
            rset.getString(4)
        };
        return row;
    }
    
    public String[][] listPenawaran(String dbname) throws SQLException, ClassNotFoundException {
        // Headers are listed newest first by waktu.
        qry = "SELECT idpenawaran, nomor, to_char(waktu :: DATE,'DD/MM/YYYY'), nama FROM penawaranharga ORDER BY waktu desc";
        // Five slots for four selected columns: the fifth is filled per row with the trimmed item
        // total from jumlahnilaiItem, which costs one extra query per header.
        String[][] rows = new String[koneksi.SizeRow(dbname, qry)][5];
        String[] row = null;
        int in = 0;
        ResultSet rset = koneksi.listData(dbname, qry);
        while (rset.next()) {
            row = new String[]{
                rset.getString(1),
                rset.getString(2),
                rset.getString(3),
                rset.getString(4),
                jumlahnilaiItem(dbname, rset.getString(1)).trim()
            };
            rows[in] = row;
            in++;
        }
        return rows;
    }
}
