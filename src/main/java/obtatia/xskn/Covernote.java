/*
 * Lists the covernote rows of an order and marks, reopens, deletes or inserts one of them. doPost
 * reads the request parameters, uppercases the order id and hands them to covernote. covernote
 * returns a numeric outcome, which doPost turns into an HTML message through lapor and, for the
 * action taken, writes to the history log. A row whose status is null counts as open, and the list
 * queries filter on that. The field x carries the outcome from covernote back into doPost.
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

public class Covernote extends connDb {

    History his = new History();
    Lapor lapor = new Lapor();
    /**
     * Holds the last outcome code; because it is an instance field, every call on the same object
     * reads and overwrites it.
     */
    int x = 0;

    public static void main(String[] args) {
        System.out.println("SampleVendor");
    }

    /**
     * cov picks the query: "cov1" gives one summary row, "cov2" gives the open rows with their
     * days left, and any other value gives every row with its status. A null cov throws before any
     * query runs.
     */
    public ResultSet list(String dbname, String ido, String cov) throws SQLException, ClassNotFoundException {
        String qry = "";
        if (cov.equals("cov1")) {
            // The third column is the id of the row with the latest tgl. Taking the MAX of
            // tgl-current_date does this: with dates of 1 Jan and 1 Mar, 1 Mar gives the larger
            // difference.
            qry = "SELECT COUNT(*), (SELECT COUNT(*) FROM covernote WHERE idorder='" + ido + "' AND status IS NULL), (SELECT idcovernote FROM covernote WHERE idorder='" + ido + "' AND (tgl-current_date)=(SELECT MAX(tgl-current_date) FROM covernote WHERE idorder='" + ido + "')) FROM covernote WHERE idorder='" + ido + "'";
        } else if (cov.equals("cov2")) {
            qry = "SELECT idcovernote, to_char(tgl,'DD Month YYYY'), nomor, to_char(tglselesai,'DD Month YYYY'), (tglselesai-current_date) AS selisih FROM covernote WHERE idorder='" + ido + "' AND status IS NULL";
        } else {
            qry = "SELECT idcovernote, to_char(tgl,'DD Month YYYY'), nomor, to_char(tglselesai,'DD Month YYYY'), status FROM covernote WHERE idorder='" + ido + "'";
        }
        ResultSet rset = listData(dbname, qry);
        return rset;
    }

    /**
     * Returns 0 when tgl or tgls is empty, or when anything throws, including a null tgl.
     * Otherwise the first non-null of idc, btl and idhc picks the action, checked in that order,
     * and an insert happens only when all three are null.
     */
    public int covernote(String dbname, String ido, String nmc, String tgl, String tgls, String idc, String idhc, String btl) throws SQLException, ClassNotFoundException {

        try {
            if (!tgl.equals("") && !tgls.equals("")) {

                if (idc != null) {
                    // Stamping status closes the row, so cov2 and listAll stop showing it.
                    x = updateData(dbname, "UPDATE covernote SET status=current_timestamp WHERE idcovernote=? AND idorder=?", idc.toUpperCase(), ido);
                } else if (btl != null) {
                    // Clears status to reopen the row, undoing the idc branch.
                    x = updateData(dbname, "UPDATE covernote SET status=null WHERE idcovernote=? AND idorder=?", btl.toUpperCase(), ido);
                } else if (idhc != null) {
                    x = updateData(dbname, "DELETE FROM covernote WHERE idcovernote=? AND idorder=?", idhc.toUpperCase(), ido);
                } else {
                    ResultSet ccek1 = listData(dbname, "SELECT COUNT(*) FROM covernote WHERE idorder=? AND tgl=?", ido, tgl);
                    // COUNT(*) always yields exactly one row, so next() always lands on it.
                    ccek1.next();
                    if (ccek1.getInt(1) == 0) {
                        // Example: ido "ORD1" with nmc "12/ab c" becomes "12/AB C", then "12/ABC",
                        // then "12ABC", giving "ORD112ABC". Numbers that differ only in case,
                        // spaces or slashes map to the same id.
                        String idcv = ido + nmc.toUpperCase().replace(" ", "").replace("/", "");
                        // Values go in column order id, tgl, nomor, tglselesai, idorder, and
                        // status null makes the new row open.
                        x = updateData(dbname, "INSERT INTO covernote VALUES (?,?,?,?,?,null)", idcv, tgl, nmc, tgls, ido);

                    } else {
                        // 2 signals a covernote with the same date already exists for this order
                        x = 2;
                    }
                }

            } else {
                x = 0;
            }
        } catch (Exception e) {
            x = 0;
        }
        return x;
    }

    /**
     * thk filters by year and blk by month, and blk counts only when thk is also given. With no
     * year, rows are sorted by selisih ascending, so rows that are overdue (negative) or closest
     * to tglselesai come first.
     */
    public ResultSet listAll(String dbname, String thk, String blk) throws SQLException, ClassNotFoundException {
        String qry = "";
        if (thk != null && blk != null) {
            qry = "SELECT idcovernote, to_char(covernote.tgl,'DD Month YYYY'), covernote.nomor, to_char(covernote.tglselesai,'DD Month YYYY'), (covernote.tglselesai-current_date) AS selisih, covernote.idorder, orderkerja.nama, (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), orderkerja.keterangan, covernote.status FROM covernote INNER JOIN orderkerja ON covernote.idorder=orderkerja.idorder WHERE covernote.status IS NULL AND extract(YEAR FROM covernote.tgl)='" + thk + "' AND extract(MONTH FROM covernote.tgl)='" + blk + "' ORDER BY covernote.tgl";
        } else if (thk != null && blk == null) {
            qry = "SELECT idcovernote, to_char(covernote.tgl,'DD Month YYYY'), covernote.nomor, to_char(covernote.tglselesai,'DD Month YYYY'), (covernote.tglselesai-current_date) AS selisih, covernote.idorder, orderkerja.nama, (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), orderkerja.keterangan, covernote.status FROM covernote INNER JOIN orderkerja ON covernote.idorder=orderkerja.idorder WHERE covernote.status IS NULL AND extract(YEAR FROM covernote.tgl)='" + thk + "' ORDER BY covernote.tgl";
        } else {
            qry = "SELECT idcovernote, to_char(covernote.tgl,'DD Month YYYY'), covernote.nomor, to_char(covernote.tglselesai,'DD Month YYYY'), (covernote.tglselesai-current_date) AS selisih, covernote.idorder, orderkerja.nama, (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), orderkerja.keterangan, covernote.status FROM covernote INNER JOIN orderkerja ON covernote.idorder=orderkerja.idorder WHERE covernote.status IS NULL ORDER BY selisih asc, covernote.tgl";
        }
        ResultSet rset = listData(dbname, qry);
        return rset;
    }

    /**
     * Returns an empty string when ido is missing, nmc is empty, or tgl or tgls is absent. In
     * those cases covernote is not called.
     */
    public String doPost(HttpServletRequest request, String namauser, String dbname) throws SQLException, ClassNotFoundException, ServletException {

        String hsl = "";
        try {
            String ido = request.getParameter("ido");
            if (ido != null) {
                ido = ido.toUpperCase();
                String nmc = request.getParameter("nmc");
                String tgl = request.getParameter("tgl");
                String tgls = request.getParameter("tgls");

                // Empty tgl or tgls pass this check, but covernote then returns 0.
                if (nmc != null && nmc.length() != 0 && tgl != null && tgls != null) {
                    String idc = request.getParameter("idc");
                    String idhc = request.getParameter("idhc");
                    String btl = request.getParameter("btl");
                    x = covernote(dbname, ido, nmc, tgl, tgls, idc, idhc, btl);
                    if (x == 2) {
                        hsl = "<br>Tanggal Covernote tidak boleh sama dengan tanggal covernote sebelumnya !!!";
                    } else {
                        hsl = lapor.ilapor(x);
                    }
                    // The idc, btl and idhc branches log whatever x came back as. A new insert is
                    // logged only when x is 1, so a rejected duplicate (2) or a failure is not
                    // recorded.
                    String hket = "";

                    if (idc != null) {
                        // Each request value passes through XSHelp.html before it is joined into
                        // the entry.
                        hket = "<b>COVERNOTE - Selesai :</b> " + new XSHelp().html(ido) + "/tgl: " + new XSHelp().html(tgl) + "/no: " + new XSHelp().html(nmc) + "/tgl selesai: " + new XSHelp().html(tgls);
                        his.tambah(dbname, hket, namauser);
                    } else if (btl != null) {
                        hket = "<b>COVERNOTE - Batal Selesai :</b> " + new XSHelp().html(ido) + "/tgl: " + new XSHelp().html(tgl) + "/no: " + new XSHelp().html(nmc) + "/tgl selesai: " + new XSHelp().html(tgls);
                        his.tambah(dbname, hket, namauser);
                    } else if (idhc != null) {
                        hket = "<b>COVERNOTE - Hapus :</b> " + new XSHelp().html(ido) + "/tgl: " + new XSHelp().html(tgl) + "/no: " + new XSHelp().html(nmc) + "/tgl selesai: " + new XSHelp().html(tgls);
                        his.tambah(dbname, hket, namauser);
                    } else if (x == 1) {
                        hket = "<b>COVERNOTE - Baru :</b> " + new XSHelp().html(ido) + "/tgl: " + new XSHelp().html(tgl) + "/no: " + new XSHelp().html(nmc) + "/tgl selesai: " + new XSHelp().html(tgls);
                        his.tambah(dbname, hket, namauser);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Cannot Execute Properly");
            // Any exception, including one from the history write, replaces the message with the
            // result for code 0.
            hsl = lapor.ilapor(0);
        }

        return hsl;
    }
}
