/*
 * Keeps a ledger of materai movements: rows of jenis M add quantity and rows of jenis K subtract
 * it. It provides the stock, year or month totals, and listings. doPost decides from request
 * parameters whether to add or delete a row, logs the action to history and returns a message
 * built by Lapor. Values go into SQL text through sqlText, and counts pass through the shared
 * field x.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.connDb;
import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.help.XSHelp;

public class Materai {

    connDb koneksi = new connDb();
    History his = new History();
    Lapor lapor = new Lapor();

    /**
     * Holds the last count produced by stok, hapus or tambah on this instance.
     */
    int x = 0;
    public static void main(String args[]) {
        System.out.println("ObtaTia");
    }

    public int stok(String dbname) throws SQLException, ClassNotFoundException {
        // Stock is incoming minus outgoing; for example, M rows of 100 and 50 with a K row of 30
        // give 120. An empty table sums to null, which getInt reads as 0.
        ResultSet rset = koneksi.listData(dbname, "SELECT "
                + "sum(CASE WHEN jenis='M' THEN qty ELSE 0 END)-sum(CASE WHEN jenis='K' THEN qty ELSE 0 END) "
                + "FROM materai");
        rset.next();
        x = rset.getInt(1);
        return x;
    }

    /**
     * Doubles single quotes so a value stays inside its SQL string literal. Null passes through
     * and prints as null.
     */
    private static String sqlText(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * th is the year and bl the month, and a null bl totals the whole year. Returns the M sum,
     * then the K sum, each null when no rows match.
     */
    public String[] rekap(String dbname, String th, String bl) throws SQLException, ClassNotFoundException {
        String row[] = null;
        String qry = "";
        th = sqlText(th);
        bl = sqlText(bl);
        if (bl != null) {
            qry = "SELECT SUM(qty), "
                    + "(SELECT SUM(qty) FROM materai WHERE jenis='K' AND extract(YEAR FROM tgl)='" + th + "' AND extract(MONTH FROM tgl)='" + bl + "') "
                    + "FROM materai WHERE jenis='M' AND extract(YEAR FROM tgl)='" + th + "' AND extract(MONTH FROM tgl)='" + bl + "'";
        } else {
            qry = "SELECT SUM(qty), "
                    + "(SELECT SUM(qty) FROM materai WHERE jenis='K' AND extract(YEAR FROM tgl)='" + th + "') "
                    + "FROM materai WHERE jenis='M' AND extract(YEAR FROM tgl)='" + th + "'";
        }
        ResultSet rset = koneksi.listData(dbname, qry);
        rset.next();
        row = new String[]{rset.getString(1), rset.getString(2)};
        return row;
    }

    /**
     * Uses the same year and optional month filter as rekap and lists every movement in id order,
     * with petugas shown by name.
     */
    public ResultSet list(String dbname, String th, String bl) throws SQLException, ClassNotFoundException {
        String qry = "";
        th = sqlText(th);
        bl = sqlText(bl);
        if (bl != null) {
            qry = "SELECT idmaterai, to_char(tgl,'DD Month YYYY'), jenis, "
                    + "(SELECT nama FROM profil WHERE nik=petugas), keterangan, qty "
                    + "FROM materai WHERE extract(YEAR FROM tgl)='" + th + "' AND extract(MONTH FROM tgl)='" + bl + "' ORDER BY idmaterai";
        } else {
            qry = "SELECT idmaterai, to_char(tgl,'DD Month YYYY'), jenis, "
                    + "(SELECT nama FROM profil WHERE nik=petugas), keterangan, qty "
                    + "FROM materai WHERE extract(YEAR FROM tgl)='" + th + "' ORDER BY idmaterai";
        }
        ResultSet rset = koneksi.listData(dbname, qry);
        return rset;
    }

    public int hapus(String dbname, String ida) throws SQLException, ClassNotFoundException {
        x = koneksi.updateData(dbname, "DELETE FROM materai WHERE idmaterai='" + sqlText(ida) + "'");
        return x;
    }

    public int tambah(String dbname, String tgl, String jenis, String ptgs, String ket, String angka) throws SQLException, ClassNotFoundException {
        // The id is a database timestamp down to the second. jenis is uppercased so m or k still
        // match stok and rekap, and a null jenis throws. Columns are positional.
        x = koneksi.updateData(dbname, "INSERT INTO materai "
                + "VALUES (to_char(current_timestamp,'YYMMDDHH24MISS'),"
                + "'" + sqlText(tgl) + "','" + sqlText(jenis.toUpperCase()) + "','" + sqlText(ptgs) + "','" + sqlText(ket) + "','" + sqlText(angka) + "')");
        return x;
    }

    /**
     * A present jenis means add; otherwise a present idh means delete. With neither, the result is
     * empty text. Any exception yields ilapor(0).
     */
    public String doPost(HttpServletRequest request, String namauser, String dbname) throws SQLException, ClassNotFoundException, ServletException {
        String hsl = "";
        try {
            String jenis = request.getParameter("jenis");
            String idh = request.getParameter("idh");

            if (jenis != null) {                
                String tgl = request.getParameter("tgl");
                if (tgl != null) {
                    // An empty tgl stops before inserting and reports through slapor("ggl"). A
                    // missing angka does nothing and leaves hsl empty.
                    if (tgl.equals("")) {
                        hsl = lapor.slapor("ggl");
                    } else {
                        String angka = request.getParameter("angka");
                        if (angka != null) {
                            // Thousands separators are removed, so 1,250 becomes 1250.
                            angka = angka.replace(",", "");
                            String ptgs = request.getParameter("ptgs");
                            String ket = request.getParameter("ket");
                            if (ket != null) {
                                // Apostrophes are removed from ket before it is stored.
                                ket = ket.replace("'", "");
                            }
                            x = tambah(dbname, tgl, jenis, ptgs, ket, angka);
                            // Each part is escaped separately by XSHelp.html for the history line.
                            String hket = "<b>MATERAI :</b> : " + new XSHelp().html(tgl) + "/" + new XSHelp().html(jenis) + "/" + new XSHelp().html(ptgs) + "/" + new XSHelp().html(ket) + "/" + new XSHelp().html(angka);
                            his.tambah(dbname, hket, namauser);
                            // The reply is built from the update count x.
                            hsl = lapor.ilapor(x);
                        }
                    }
                }
                } else if (idh != null) {
                    String nmh = request.getParameter("nmh");
                    String qty = request.getParameter("qty");
                    String jns = request.getParameter("jns");
                    // Deletes by idh; nmh, jns and qty are used only for the history text.
                    x = hapus(dbname, idh);
                    String hket = "<b>MATERAI - Hapus :</b> : " + new XSHelp().html(nmh) + "/" + new XSHelp().html(jns) + "/" + new XSHelp().html(qty);
                    his.tambah(dbname, hket, namauser);
                    hsl = lapor.ilapor(x);
                }
        } catch (Exception e) {
            System.out.println("Cannot Execute Properly");
            hsl = lapor.ilapor(0);
        }
        return hsl;
    }

}
