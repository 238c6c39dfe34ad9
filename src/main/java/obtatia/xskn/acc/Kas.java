/*
 * Records, deletes and reports cash entries kept in the acc table, building every SQL statement as
 * text and running it through one connDb object. doPost handles a request: a tgl parameter leads
 * to tambah, which builds an id, inserts the row and then asks Acc to post its journal. An idh
 * parameter instead logs a history line and then calls hapus, which deletes the row and its
 * journal by that id. The read methods choose fixed query shapes by a category string and by year,
 * month and day strings, where "0" (null in list) widens to the enclosing period.
 */
package obtatia.xskn.acc;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.connDb;
import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.help.XSHelp;

/**
 * Every method on an instance shares the fields below; x and hsl in particular carry the result of
 * the last write from one call to the next.
 */
public class Kas {

    /**
     * Every query and update in this class goes through this one object, always with the dbname
     * the caller passes in.
     */
    connDb koneksi = new connDb();
    /**
     * Receives a one-line description from doPost after each insert and before each delete.
     */
    History his = new History();
    /**
     * ilapor turns the integer result of a write into the string doPost returns; doPost passes 0
     * for an empty tgl and for any caught exception.
     */
    Lapor lapor = new Lapor();
    /**
     * Receives the journal side effects: transAcc after each insert and aksiJournal with
     * "hapus-id" after each delete.
     */
    Acc acc = new Acc();
    
    /**
     * Holds the value from the most recent updateData call; tambah, hapus and doPost all overwrite
     * it.
     */
    int x = 0;
    String qry = "";
    /**
     * The message doPost returns. It is reassigned only on the paths that perform or reject a
     * write, so any other path returns whatever an earlier call left here.
     */
    String hsl = "";

    /**
     * Prints a fixed word and returns; the class does its work through its instance methods.
     */
    public static void main(String[] args) {
        System.out.println("ObtaTia");
    }

    public String jenist (String j) {
        if (j.equals("D")) {
            j = "masuk";
        } else if (j.equals("K")) {
            j = "keluar";
        } else if (j.equals("I")) 
        {
            j = "pindahbesarkecil";
        } else if (j.equals("O")) 
        {
            j = "pindahkecilbesar";
        } else
        {
            j = "keluar";
        }
        return j;
    }
    
    /**
     * Doubles every single quote so a value placed between quotes in the SQL text keeps its quotes
     * as characters: a'b becomes a''b. Null passes through as null, and concatenating it later
     * writes the four letters null into the query text.
     */
    private static String sqlText(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * Inserts one cash row and then posts its journal. The returned value is whatever updateData
     * reported for the INSERT; the journal call runs afterwards whatever that value was, and its
     * own result is not returned.
     */
    public int tambah(String dbname, String tgl, String jenis, String ket, String angka, String ktg, String namauser, String kasbesarkecil) throws SQLException, ClassNotFoundException {
        String idt = "";

        // Only the exact lowercase string "tunai" becomes T; "Tunai", an empty string or any other
        // text becomes R, and a null ktg throws. Every balance query splits its totals on these
        // two letters.
        if (ktg.equals("tunai")) {
            ktg = "T";
        } else {
            ktg = "R";
        }

        // Fetches two values in one round trip: one more than the number of acc rows whose tgl
        // falls in the database's current year, and the current database timestamp as twelve
        // digits, two each for year, month, day, hour, minute and second. The count follows the
        // current year, not the year of tgl.
        ResultSet myRs1 = koneksi.listData(dbname, "SELECT COUNT(*)+1, to_char(current_timestamp,'YYMMDDHH24MISS') "
                + "FROM acc WHERE extract(YEAR FROM tgl)=extract(YEAR FROM current_date)");
        // An aggregate without GROUP BY always returns exactly one row, so next() lands on it
        // without a check.
        myRs1.next();
        // The id is timestamp, then sequence, then tgl with its dots removed. Example: twelve
        // timestamp digits, 41 existing rows giving "42", and a tgl written as two-digit day,
        // two-digit month and four-digit year separated by dots give 12 + 2 + 8 = 22 characters.
        // Because the fixed-width timestamp leads, ids made in different seconds always differ.
        idt = myRs1.getString(2) + myRs1.getString(1) + tgl.replace(".", "");

        // Positional INSERT with no column list, so the values must follow the table's column
        // order; idt is written twice, in the first and seventh positions. The user's nik comes
        // from a scalar subquery on profil by name: no match stores NULL, and more than one match
        // makes the statement fail. angka goes in as quoted text for the database to convert.
        x = koneksi.updateData(dbname, "INSERT INTO acc VALUES ('" + sqlText(idt) + "','" + sqlText(tgl) + "','" + sqlText(jenis) + "','" + sqlText(ket) + "','" + sqlText(angka) + "',"
                + "(SELECT nik FROM profil WHERE nama='" + sqlText(namauser) + "'),'" + sqlText(idt) + "',current_timestamp,'" + ktg + "')");

        //trigger to insert journal
        acc.transAcc(dbname, jenist(jenis), "biaya", kasbesarkecil, idt, tgl, ket, angka, namauser);
        // Only the INSERT result is returned; any exception thrown by transAcc propagates to the
        // caller after the row has already been inserted.
        return x;
    }

    /**
     * Deletes the acc row whose idacc equals idh, then removes the journal by the same id. The two
     * are separate calls, so the journal call runs even when no row matched.
     */
    public int hapus(String dbname, String idh, String namauser) throws SQLException, ClassNotFoundException {
        // Matches on idacc only; doPost passes idh already upper-cased.
        x = koneksi.updateData(dbname, "DELETE FROM acc WHERE idacc='" + sqlText(idh) + "'");

        //trigger to hapus journal by id
        acc.aksiJournal(dbname, "hapus-id", null, null, idh, null, null, null, null);
        // Only the DELETE result is returned, whatever aksiJournal does.
        return x;
    }

    /**
     * Returns entry rows for year th, or for month bl of it when bl is not null, as id, tgl shown
     * as day, month name and year, keterangan, nilai grouped with commas, waktu, then raw tgl and
     * nilai. The month is skipped with null, not "0"; a bl of "0" compares the month with 0, which
     * extract never yields, so nothing matches.
     */
    public ResultSet list(String dbname, String ktgr, String th, String bl) throws SQLException, ClassNotFoundException {
        String qry = "";
        // th and bl go between single quotes in the WHERE clause, so both are quoted first; a null
        // bl stays null and picks the year-only query.
        th = sqlText(th);
        bl = sqlText(bl);
        if (ktgr.equals("accout")) {
            if (bl != null) {
                // Newest date first; within one date, waktu ascending.
                qry = "SELECT idacc, to_char(tgl,'DD Month YYYY'), keterangan, to_char(nilai,'999,999,999,999,999'), waktu, tgl, nilai "
                        + "FROM acc WHERE jenis='K' AND idacc=cek AND extract(YEAR FROM tgl)='" + th + "' "
                        + "AND extract(MONTH FROM tgl)='" + bl + "' AND cek NOT IN (SELECT idbiaya FROM biaya) ORDER BY tgl desc, waktu";
            } else {
                qry = "SELECT idacc, to_char(tgl,'DD Month YYYY'), keterangan, to_char(nilai,'999,999,999,999,999'), waktu, tgl, nilai "
                        + "FROM acc WHERE jenis='K' AND idacc=cek AND extract(YEAR FROM tgl)='" + th + "' AND cek NOT IN (SELECT idbiaya FROM biaya) "
                        + "ORDER BY tgl desc, waktu";
            }
        } else if (ktgr.equals("accp")) {
            if (bl != null) {
                qry = "SELECT idacc, to_char(tgl,'DD Month YYYY'), keterangan, to_char(nilai,'999,999,999,999,999'), waktu, tgl, nilai "
                        + "FROM acc WHERE (jenis='I' OR jenis='O') AND extract(YEAR FROM tgl)='" + th + "' "
                        + "AND extract(MONTH FROM tgl)='" + bl + "' ORDER BY tgl desc, waktu";
            } else {
                // The yearly I/O query is the only shape here with an eighth column, jenis, and
                // the only one sorted oldest first, so callers reading columns by position must
                // allow for both.
                qry = "SELECT idacc, to_char(tgl,'DD Month YYYY'), keterangan, to_char(nilai,'999,999,999,999,999'), waktu, tgl, nilai, jenis "
                        + "FROM acc WHERE (jenis='I' OR jenis='O') AND extract(YEAR FROM tgl)='" + th + "' ORDER BY tgl, waktu";
            }
        } else if (bl != null) {
            qry = "SELECT idacc, to_char(tgl,'DD Month YYYY'), keterangan, to_char(nilai,'999,999,999,999,999'), waktu, tgl, nilai "
                    + "FROM acc WHERE jenis='D' AND idacc=cek AND extract(YEAR FROM tgl)='" + th + "' "
                    + "AND extract(MONTH FROM tgl)='" + bl + "' AND cek NOT IN (SELECT idbiaya FROM biaya) ORDER BY tgl desc, waktu";
        } else {
            qry = "SELECT idacc, to_char(tgl,'DD Month YYYY'), keterangan, to_char(nilai,'999,999,999,999,999'), waktu, tgl, nilai "
                    + "FROM acc WHERE jenis='D' AND idacc=cek AND extract(YEAR FROM tgl)='" + th + "' AND cek NOT IN (SELECT idbiaya FROM biaya) "
                    + "ORDER BY tgl desc, waktu";
        }
        // Every branch assigns qry, so exactly one query runs per call and it is never the empty
        // initial string.
        ResultSet rset = koneksi.listData(dbname, qry);
        return rset;
    }

    /**
     * Builds an opening balance as one row of two formatted sums, js for kategori T and jr for
     * kategori R, each taken from a fixed start date up to the day before the chosen period. bl
     * "0" means the period starts on the first day of year th; otherwise tg "0" means it starts on
     * the first of month bl, and any other tg means on that day.
     */
    public ResultSet listReportSaldoAwal(String dbname, String ktgr, String th, String bl, String tg) throws SQLException, ClassNotFoundException {
        String qry = "";
        th = sqlText(th);
        bl = sqlText(bl);
        // All three parts are quoted before use; bl and tg must not be null, because every branch
        // calls equals on them.
        tg = sqlText(tg);
        if (ktgr.equals("kast")) {
            // Year view: the boundary is the first day of year th, and the -1 moves the BETWEEN
            // upper end back one day, so rows dated on the boundary belong to the period rather
            // than to the opening balance.
            if (bl.equals("0")) {
                // CASE with ELSE 0 turns each SUM into a conditional total over the whole table in
                // one pass. When acc has rows but none match, a SUM is 0; when acc is empty, SUM
                // yields NULL and to_char gives NULL.
                qry = "SELECT to_char(((SUM(CASE WHEN jenis='D' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                        + "SUM(CASE WHEN jenis='I' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END))-"
                        + "(SUM(CASE WHEN jenis='K' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                        + "SUM(CASE WHEN jenis='O' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END))),'999,999,999,999,999') AS js, "
                        + "to_char(((SUM(CASE WHEN jenis='D' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                        + "SUM(CASE WHEN jenis='I' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END))-"
                        + "(SUM(CASE WHEN jenis='K' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                        + "SUM(CASE WHEN jenis='O' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END))),'999,999,999,999,999') AS jr "
                        + "FROM acc";
            } else {
                // Month view without a day: the boundary string is assembled as bl, then 01, then
                // th, joined by hyphens.
                if (tg.equals("0")) {
                    qry = "SELECT to_char(((SUM(CASE WHEN jenis='D' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='I' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END)) - "
                            + "(SUM(CASE WHEN jenis='K' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='O' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END))),'999,999,999,999,999') AS js, "
                            + "to_char (((SUM(CASE WHEN jenis='D' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='I' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END)) - "
                            + "(SUM(CASE WHEN jenis='K' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='O' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END))),'999,999,999,999,999') AS jr "
                            + "FROM acc";
                } else {
                    // Day view: the boundary is that very day, so with tg "15" the opening balance
                    // covers everything through the 14th of month bl.
                    qry = "SELECT to_char (((SUM(CASE WHEN jenis='D' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='I' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END)) - "
                            + "(SUM(CASE WHEN jenis='K' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='O' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END))),'999,999,999,999,999') AS js, "
                            + "to_char (((SUM(CASE WHEN jenis='D' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='I' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END)) - "
                            + "(SUM(CASE WHEN jenis='K' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='O' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END))),'999,999,999,999,999') AS jr "
                            + "FROM acc";
                }
            }
        } else if (ktgr.equals("kasr")) {
            // Builds the same text as the "kast" branch for every combination of bl and tg.
            if (bl.equals("0")) {
                qry = "SELECT to_char(((SUM(CASE WHEN jenis='D' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                        + "SUM(CASE WHEN jenis='I' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END))-"
                        + "(SUM(CASE WHEN jenis='K' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                        + "SUM(CASE WHEN jenis='O' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END))),'999,999,999,999,999') AS js, "
                        + "to_char(((SUM(CASE WHEN jenis='D' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                        + "SUM(CASE WHEN jenis='I' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END))-"
                        + "(SUM(CASE WHEN jenis='K' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                        + "SUM(CASE WHEN jenis='O' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END))),'999,999,999,999,999') AS jr "
                        + "FROM acc";
            } else {
                if (tg.equals("0")) {
                    qry = "SELECT to_char(((SUM(CASE WHEN jenis='D' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='I' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END)) - "
                            + "(SUM(CASE WHEN jenis='K' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='O' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END))),'999,999,999,999,999') AS js, "
                            + "to_char (((SUM(CASE WHEN jenis='D' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='I' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END)) - "
                            + "(SUM(CASE WHEN jenis='K' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='O' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END))),'999,999,999,999,999') AS jr "
                            + "FROM acc";
                } else {
                    qry = "SELECT to_char (((SUM(CASE WHEN jenis='D' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='I' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END)) - "
                            + "(SUM(CASE WHEN jenis='K' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='O' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END))),'999,999,999,999,999') AS js, "
                            + "to_char (((SUM(CASE WHEN jenis='D' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='I' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END)) - "
                            + "(SUM(CASE WHEN jenis='K' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='O' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END))),'999,999,999,999,999') AS jr "
                            + "FROM acc";
                }
            }
        } else if (ktgr.equals("kasp")) {
            if (bl.equals("0")) {
                qry = "SELECT to_char((SUM(CASE WHEN jenis='D' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END) - "
                        + "SUM(CASE WHEN jenis='K' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js, "
                        + "to_char((SUM(CASE WHEN jenis='D' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END) - "
                        + "SUM(CASE WHEN jenis='K' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS jr "
                        + "FROM acc";
            } else {
                // Same month and day rules as the other categories, with the titip exclusion
                // repeated inside each CASE.
                if (tg.equals("0")) {
                    qry = "SELECT to_char((SUM(CASE WHEN jenis='D' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END) - "
                            + "SUM(CASE WHEN jenis='K' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js, "
                            + "to_char((SUM(CASE WHEN jenis='D' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END) - "
                            + "SUM(CASE WHEN jenis='K' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS jr "
                            + "FROM acc";
                } else {
                    qry = "SELECT to_char((SUM(CASE WHEN jenis='D' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END) - "
                            + "SUM(CASE WHEN jenis='K' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js, "
                            + "to_char((SUM(CASE WHEN jenis='D' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END) - "
                            + "SUM(CASE WHEN jenis='K' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS jr "
                            + "FROM acc";
                }
            }
        } else {
            // Fallback for any other ktgr, including an empty string; a null ktgr throws at the
            // first equals above.
            if (bl.equals("0")) {
                qry = "SELECT to_char(((SUM(CASE WHEN jenis='D' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                        + "SUM(CASE WHEN jenis='I' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END))-"
                        + "(SUM(CASE WHEN jenis='K' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                        + "SUM(CASE WHEN jenis='O' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END))),'999,999,999,999,999') AS js, "
                        + "to_char(((SUM(CASE WHEN jenis='D' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                        + "SUM(CASE WHEN jenis='I' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END))-"
                        + "(SUM(CASE WHEN jenis='K' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                        + "SUM(CASE WHEN jenis='O' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + th + "')-1 THEN nilai ELSE 0 END))),'999,999,999,999,999') AS jr "
                        + "FROM acc";
            } else {
                if (tg.equals("0")) {
                    qry = "SELECT to_char(((SUM(CASE WHEN jenis='D' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='I' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END)) - "
                            + "(SUM(CASE WHEN jenis='K' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='O' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END))),'999,999,999,999,999') AS js, "
                            + "to_char (((SUM(CASE WHEN jenis='D' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='I' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END)) - "
                            + "(SUM(CASE WHEN jenis='K' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='O' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-01-" + th + "')-1 THEN nilai ELSE 0 END))),'999,999,999,999,999') AS jr "
                            + "FROM acc";
                } else {
                    qry = "SELECT to_char (((SUM(CASE WHEN jenis='D' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='I' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END)) - "
                            + "(SUM(CASE WHEN jenis='K' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='O' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END))),'999,999,999,999,999') AS js, "
                            + "to_char (((SUM(CASE WHEN jenis='D' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='I' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END)) - "
                            + "(SUM(CASE WHEN jenis='K' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END) + "
                            + "SUM(CASE WHEN jenis='O' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + bl + "-" + tg + "-" + th + "')-1 THEN nilai ELSE 0 END))),'999,999,999,999,999') AS jr "
                            + "FROM acc";
                }
            }
        }
        // Single-row result; js and jr can be read by name or as columns 1 and 2.
        ResultSet rset = koneksi.listData(dbname, qry);
        return rset;
    }

    /**
     * Returns the detail rows of a period with eight columns, idacc, formatted tgl, jenis,
     * keterangan, formatted nilai, petugas, waktu and kategori, ordered by tgl then idacc. The
     * period follows the same "0" rules as the balance methods, but a day here filters to that
     * single day instead of acting as a cutoff.
     */
    public ResultSet listReport(String dbname, String ktgr, String th, String bl, String tg) throws SQLException, ClassNotFoundException {
        String qry = "";
        th = sqlText(th);
        bl = sqlText(bl);
        tg = sqlText(tg);
        // kast, kasr and the fallback build the same queries; only kasp adds a filter.
        if (ktgr.equals("kast")) {
            // bl "0" ignores tg entirely, so a day value is disregarded for a whole-year view.
            if (bl.equals("0")) {
                qry = "SELECT idacc, to_char(tgl,'DD Month YYYY'), jenis, keterangan, to_char(nilai,'999,999,999,999,999'), petugas, waktu, kategori "
                        + "FROM acc WHERE extract(YEAR FROM tgl)='" + th + "' ORDER BY tgl, idacc";
            } else if (tg.equals("0")) {
                qry = "SELECT idacc, to_char(tgl,'DD Month YYYY'), jenis, keterangan, to_char(nilai,'999,999,999,999,999'), petugas, waktu, kategori "
                        + "FROM acc WHERE extract(YEAR FROM tgl)='" + th + "' AND extract(MONTH FROM tgl)='" + bl + "' ORDER BY tgl, idacc";
            } else {
                // Day view needs year, month and day to match; with bl "3" and tg "7" only rows on
                // the 7th of month 3 of year th come back.
                qry = "SELECT idacc, to_char(tgl,'DD Month YYYY'), jenis, keterangan, to_char(nilai,'999,999,999,999,999'), petugas, waktu, kategori FROM acc "
                        + "WHERE extract(YEAR FROM tgl)='" + th + "' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(DAY FROM tgl)='" + tg + "' ORDER BY tgl, idacc";
            }
        } else if (ktgr.equals("kasr")) {
            if (bl.equals("0")) {
                qry = "SELECT idacc, to_char(tgl,'DD Month YYYY'), jenis, keterangan, to_char(nilai,'999,999,999,999,999'), petugas, waktu, kategori "
                        + "FROM acc WHERE extract(YEAR FROM tgl)='" + th + "' ORDER BY tgl, idacc";
            } else if (tg.equals("0")) {
                qry = "SELECT idacc, to_char(tgl,'DD Month YYYY'), jenis, keterangan, to_char(nilai,'999,999,999,999,999'), petugas, waktu, kategori "
                        + "FROM acc WHERE extract(YEAR FROM tgl)='" + th + "' AND extract(MONTH FROM tgl)='" + bl + "' ORDER BY tgl, idacc";
            } else {
                qry = "SELECT idacc, to_char(tgl,'DD Month YYYY'), jenis, keterangan, to_char(nilai,'999,999,999,999,999'), petugas, waktu, kategori FROM acc "
                        + "WHERE extract(YEAR FROM tgl)='" + th + "' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(DAY FROM tgl)='" + tg + "' ORDER BY tgl, idacc";
            }
        } else if (ktgr.equals("kasp")) {
            // kasp drops rows whose cek is in titip.idtitip at every period level.
            if (bl.equals("0")) {
                // Under standard SQL, should titip.idtitip hold a NULL, NOT IN is unknown for
                // every row and this query returns nothing.
                qry = "SELECT idacc, to_char(tgl,'DD Month YYYY'), jenis, keterangan, to_char(nilai,'999,999,999,999,999'), petugas, waktu, kategori "
                        + "FROM acc WHERE extract(YEAR FROM tgl)='" + th + "' AND cek NOT IN(SELECT idtitip FROM titip) ORDER BY tgl, idacc";
            } else if (tg.equals("0")) {
                qry = "SELECT idacc, to_char(tgl,'DD Month YYYY'), jenis, keterangan, to_char(nilai,'999,999,999,999,999'), petugas, waktu, kategori "
                        + "FROM acc WHERE extract(YEAR FROM tgl)='" + th + "' AND extract(MONTH FROM tgl)='" + bl + "' "
                        + "AND cek NOT IN(SELECT idtitip FROM titip) ORDER BY tgl, idacc";
            } else {
                qry = "SELECT idacc, to_char(tgl,'DD Month YYYY'), jenis, keterangan, to_char(nilai,'999,999,999,999,999'), petugas, waktu, kategori FROM acc "
                        + "WHERE extract(YEAR FROM tgl)='" + th + "' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(DAY FROM tgl)='" + tg + "' "
                        + "AND cek NOT IN(SELECT idtitip FROM titip) ORDER BY tgl, idacc";
            }
        } else {
            if (bl.equals("0")) {
                qry = "SELECT idacc, to_char(tgl,'DD Month YYYY'), jenis, keterangan, to_char(nilai,'999,999,999,999,999'), petugas, waktu, kategori "
                        + "FROM acc WHERE extract(YEAR FROM tgl)='" + th + "' ORDER BY tgl, idacc";
            } else if (tg.equals("0")) {
                qry = "SELECT idacc, to_char(tgl,'DD Month YYYY'), jenis, keterangan, to_char(nilai,'999,999,999,999,999'), petugas, waktu, kategori "
                        + "FROM acc WHERE extract(YEAR FROM tgl)='" + th + "' AND extract(MONTH FROM tgl)='" + bl + "' ORDER BY tgl, idacc";
            } else {
                qry = "SELECT idacc, to_char(tgl,'DD Month YYYY'), jenis, keterangan, to_char(nilai,'999,999,999,999,999'), petugas, waktu, kategori FROM acc "
                        + "WHERE extract(YEAR FROM tgl)='" + th + "' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(DAY FROM tgl)='" + tg + "' ORDER BY tgl, idacc";
            }
        }
        // qry is assigned on every branch, so listData never receives the empty initial value.
        ResultSet rset = koneksi.listData(dbname, qry);
        return rset;
    }

    public ResultSet listReportSaldoAkhir(String dbname, String ktgr, String th, String bl, String tg) throws SQLException, ClassNotFoundException {
        String qry = "";
        th = sqlText(th);
        bl = sqlText(bl);
        tg = sqlText(tg);
        // sbln and ithn describe the first day after the chosen month or year; each closing
        // balance is taken up to the day before it.
        String sbln = "";
        // th must be a plain integer string; anything else, or null, makes Integer.parseInt throw
        // NumberFormatException before any query is built.
        int ithn = Integer.parseInt(th);
        
        // Worked cases: bl "5" gives sbln "6" in the same year; bl "12" wraps to sbln "01" with
        // ithn = th + 1; bl "0" leaves sbln empty and sets ithn = th + 1 for the yearly queries.
        if (!bl.equals("0")) {
            if (bl.equals("12")) {
                sbln = "01";
                ithn=ithn+1;
            } else {
                // bl must be numeric here; "05" parses to 5 and yields sbln "6", without a leading
                // zero.
                int ibln = Integer.parseInt(bl) + 1;
                sbln = Integer.toString(ibln);
            }
        }else{
            ithn=ithn+1;
        }
        
        // kast, kasr and the fallback build the same text; kasp repeats it with the titip
        // exclusion in every CASE.
        if (ktgr.equals("kast")) {
            if (!bl.equals("0")) {
                // Month view: the four period columns use extract(MONTH) and extract(YEAR), and
                // the balance runs up to the day before the first of the next month, so it always
                // reaches the last day of month bl, whatever that month's length.
                if (tg.equals("0")) {
                    qry = "SELECT to_char(SUM(CASE WHEN jenis='D' AND kategori='T' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                            + "to_char(SUM(CASE WHEN jenis='D' AND kategori='R' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                            + "to_char(SUM(CASE WHEN jenis='K' AND kategori='T' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                            + "to_char(SUM(CASE WHEN jenis='K' AND kategori='R' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                            + "to_char((SUM(CASE WHEN jenis='D' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "+SUM(CASE WHEN jenis='I' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                            + "SUM(CASE WHEN jenis='K' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "-SUM(CASE WHEN jenis='O' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js, "
                            + "to_char((SUM(CASE WHEN jenis='D' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "+SUM(CASE WHEN jenis='I' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                            + "SUM(CASE WHEN jenis='K' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "-SUM(CASE WHEN jenis='O' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js "
                            + "FROM acc";
                } else {
                    // Day view: the four period columns narrow to that one day, while the two
                    // balance columns keep the month boundary and so still run through the last
                    // day of month bl.
                    qry = "SELECT to_char(SUM(CASE WHEN jenis='D' AND kategori='T' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' AND extract(DAY FROM tgl)='" + tg + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                            + "to_char(SUM(CASE WHEN jenis='D' AND kategori='R' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' AND extract(DAY FROM tgl)='" + tg + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                            + "to_char(SUM(CASE WHEN jenis='K' AND kategori='T' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' AND extract(DAY FROM tgl)='" + tg + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                            + "to_char(SUM(CASE WHEN jenis='K' AND kategori='R' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' AND extract(DAY FROM tgl)='" + tg + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                            + "to_char((SUM(CASE WHEN jenis='D' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "+SUM(CASE WHEN jenis='I' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                            + "SUM(CASE WHEN jenis='K' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "-SUM(CASE WHEN jenis='O' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js, "
                            + "to_char((SUM(CASE WHEN jenis='D' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "+SUM(CASE WHEN jenis='I' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                            + "SUM(CASE WHEN jenis='K' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "-SUM(CASE WHEN jenis='O' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js "
                            + "FROM acc";
                }
            } else {
                // Year view: the period columns cover all of year th, and the balance runs through
                // the last day of th because ithn was already advanced by one.
                qry = "SELECT to_char(SUM(CASE WHEN jenis='D' AND kategori='T' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                        + "to_char(SUM(CASE WHEN jenis='D' AND kategori='R' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                        + "to_char(SUM(CASE WHEN jenis='K' AND kategori='T' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                        + "to_char(SUM(CASE WHEN jenis='K' AND kategori='R' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                        + "to_char((SUM(CASE WHEN jenis='D' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                        + "+SUM(CASE WHEN jenis='I' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                        + "SUM(CASE WHEN jenis='K' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                        + "- SUM(CASE WHEN jenis='O' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js, "
                        + "to_char((SUM(CASE WHEN jenis='D' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                        + "+SUM(CASE WHEN jenis='I' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                        + "SUM(CASE WHEN jenis='K' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                        + "- SUM(CASE WHEN jenis='O' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js "
                        + "FROM acc";
            }
        } else if (ktgr.equals("kasr")) {
            // Identical to the kast branch for every bl and tg.
            if (!bl.equals("0")) {
                if (tg.equals("0")) {
                    qry = "SELECT to_char(SUM(CASE WHEN jenis='D' AND kategori='T' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                            + "to_char(SUM(CASE WHEN jenis='D' AND kategori='R' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                            + "to_char(SUM(CASE WHEN jenis='K' AND kategori='T' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                            + "to_char(SUM(CASE WHEN jenis='K' AND kategori='R' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                            + "to_char((SUM(CASE WHEN jenis='D' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "+SUM(CASE WHEN jenis='I' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                            + "SUM(CASE WHEN jenis='K' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "-SUM(CASE WHEN jenis='O' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js, "
                            + "to_char((SUM(CASE WHEN jenis='D' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "+SUM(CASE WHEN jenis='I' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                            + "SUM(CASE WHEN jenis='K' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "-SUM(CASE WHEN jenis='O' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js "
                            + "FROM acc";
                } else {
                    qry = "SELECT to_char(SUM(CASE WHEN jenis='D' AND kategori='T' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' AND extract(DAY FROM tgl)='" + tg + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                            + "to_char(SUM(CASE WHEN jenis='D' AND kategori='R' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' AND extract(DAY FROM tgl)='" + tg + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                            + "to_char(SUM(CASE WHEN jenis='K' AND kategori='T' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' AND extract(DAY FROM tgl)='" + tg + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                            + "to_char(SUM(CASE WHEN jenis='K' AND kategori='R' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' AND extract(DAY FROM tgl)='" + tg + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                            + "to_char((SUM(CASE WHEN jenis='D' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "+SUM(CASE WHEN jenis='I' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                            + "SUM(CASE WHEN jenis='K' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "-SUM(CASE WHEN jenis='O' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js, "
                            + "to_char((SUM(CASE WHEN jenis='D' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "+SUM(CASE WHEN jenis='I' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                            + "SUM(CASE WHEN jenis='K' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "-SUM(CASE WHEN jenis='O' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js "
                            + "FROM acc";
                }
            } else {
                qry = "SELECT to_char(SUM(CASE WHEN jenis='D' AND kategori='T' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                        + "to_char(SUM(CASE WHEN jenis='D' AND kategori='R' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                        + "to_char(SUM(CASE WHEN jenis='K' AND kategori='T' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                        + "to_char(SUM(CASE WHEN jenis='K' AND kategori='R' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                        + "to_char((SUM(CASE WHEN jenis='D' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                        + "+SUM(CASE WHEN jenis='I' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                        + "SUM(CASE WHEN jenis='K' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                        + "- SUM(CASE WHEN jenis='O' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js, "
                        + "to_char((SUM(CASE WHEN jenis='D' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                        + "+SUM(CASE WHEN jenis='I' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                        + "SUM(CASE WHEN jenis='K' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                        + "- SUM(CASE WHEN jenis='O' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js "
                        + "FROM acc";
            }
        } else if (ktgr.equals("kasp")) {
            if (!bl.equals("0")) {
                if (tg.equals("0")) {
                    qry = "SELECT to_char(SUM(CASE WHEN jenis='D' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                            + "to_char(SUM(CASE WHEN jenis='D' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                            + "to_char(SUM(CASE WHEN jenis='K' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                            + "to_char(SUM(CASE WHEN jenis='K' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                            + "to_char((SUM(CASE WHEN jenis='D' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "+SUM(CASE WHEN jenis='I' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                            + "SUM(CASE WHEN jenis='K' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "-SUM(CASE WHEN jenis='O' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js, "
                            + "to_char((SUM(CASE WHEN jenis='D' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "+SUM(CASE WHEN jenis='I' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                            + "SUM(CASE WHEN jenis='K' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "-SUM(CASE WHEN jenis='O' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js "
                            + "FROM acc";
                } else {
                    qry = "SELECT to_char(SUM(CASE WHEN jenis='D' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' AND extract(DAY FROM tgl)='" + tg + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                            + "to_char(SUM(CASE WHEN jenis='D' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' AND extract(DAY FROM tgl)='" + tg + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                            + "to_char(SUM(CASE WHEN jenis='K' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' AND extract(DAY FROM tgl)='" + tg + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                            + "to_char(SUM(CASE WHEN jenis='K' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' AND extract(DAY FROM tgl)='" + tg + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                            + "to_char((SUM(CASE WHEN jenis='D' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "+SUM(CASE WHEN jenis='I' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                            + "SUM(CASE WHEN jenis='K' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "-SUM(CASE WHEN jenis='O' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js, "
                            + "to_char((SUM(CASE WHEN jenis='D' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "+SUM(CASE WHEN jenis='I' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                            + "SUM(CASE WHEN jenis='K' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "-SUM(CASE WHEN jenis='O' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js "
                            + "FROM acc";
                }
            } else {
                qry = "SELECT to_char(SUM(CASE WHEN jenis='D' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                        + "to_char(SUM(CASE WHEN jenis='D' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                        + "to_char(SUM(CASE WHEN jenis='K' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                        + "to_char(SUM(CASE WHEN jenis='K' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                        + "to_char((SUM(CASE WHEN jenis='D' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                        + "+SUM(CASE WHEN jenis='I' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                        + "SUM(CASE WHEN jenis='K' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                        + "- SUM(CASE WHEN jenis='O' AND kategori='T' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js, "
                        + "to_char((SUM(CASE WHEN jenis='D' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                        + "+SUM(CASE WHEN jenis='I' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                        + "SUM(CASE WHEN jenis='K' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                        + "- SUM(CASE WHEN jenis='O' AND kategori='R' AND cek NOT IN(SELECT idtitip FROM titip) AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js "
                        + "FROM acc";
            }
        } else {
            // Fallback for any other ktgr, matching the kast text.
            if (!bl.equals("0")) {
                if (tg.equals("0")) {
                    qry = "SELECT to_char(SUM(CASE WHEN jenis='D' AND kategori='T' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                            + "to_char(SUM(CASE WHEN jenis='D' AND kategori='R' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                            + "to_char(SUM(CASE WHEN jenis='K' AND kategori='T' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                            + "to_char(SUM(CASE WHEN jenis='K' AND kategori='R' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                            + "to_char((SUM(CASE WHEN jenis='D' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "+SUM(CASE WHEN jenis='I' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                            + "SUM(CASE WHEN jenis='K' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "-SUM(CASE WHEN jenis='O' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js, "
                            + "to_char((SUM(CASE WHEN jenis='D' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "+SUM(CASE WHEN jenis='I' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                            + "SUM(CASE WHEN jenis='K' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "-SUM(CASE WHEN jenis='O' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js "
                            + "FROM acc";
                } else {
                    qry = "SELECT to_char(SUM(CASE WHEN jenis='D' AND kategori='T' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' AND extract(DAY FROM tgl)='" + tg + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                            + "to_char(SUM(CASE WHEN jenis='D' AND kategori='R' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' AND extract(DAY FROM tgl)='" + tg + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                            + "to_char(SUM(CASE WHEN jenis='K' AND kategori='T' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' AND extract(DAY FROM tgl)='" + tg + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                            + "to_char(SUM(CASE WHEN jenis='K' AND kategori='R' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(YEAR FROM tgl)='" + th + "' AND extract(DAY FROM tgl)='" + tg + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                            + "to_char((SUM(CASE WHEN jenis='D' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "+SUM(CASE WHEN jenis='I' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                            + "SUM(CASE WHEN jenis='K' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "-SUM(CASE WHEN jenis='O' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js, "
                            + "to_char((SUM(CASE WHEN jenis='D' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "+SUM(CASE WHEN jenis='I' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                            + "SUM(CASE WHEN jenis='K' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                            + "-SUM(CASE WHEN jenis='O' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('" + sbln + "-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js "
                            + "FROM acc";
                }
            } else {
                // With bl "0", sbln is never read; the yearly boundary is built from ithn alone.
                qry = "SELECT to_char(SUM(CASE WHEN jenis='D' AND kategori='T' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                        + "to_char(SUM(CASE WHEN jenis='D' AND kategori='R' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jd, "
                        + "to_char(SUM(CASE WHEN jenis='K' AND kategori='T' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                        + "to_char(SUM(CASE WHEN jenis='K' AND kategori='R' AND extract(YEAR FROM tgl)='" + th + "' THEN nilai ELSE 0 END),'999,999,999,999,999') AS jk, "
                        + "to_char((SUM(CASE WHEN jenis='D' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                        + "+SUM(CASE WHEN jenis='I' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                        + "SUM(CASE WHEN jenis='K' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                        + "- SUM(CASE WHEN jenis='O' AND kategori='T' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js, "
                        + "to_char((SUM(CASE WHEN jenis='D' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                        + "+SUM(CASE WHEN jenis='I' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END) - "
                        + "SUM(CASE WHEN jenis='K' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)"
                        + "- SUM(CASE WHEN jenis='O' AND kategori='R' AND tgl BETWEEN '01-01-15' AND DATE('01-01-" + ithn + "')-1 THEN nilai ELSE 0 END)),'999,999,999,999,999') AS js "
                        + "FROM acc";
            }
        }
        // All branches assign qry, so exactly one query runs per call.
        ResultSet rset = koneksi.listData(dbname, qry);
        return rset;
    }

    /**
     * Reports K rows that have no matching biaya.idbiaya, either as one summed figure (ktgr
     * "jumlah") or as a list of date, keterangan, nilai and kategori ordered by tgl. Unlike
     * list(), it does not require idacc=cek. Period rules match listReport: bl "0" gives the year,
     * tg "0" the month, otherwise the single day.
     */
    public ResultSet listReportKeluar(String dbname, String ktgr, String th, String bl, String tg) throws SQLException, ClassNotFoundException {
        String qry = "";
        th = sqlText(th);
        bl = sqlText(bl);
        tg = sqlText(tg);
        if (ktgr.equals("jumlah")) {
            if (bl.equals("0")) {
                // SUM over no matching rows is SQL NULL, so an empty period yields one row whose
                // only column is null rather than 0.
                qry = "SELECT to_char(SUM(nilai),'999,999,999,999,999') FROM acc WHERE extract(YEAR FROM tgl)='" + th + "' AND jenis='K' AND cek NOT IN (SELECT idbiaya FROM biaya)";
            } else if (tg.equals("0")) {
                qry = "SELECT to_char(SUM(nilai),'999,999,999,999,999') FROM acc WHERE extract(YEAR FROM tgl)='" + th + "' "
                        + "AND extract(MONTH FROM tgl)='" + bl + "' AND jenis='K' AND cek NOT IN (SELECT idbiaya FROM biaya)";
            } else {
                qry = "SELECT to_char(SUM(nilai),'999,999,999,999,999') FROM acc WHERE extract(YEAR FROM tgl)='" + th + "' AND extract(MONTH FROM tgl)='" + bl + "' "
                        + "AND extract(DAY FROM tgl)='" + tg + "' AND jenis='K' AND cek NOT IN (SELECT idbiaya FROM biaya)";
            }
        } else {
            // Any other ktgr, including an empty string, returns rows; a null ktgr throws at the
            // first equals.
            if (bl.equals("0")) {
                qry = "SELECT to_char(tgl,'DD Month YYYY'), keterangan, to_char(nilai,'999,999,999,999,999'), kategori FROM acc "
                        + "WHERE extract(YEAR FROM tgl)='" + th + "' AND jenis='K' AND cek NOT IN (SELECT idbiaya FROM biaya) ORDER BY tgl";
            } else if (tg.equals("0")) {
                qry = "SELECT to_char(tgl,'DD Month YYYY'), keterangan, to_char(nilai,'999,999,999,999,999'), kategori FROM acc "
                        + "WHERE extract(YEAR FROM tgl)='" + th + "' AND extract(MONTH FROM tgl)='" + bl + "' AND jenis='K' AND cek NOT IN (SELECT idbiaya FROM biaya) ORDER BY tgl";
            } else {
                qry = "SELECT to_char(tgl,'DD Month YYYY'), keterangan, to_char(nilai,'999,999,999,999,999'), kategori FROM acc "
                        + "WHERE extract(YEAR FROM tgl)='" + th + "' AND extract(MONTH FROM tgl)='" + bl + "' AND extract(DAY FROM tgl)='" + tg + "' "
                        + "AND jenis='K' AND cek NOT IN (SELECT idbiaya FROM biaya) ORDER BY tgl";
            }
        }
        ResultSet rset = koneksi.listData(dbname, qry);
        return rset;
    }

    /**
     * Dispatches one form submission: a present tgl means add, otherwise a present idh means
     * delete, and a request with neither writes nothing and returns the hsl left by an earlier
     * call. Every exception inside the try, including one caused by a missing parameter, is caught
     * and reported as ilapor(0).
     */
    public String doPost(HttpServletRequest request, String namauser, String dbname) throws SQLException, ClassNotFoundException, ServletException {

        try {
            // Both are read up front, but tgl is tested first, so a request carrying both only
            // adds.
            String tgl = request.getParameter("tgl");
            String idh = request.getParameter("idh");

            // input operation
            if (tgl != null) {
                // An empty tgl is answered with ilapor(0) without touching the database.
                if (tgl.equals("")) {
                    x = 0;
                    hsl = lapor.ilapor(x);
                } else {
                    String angka = request.getParameter("angka");
                    // With a tgl but no angka parameter nothing is written and hsl keeps its
                    // previous value.
                    if (angka != null) {
                        // Strips separators of either style: "1,250,000" and "1.250.000" both
                        // become "1250000". A decimal part is merged into the digits too, so
                        // "12.50" becomes "1250".
                        angka = angka.replace(",", "").replace(".", "");
                        String jenis = request.getParameter("jenis");
                        String ktg = request.getParameter("ktg");
                        String ket = request.getParameter("ket");
                        String kasbesarkecil = request.getParameter("kasbesarkecil");

                        // Single quotes are removed from ket outright before tambah quotes it
                        // again; an empty or null ket passes through unchanged.
                        if (ket != null && ket.length() != 0) {
                            ket = ket.replace("'", "");
                        }

                        // tambah performs both the INSERT and the journal call; its result becomes
                        // x and then the message.
                        x = tambah(dbname, tgl, jenis, ket, angka, ktg, namauser, kasbesarkecil);
                        hsl = lapor.ilapor(x);

                        String jenis2 = "";
                        if (jenis.equals("K")) {
                            jenis2 = "Keluar";
                        } else if (jenis.equals("I")) {
                            jenis2 = "Pindah Notaris ke Kas";
                        } else if (jenis.equals("O")) {
                            jenis2 = "Pindah Kas ke Notaris";
                        } else {
                            jenis2 = "Masuk";
                        }

                        // The history text joins tgl, the label, ket and the cleaned angka with
                        // slashes; the request values go through XSHelp.html, while the fixed
                        // label does not.
                        String hket = "<b>Kas-Baru :</b> : " + new XSHelp().html(tgl) + "/" + jenis2 + "/" + new XSHelp().html(ket) + "/" + new XSHelp().html(angka);
                        // Written after the insert, so an exception from tambah skips the history
                        // entry.
                        his.tambah(dbname, hket, namauser);
                    }
                }
            } else if (idh != null) {
                // Upper-cased before it reaches hapus, so the DELETE compares against the
                // upper-case form.
                idh = idh.toUpperCase();
                // tglh, keth and nilaih feed only the history text; the delete itself uses idh
                // alone.
                String tglh = request.getParameter("tglh");
                String keth = request.getParameter("keth");

                String nilaih = request.getParameter("nilaih");
                String pindah = request.getParameter("pindah");
                String masuk = request.getParameter("masuk");

                String hket = "";
                // pindah takes precedence over masuk, and a request with neither is logged as a
                // Keluar deletion.
                if (pindah != null) {
                    hket = "<b>Kas-Pemindahan-Hapus :</b> : " + new XSHelp().html(tglh) + "/Pindah/" + new XSHelp().html(pindah) + "/" + new XSHelp().html(keth) + "/" + new XSHelp().html(nilaih);
                } else if (masuk != null) {
                    hket = "<b>Kas-Masuk-Hapus :</b> : " + new XSHelp().html(tglh) + "/Masuk/" + new XSHelp().html(keth) + "/" + new XSHelp().html(nilaih);
                } else {
                    hket = "<b>Kas-Keluar-Hapus :</b> : " + new XSHelp().html(tglh) + "/Keluar/" + new XSHelp().html(keth) + "/" + new XSHelp().html(nilaih);
                }
                // History is written before the delete, so a failing hapus still leaves a deletion
                // entry.
                his.tambah(dbname, hket, namauser);

                // The DELETE result becomes x and then the returned message.
                x = hapus(dbname, idh, namauser);
                hsl = lapor.ilapor(x);
            }

        } catch (Exception e) {
            // The exception itself is not printed or rethrown; only this fixed line reaches
            // standard output.
            System.out.println("Cannot Execute Properly");
            hsl = lapor.ilapor(0);
        }

        // Returns the message set by this call, or the previous one when no branch assigned hsl.
        return hsl;
    }
}
