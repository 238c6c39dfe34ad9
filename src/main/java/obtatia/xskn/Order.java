/*
 * Builds and runs the PostgreSQL statements for work orders kept in the orderkerja table: order
 * numbers and ids, insert and update, paged lists with matching totals, detail rows, status and
 * completion changes, deletion, print and spreadsheet queries, and per-employee reports. Every
 * statement goes through listData or updateData on the shared koneksi field. Methods that change
 * rows or count them leave their int in the shared field x and return it. PgOrderAllSQL and
 * CountOrderAllSQL take the same filter arguments and follow the same branch structure, so one
 * yields a 10-row page and the other the total for that filter. doPost is the request entry: it
 * reads the id and action, loads the order's nomor and date via detailOrder, dispatches to
 * statusbatal, hapusOrder or selesai, records a history entry through his, and turns x into the
 * reply through lapor.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.connDb;
import obtatia.db.table.History;
import obtatia.design.material.Lapor;

public class Order
{
/**
 * Database helper used by every query method; each call names its target database through the
 * dbname argument, so one instance can serve several databases.
 */
connDb koneksi = new connDb();
/**
 * Used only by doPost, which calls tambah after each action with the text built in hket and the
 * user name.
 */
History his = new History();
/**
 * Used only by doPost, whose ilapor call turns the int left in x into the returned reply string.
 */
Lapor lapor = new Lapor();
/**
 * Holds the int from the last updateData call or count made on this instance; statusbatal,
 * hapusOrder and selesai return it even when their statement throws, so a failed call returns
 * whatever the previous call stored (0 on a fresh instance).
 */
int x = 0;

/**
 * Prints a fixed label only; it creates no instance and calls none of the order methods.
 */
public static void main(String[] args)
{
    System.out.println("ObtaTia");
}

// Nomor Order
public String NomorOrder(String dbname) throws SQLException, ClassNotFoundException
{
String hsl = "";
// The next order number is computed in the database: count this calendar year's rows by tgl, add
// one, left-pad to three digits and prefix the two-digit current year and a dash. With 6 rows the
// result is YY-007, with 98 rows YY-099, and from 99 rows on no padding is added (YY-100, YY-101),
// so after 999 rows the part after the dash grows to four digits.
ResultSet rset = koneksi.listData(dbname,"SELECT CONCAT(to_char(CURRENT_DATE,'YY'),'-'," +
                                         "CASE WHEN COUNT(*)+1<10 THEN CONCAT('00',COUNT(*)+1) " + 
                                         "WHEN COUNT(*)+1<100 THEN CONCAT('0',COUNT(*)+1) " +
                                         "ELSE CONCAT(COUNT(*)+1) " +
                                         "END) " + 
                                         "FROM orderkerja " +
                                         "WHERE extract(YEAR FROM tgl)=extract(YEAR FROM CURRENT_DATE)");
// COUNT(*) without GROUP BY always returns exactly one row, even in a year with no orders (count
// 0, result YY-001), so a single next() always lands on it.
rset.next();
hsl = rset.getString(1);											 
return hsl;
}

// Nomor ID Order
public String idOrder(String dbname,String tgl) throws SQLException, ClassNotFoundException
{
String hsl = "";
// tgl must be at least 10 characters laid out as MM.DD.YYYY, the layout detailOrder produces with
// to_char(tgl,'MM.DD.YYYY'); substring(6,10) is its four-digit year. The count is taken for the
// year of the given tgl, not the current year as in NomorOrder.
ResultSet rset = koneksi.listData(dbname,"SELECT COUNT(*)+1, current_time FROM orderkerja WHERE extract(YEAR FROM tgl)='"+tgl.substring(6,10)+"'");
rset.next();
// Joins YY (characters 8 to 9), MM (0 to 1), DD (3 to 4), the unpadded count+1, and the hours and
// minutes from current_time with the colon removed. For tgl MM.DD.YYYY, 11 existing rows that year
// and a time starting 14:05, the id is YYMMDD + 12 + 1405; since the count is unpadded, ids gain a
// character once the year passes 9 and 99 orders.
hsl = tgl.substring(8,10) + tgl.substring(0,2) + tgl.substring(3,5) + rset.getString(1) + 
rset.getString(2).substring(0,5).replace(":", "").replace(".","");
return hsl;
}

// Detail Record Order
public ResultSet detailOrder(String dbname,String ido) throws SQLException, ClassNotFoundException
{
// Matches the uppercased id through a bound parameter, so ids stored in upper case are found
// whatever case the caller sends. Column 3 is tgl as MM.DD.YYYY, the layout idOrder slices, and
// doPost reads columns 2 and 3 to label its history entry. The caller must call next(); an unknown
// id gives no row.
ResultSet rset = koneksi.listData(dbname,"SELECT idorder, nomor, to_char(tgl,'MM.DD.YYYY'), nama, alamat, COALESCE(keterangan,''), kategori, petugas FROM orderkerja WHERE idorder=?", ido.toUpperCase());
return(rset);
}

// Transaksi Order Tambah
public int tambahOrder(String dbname,String ido, String nom, String tgl, String nama, String alamat, String ket, String ktc, String ptgs, String user) throws SQLException, ClassNotFoundException
{
// The INSERT has no column list, so the 14 values must follow the table's column order: id,
// number, tgl, nama, alamat, keterangan, null, petugas, three nulls, kategori, null, and last the
// nik that login holds for the given username. A username with no login row makes that last value
// null; several matching rows make the scalar subquery raise an error.
x = koneksi.updateData(dbname,"INSERT INTO orderkerja VALUES ('"+ido+"','"+nom+"','"+tgl+"','"+nama+"','"+alamat+"','"+ket+"', null,'"+ptgs+"', null, null, null,'"+ktc+"', null, (SELECT nik FROM login WHERE username='"+user+"'))");
return(x);
}

// Transaksi Order Ganti
public int gantiOrder(String dbname,String ido, String nom, String tgl, String nama, String alamat, String ket, String ktc, String ptgs) throws SQLException, ClassNotFoundException
{
// Overwrites the seven editable columns of one order, matched on idorder exactly as given
// (detailOrder uppercases the id, this does not); status, tglselesai, petugas1 and the other
// columns set elsewhere stay as they are. Returns updateData's int through x.
x = koneksi.updateData(dbname,"UPDATE orderkerja SET tgl='"+tgl+"', nama='"+nama+"', alamat='"+alamat+"', nomor='"+nom+"', keterangan='"+ket+"', kategori='"+ktc+"', petugas='"+ptgs+"' WHERE idorder='"+ido+"'");
return(x);
}

// Role QUERY Page ORDER
public ResultSet PgOrderAllSQL(String dbname,String ktgr, String cari, String th, String bl, String bs, int pg) throws SQLException, ClassNotFoundException
{
String qo = "";
// Page size is fixed at 10: pg 1 gives OFFSET 0 and pg 3 gives OFFSET 20. pg must be at least 1,
// since pg 0 yields OFFSET -10, which PostgreSQL rejects.
int OffSett = (pg-1)*10;

// Branch order sets priority: ktgr "cari" beats any period, then year plus month, then year only,
// and otherwise the open-order list. ktgr must not be null since equals is called on it. Within a
// period, bs "0" means neither tglselesai nor status is set, "2" or any other non-null value means
// tglselesai is set, and null applies no completion filter; the search joins in only when ktgr is
// "pgcari" and cari is non-null.
if (ktgr.equals("cari") == true)
    {
    // With ktgr "cari" and a null cari, qo stays empty and that empty text reaches listData, so
    // callers must supply a search term in this mode.
    if (cari != null)
        {
        cari = cari.toUpperCase();
        // Searches every order, with no period, status or completion filter. Casting the four
        // uppercased columns as one row to text gives a single string shaped (A,B,C,D) with null
        // fields left empty, so one LIKE tests nomor, nama, alamat and keterangan together and a
        // null keterangan does not null the test; a term may also match across the comma between
        // two fields. Columns 9 and 11 come back raw here, while the other branches wrap them in
        // COALESCE.
        qo = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, COALESCE(keterangan,''), " +
             "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM profil WHERE nik=petugas), " +
             "ketkirim, tglselesai, penerima, " +
             "(SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), bayar, " +
             "(SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status is null), COALESCE(status,'-') " +
             "FROM orderkerja " +
             "WHERE (UPPER(orderkerja.nomor), UPPER(orderkerja.nama), UPPER(alamat), UPPER(keterangan))::text " +
             "LIKE '%"+ cari +"%' " +
             "OR petugas IN (SELECT nik FROM profil WHERE UPPER(nama) LIKE '%"+ cari +"%') " +
             "OR orderkerja.kategori IN (SELECT idkategoricust FROM kategoricust WHERE UPPER(nama) LIKE '%"+ cari +"%') " +
             "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tgl desc, orderkerja.nama, idorder LIMIT 10 OFFSET " + OffSett;
        }
    }

else if (th != null && bl != null)
    {
    // A null bs skips to the lists at the end of this block, which cover every order created in
    // the month whatever its tglselesai and status.
    if (bs != null)
        {
        // Open orders: tglselesai and status both null and tgl in the given year and month. th and
        // bl go in as quoted text that PostgreSQL converts to compare with the extracted numbers,
        // so bl "3" and "03" both select the third month.
        if (bs.equals("0") == true)
            {
            // Search variant of the branch below: the same filters plus the combined LIKE on four
            // columns, the petugas name and the kategori name, all inside parentheses so those ORs
            // cannot bypass the period and status conditions.
            if (ktgr.equals("pgcari") == true && cari != null)
                {
                cari = cari.toUpperCase();
                // Sorting strips every non-digit from nomor and casts the rest to bigint, so
                // ordering is numeric: 12-999 becomes 12999 and sorts before 12-1000 (121000), the
                // reverse of text order, and 13-001 (13001) follows both. Every nomor must hold at
                // least one digit, as an all-letter value leaves an empty string that cannot be
                // cast. Ties fall back to newest tgl, then nama and idorder, keeping the
                // LIMIT/OFFSET pages stable.
                qo = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, " +
                     "COALESCE(keterangan,''), " +
                     "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM profil WHERE nik=petugas), " +
                     "COALESCE(ketkirim,''), tglselesai, COALESCE(penerima,''), (SELECT nama FROM kategoricust " + 
                     "WHERE idkategoricust=orderkerja.kategori), " +
                     "bayar, (SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status is null), " +
                     "COALESCE(status,'-') " +
                     "FROM orderkerja " +
                     "WHERE tglselesai IS NULL " +
                     "AND status IS NULL " +
                     "AND extract(YEAR FROM tgl)='" + th + "' " +
                     "AND extract(MONTH FROM tgl)='" + bl + "' " +
                     "AND ((UPPER(orderkerja.nomor), UPPER(orderkerja.nama), UPPER(alamat), UPPER(keterangan))::text " +
                     "LIKE '%"+ cari +"%' " +
                     "OR petugas IN (SELECT nik FROM profil WHERE UPPER(nama) LIKE '%"+ cari +"%') " +
                     "OR orderkerja.kategori IN (SELECT idkategoricust FROM kategoricust WHERE UPPER(nama) " +
                     "LIKE '%"+ cari +"%')) " +
                     "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tgl desc, orderkerja.nama, idorder " +
                     "LIMIT 10 OFFSET " + OffSett;
                }
            else
                {
                // Every list query in this method returns 15 columns: idorder, nomor, tgl as 'DD
                // Month YYYY', nama, alamat, keterangan or '', formatted tglselesai, petugas's
                // profil name, ketkirim, raw tglselesai, penerima, the kategoricust name, bayar,
                // the count of this order's kerja rows with null status, and status or '-'.
                // PostgreSQL pads the Month field to nine characters, so short month names carry
                // trailing spaces.
                qo = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, " +
                     "COALESCE(keterangan,''), " +
                     "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM profil WHERE nik=petugas), " +
                     "COALESCE(ketkirim,''), tglselesai, COALESCE(penerima,''), (SELECT nama FROM kategoricust " + 
                     "WHERE idkategoricust=orderkerja.kategori), " +
                     "bayar, (SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status is null), " +
                     "COALESCE(status,'-') " +
                     "FROM orderkerja " +
                     "WHERE tglselesai IS NULL " +
                     "AND status IS NULL " +
                     "AND extract(YEAR FROM tgl)='" + th + "' " +
                     "AND extract(MONTH FROM tgl)='" + bl + "' " +
                     "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tgl desc, orderkerja.nama, idorder " +
                     "LIMIT 10 OFFSET " + OffSett;
                }
            }
        else if (bs.equals("2") == true)
            {
            if (ktgr.equals("pgcari") == true && cari != null)
                {
                cari = cari.toUpperCase();
                qo = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, " +
                     "COALESCE(keterangan,''), " +
                     "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM profil WHERE nik=petugas), " +
                     "COALESCE(ketkirim,''), tglselesai, COALESCE(penerima,''), (SELECT nama FROM kategoricust " + 
                     "WHERE idkategoricust=orderkerja.kategori), " +
                     "bayar, (SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status is null), " +
                     "COALESCE(status,'-') " +
                     "FROM orderkerja " +
                     "WHERE tglselesai IS NOT NULL " +
                     "AND extract(YEAR FROM tgl)='" + th + "' " +
                     "AND extract(MONTH FROM tgl)='" + bl + "' " +
                     "AND ((UPPER(orderkerja.nomor), UPPER(orderkerja.nama), UPPER(alamat), UPPER(keterangan))::text " +
                     "LIKE '%"+ cari +"%' " +
                     "OR petugas IN (SELECT nik FROM profil WHERE UPPER(nama) LIKE '%"+ cari +"%') " +
                     "OR orderkerja.kategori IN (SELECT idkategoricust FROM kategoricust WHERE UPPER(nama) " +
                     "LIKE '%"+ cari +"%')) " +
                     "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tgl desc, orderkerja.nama, idorder " +
                     "LIMIT 10 OFFSET " + OffSett;
                }
            else
                {
                qo = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, " +
                     "COALESCE(keterangan,''), " +
                     "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM profil WHERE nik=petugas), " +
                     "COALESCE(ketkirim,''), tglselesai, COALESCE(penerima,''), (SELECT nama FROM kategoricust " + 
                     "WHERE idkategoricust=orderkerja.kategori), " +
                     "bayar, (SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status is null), " +
                     "COALESCE(status,'-') " +
                     "FROM orderkerja " +
                     "WHERE tglselesai IS NOT NULL " +
                     "AND extract(YEAR FROM tgl)='" + th + "' " +
                     "AND extract(MONTH FROM tgl)='" + bl + "' " +
                     "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tgl desc, orderkerja.nama, idorder " +
                     "LIMIT 10 OFFSET " + OffSett;
                }
            }
        else
            {
            // Any other bs value: with a search term the period still filters on tgl and sorting
            // adds tglselesai desc after tgl; without one, both the period and the secondary sort
            // switch to tglselesai, listing orders completed in the month whatever month they were
            // created.
            if (ktgr.equals("pgcari") == true && cari != null)
                {
                cari = cari.toUpperCase();
                qo = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, " +
                     "COALESCE(keterangan,''), " +
                     "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM profil WHERE nik=petugas), " +
                     "COALESCE(ketkirim,''), tglselesai, COALESCE(penerima,''), (SELECT nama FROM kategoricust " + 
                     "WHERE idkategoricust=orderkerja.kategori), " +
                     "bayar, (SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status is null), " +
                     "COALESCE(status,'-') " +
                     "FROM orderkerja " +
                     "WHERE tglselesai IS NOT NULL " +
                     "AND extract(YEAR FROM tgl)='" + th + "' " +
                     "AND extract(MONTH FROM tgl)='" + bl + "' " +
                     "AND ((UPPER(orderkerja.nomor), UPPER(orderkerja.nama), UPPER(alamat), UPPER(keterangan))::text " +
                     "LIKE '%"+ cari +"%' " +
                     "OR petugas IN (SELECT nik FROM profil WHERE UPPER(nama) LIKE '%"+ cari +"%') " +
                     "OR orderkerja.kategori IN (SELECT idkategoricust FROM kategoricust WHERE UPPER(nama) " +
                     "LIKE '%"+ cari +"%')) " +
                     "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tgl desc, tglselesai desc, orderkerja.nama, " +
                     "idorder LIMIT 10 OFFSET " + OffSett;
                }
            else
                {
                // An order created in one month and completed in the next shows up here under the
                // later month, whereas the bs "2" list shows it under the earlier month.
                qo = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, " +
                     "COALESCE(keterangan,''), " +
                     "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM profil WHERE nik=petugas), " +
                     "COALESCE(ketkirim,''), tglselesai, COALESCE(penerima,''), (SELECT nama FROM kategoricust " + 
                     "WHERE idkategoricust=orderkerja.kategori), " +
                     "bayar, (SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status is null), " +
                     "COALESCE(status,'-') " +
                     "FROM orderkerja " +
                     "WHERE tglselesai IS NOT NULL " +
                     "AND extract(YEAR FROM tglselesai)='" + th + "' " +
                     "AND extract(MONTH FROM tglselesai)='" + bl + "' " +
                     "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tglselesai desc, orderkerja.nama, idorder " +
                     "LIMIT 10 OFFSET " + OffSett;
                }
            }
        }
    else
        {
        // With no bs, every order created in the month is listed, open, completed or with a status
        // set, and the search joins in only for "pgcari".
        if (ktgr.equals("pgcari") == true && cari != null)
            {
            cari = cari.toUpperCase();
            qo = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, " +
                 "COALESCE(keterangan,''), " +
                 "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM profil WHERE nik=petugas), " +
                 "COALESCE(ketkirim,''), tglselesai, COALESCE(penerima,''), (SELECT nama FROM kategoricust " + 
                 "WHERE idkategoricust=orderkerja.kategori), " +
                 "bayar, (SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status is null), " +
                 "COALESCE(status,'-') " +
                 "FROM orderkerja " +
                 "WHERE extract(YEAR FROM tgl)='" + th + "' " +
                 "AND extract(MONTH FROM tgl)='" + bl + "' " +
                 "AND ((UPPER(orderkerja.nomor), UPPER(orderkerja.nama), UPPER(alamat), UPPER(keterangan))::text " +
                 "LIKE '%"+ cari +"%' " +
                 "OR petugas IN (SELECT nik FROM profil WHERE UPPER(nama) LIKE '%"+ cari +"%') " +
                 "OR orderkerja.kategori IN (SELECT idkategoricust FROM kategoricust WHERE UPPER(nama) " +
                 "LIKE '%"+ cari +"%')) " +
                 "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tgl desc, orderkerja.nama, idorder " +
                 "LIMIT 10 OFFSET " + OffSett;
            }
        else
            {
            qo = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, " +
                 "COALESCE(keterangan,''), " +
                 "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM profil WHERE nik=petugas), " +
                 "COALESCE(ketkirim,''), tglselesai, COALESCE(penerima,''), (SELECT nama FROM kategoricust " + 
                 "WHERE idkategoricust=orderkerja.kategori), " +
                 "bayar, (SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status is null), " +
                 "COALESCE(status,'-') " +
                 "FROM orderkerja " +
                 "WHERE extract(YEAR FROM tgl)='" + th + "' " +
                 "AND extract(MONTH FROM tgl)='" + bl + "' " +
                 "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tgl desc, orderkerja.nama, idorder " +
                 "LIMIT 10 OFFSET " + OffSett;
            }
        }
    }

else if (th != null && bl == null)
    {
    // Same four completion cases as the year-and-month block, minus the month condition, since bl
    // is null here.
    if (bs != null)
        {
        if (bs.equals("0") == true)
            {
            if (ktgr.equals("pgcari") == true && cari != null)
                {
                cari = cari.toUpperCase();
                qo = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, " +
                     "COALESCE(keterangan,''), " +
                     "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM profil WHERE nik=petugas), " +
                     "COALESCE(ketkirim,''), tglselesai, COALESCE(penerima,''), (SELECT nama FROM kategoricust " + 
                     "WHERE idkategoricust=orderkerja.kategori), " +
                     "bayar, (SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status is null), " +
                     "COALESCE(status,'-') " +
                     "FROM orderkerja " +
                     "WHERE tglselesai IS NULL " +
                     "AND status IS NULL " +
                     "AND extract(YEAR FROM tgl)='" + th + "' " +
                     "AND ((UPPER(orderkerja.nomor), UPPER(orderkerja.nama), UPPER(alamat), UPPER(keterangan))::text " +
                     "LIKE '%"+ cari +"%' " +
                     "OR petugas IN (SELECT nik FROM profil WHERE UPPER(nama) LIKE '%"+ cari +"%') " +
                     "OR orderkerja.kategori IN (SELECT idkategoricust FROM kategoricust WHERE UPPER(nama) " +
                     "LIKE '%"+ cari +"%')) " +
                     "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tgl desc, orderkerja.nama, idorder " +
                     "LIMIT 10 OFFSET " + OffSett;
                }
            else
                {
                qo = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, " +
                     "COALESCE(keterangan,''), " +
                     "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM profil WHERE nik=petugas), " +
                     "COALESCE(ketkirim,''), tglselesai, COALESCE(penerima,''), (SELECT nama FROM kategoricust " + 
                     "WHERE idkategoricust=orderkerja.kategori), " +
                     "bayar, (SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status is null), " +
                     "COALESCE(status,'-') " +
                     "FROM orderkerja " +
                     "WHERE tglselesai IS NULL " +
                     "AND status IS NULL " +
                     "AND extract(YEAR FROM tgl)='" + th + "' " +
                     "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tgl desc, orderkerja.nama, idorder " +
                     "LIMIT 10 OFFSET " + OffSett;
                }
            }
        else if (bs.equals("2") == true)
            {
            if (ktgr.equals("pgcari") == true && cari != null)
                {
                cari = cari.toUpperCase();
                qo = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, " +
                     "COALESCE(keterangan,''), " +
                     "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM profil WHERE nik=petugas), " +
                     "COALESCE(ketkirim,''), tglselesai, COALESCE(penerima,''), (SELECT nama FROM kategoricust " + 
                     "WHERE idkategoricust=orderkerja.kategori), " +
                     "bayar, (SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status is null), " +
                     "COALESCE(status,'-') " +
                     "FROM orderkerja " +
                     "WHERE tglselesai IS NOT NULL " +
                     "AND extract(YEAR FROM tgl)='" + th + "' " +
                     "AND ((UPPER(orderkerja.nomor), UPPER(orderkerja.nama), UPPER(alamat), UPPER(keterangan))::text " +
                     "LIKE '%"+ cari +"%' " +
                     "OR petugas IN (SELECT nik FROM profil WHERE UPPER(nama) LIKE '%"+ cari +"%') " +
                     "OR orderkerja.kategori IN (SELECT idkategoricust FROM kategoricust WHERE UPPER(nama) " +
                     "LIKE '%"+ cari +"%')) " +
                     "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tgl desc, orderkerja.nama, idorder " +
                     "LIMIT 10 OFFSET " + OffSett;
                }
            else
                {
                qo = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, " +
                     "COALESCE(keterangan,''), " +
                     "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM profil WHERE nik=petugas), " +
                     "COALESCE(ketkirim,''), tglselesai, COALESCE(penerima,''), (SELECT nama FROM kategoricust " + 
                     "WHERE idkategoricust=orderkerja.kategori), " +
                     "bayar, (SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status is null), " +
                     "COALESCE(status,'-') " +
                     "FROM orderkerja " +
                     "WHERE tglselesai IS NOT NULL " +
                     "AND extract(YEAR FROM tgl)='" + th + "' " +
                     "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tgl desc, orderkerja.nama, idorder " +
                     "LIMIT 10 OFFSET " + OffSett;
                }
            }
        else
            {
            if (ktgr.equals("pgcari") == true && cari != null)
                {
                cari = cari.toUpperCase();
                qo = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, " +
                     "COALESCE(keterangan,''), " +
                     "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM profil WHERE nik=petugas), " +
                     "COALESCE(ketkirim,''), tglselesai, COALESCE(penerima,''), (SELECT nama FROM kategoricust " + 
                     "WHERE idkategoricust=orderkerja.kategori), " +
                     "bayar, (SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status is null), " +
                     "COALESCE(status,'-') " +
                     "FROM orderkerja " +
                     "WHERE tglselesai IS NOT NULL " +
                     "AND extract(YEAR FROM tgl)='" + th + "' " +
                     "AND ((UPPER(orderkerja.nomor), UPPER(orderkerja.nama), UPPER(alamat), UPPER(keterangan))::text " +
                     "LIKE '%"+ cari +"%' " +
                     "OR petugas IN (SELECT nik FROM profil WHERE UPPER(nama) LIKE '%"+ cari +"%') " +
                     "OR orderkerja.kategori IN (SELECT idkategoricust FROM kategoricust WHERE UPPER(nama) " +
                     "LIKE '%"+ cari +"%')) " +
                     "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tgl desc, tglselesai desc, orderkerja.nama, " +
                     "idorder LIMIT 10 OFFSET " + OffSett;
                }
            else
                {
                // Year-only counterpart of the completion-date branch: orders whose tglselesai
                // falls in year th, newest completion first.
                qo = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, " +
                     "COALESCE(keterangan,''), " +
                     "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM profil WHERE nik=petugas), " +
                     "COALESCE(ketkirim,''), tglselesai, COALESCE(penerima,''), (SELECT nama FROM kategoricust " + 
                     "WHERE idkategoricust=orderkerja.kategori), " +
                     "bayar, (SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status is null), " +
                     "COALESCE(status,'-') " +
                     "FROM orderkerja " +
                     "WHERE tglselesai IS NOT NULL " +
                     "AND extract(YEAR FROM tglselesai)='" + th + "' " +
                     "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tglselesai desc, orderkerja.nama, " +
                     "idorder LIMIT 10 OFFSET " + OffSett;
                }
            }
        }
    else
        {
        if (ktgr.equals("pgcari") == true && cari != null)
            {
            cari = cari.toUpperCase();
            qo = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, " +
                 "COALESCE(keterangan,''), " +
                 "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM profil WHERE nik=petugas), " +
                 "COALESCE(ketkirim,''), tglselesai, COALESCE(penerima,''), (SELECT nama FROM kategoricust " + 
                 "WHERE idkategoricust=orderkerja.kategori), " +
                 "bayar, (SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status is null), " +
                 "COALESCE(status,'-') " +
                 "FROM orderkerja " +
                 "WHERE extract(YEAR FROM tgl)='" + th + "' " +
                 "AND ((UPPER(orderkerja.nomor), UPPER(orderkerja.nama), UPPER(alamat), UPPER(keterangan))::text " +
                 "LIKE '%"+ cari +"%' " +
                 "OR petugas IN (SELECT nik FROM profil WHERE UPPER(nama) LIKE '%"+ cari +"%') " +
                 "OR orderkerja.kategori IN (SELECT idkategoricust FROM kategoricust WHERE UPPER(nama) " +
                 "LIKE '%"+ cari +"%')) " +
                 "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tgl desc, orderkerja.nama, idorder " +
                 "LIMIT 10 OFFSET " + OffSett;
            }
        else
            {
            qo = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, " +
                 "COALESCE(keterangan,''), " +
                 "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM profil WHERE nik=petugas), " +
                 "COALESCE(ketkirim,''), tglselesai, COALESCE(penerima,''), (SELECT nama FROM kategoricust " + 
                 "WHERE idkategoricust=orderkerja.kategori), " +
                 "bayar, (SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status is null), " +
                 "COALESCE(status,'-') " +
                 "FROM orderkerja " +
                 "WHERE extract(YEAR FROM tgl)='" + th + "' " +
                 "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tgl desc, orderkerja.nama, idorder " +
                 "LIMIT 10 OFFSET " + OffSett;
            }
        }
    }

else
    {
    // Reached when th is null, whatever bl holds; lists only open orders (no tglselesai, no
    // status) across all years, so this is the list shown when no period is chosen.
    if (ktgr.equals("pgcari") == true && cari != null)
        {
        cari = cari.toUpperCase();
        qo = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, " +
             "COALESCE(keterangan,''), " +
             "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM profil WHERE nik=petugas), " +
             "COALESCE(ketkirim,''), tglselesai, COALESCE(penerima,''), (SELECT nama FROM kategoricust " + 
             "WHERE idkategoricust=orderkerja.kategori), " +
             "bayar, (SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status is null), " +
             "COALESCE(status,'-') " +
             "FROM orderkerja " +
             "WHERE tglselesai is null AND status IS NULL AND " +
             "((UPPER(orderkerja.nomor), UPPER(orderkerja.nama), UPPER(alamat), UPPER(keterangan))::text " +
             "LIKE '%"+ cari +"%' " +
             "OR petugas IN (SELECT nik FROM profil WHERE UPPER(nama) LIKE '%"+ cari +"%') " +
             "OR orderkerja.kategori IN (SELECT idkategoricust FROM kategoricust WHERE UPPER(nama) " +
             "LIKE '%"+ cari +"%')) " +
             "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tgl desc, orderkerja.nama, idorder " +
             "LIMIT 10 OFFSET " + OffSett;
        }
    else
        {
        qo = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, " +
             "COALESCE(keterangan,''), " +
             "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM profil WHERE nik=petugas), " +
             "COALESCE(ketkirim,''), tglselesai, COALESCE(penerima,''), (SELECT nama FROM kategoricust " + 
             "WHERE idkategoricust=orderkerja.kategori), " +
             "bayar, (SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status is null), " +
             "COALESCE(status,'-') " +
             "FROM orderkerja " +
             "WHERE tglselesai is null " +
             "AND status IS NULL " +
             "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tgl desc, orderkerja.nama, idorder " +
             "LIMIT 10 OFFSET " + OffSett;
        }
    }

// The query runs once with whatever text the branches left in qo; the ResultSet goes back unread,
// so the caller iterates its at most 10 rows.
ResultSet rset = koneksi.listData(dbname,qo);
return(rset);
}

// Syarat pencarian ORDER SQL (cari sudah huruf besar)
private String cariOrderSQL(String cari)
{
// Returns the search condition with a leading " AND" for appending after an existing WHERE clause;
// cari must already be uppercase, as only the columns go through UPPER. The outer parentheses keep
// the three ORs together: without them, year AND a OR b would also admit rows outside the year
// that match b. CountOrderAllSQL appends it in its no-bs branches; PgOrderAllSQL writes the same
// text inline.
return " AND ((UPPER(orderkerja.nomor), UPPER(orderkerja.nama), UPPER(alamat), UPPER(keterangan))::text " +
       "LIKE '%"+ cari +"%' " +
       "OR petugas IN (SELECT nik FROM profil WHERE UPPER(nama) LIKE '%"+ cari +"%') " +
       "OR orderkerja.kategori IN (SELECT idkategoricust FROM kategoricust WHERE UPPER(nama) " +
       "LIKE '%"+ cari +"%'))";
}

// Jumlah Record Terdaftar ORDER SQL
public int CountOrderAllSQL(String dbname, String ktgr, String cari, String th, String bl, String bs) throws SQLException, ClassNotFoundException
{
int hasil = 0;
String qo = "";

// Mirrors PgOrderAllSQL branch for branch with the same arguments but returns only COUNT(*), with
// no ordering or LIMIT, so a caller can size the pager: a total of 23 at 10 rows per page means
// pages 1 to 3, read through PgOrderAllSQL with offsets 0, 10 and 20.
if (ktgr.equals("cari") == true)
    {
    if (cari != null)
        {
        cari = cari.toUpperCase();
        // Each of the four columns gets its own LIKE here rather than the row-to-text match used
        // by PgOrderAllSQL's cari branch; a null keterangan only nulls its own test, and the OR of
        // the others still decides.
        qo = "SELECT COUNT(*) FROM orderkerja WHERE (UPPER(orderkerja.nomor) LIKE '%"+ cari +"%' " +
             "OR UPPER(orderkerja.nama) LIKE '%"+ cari +"%' OR UPPER(alamat) LIKE '%"+ cari +"%' " +
             "OR UPPER(keterangan) LIKE '%"+ cari +"%' " +
             "OR petugas IN (SELECT nik FROM profil WHERE UPPER(nama) LIKE '%"+ cari +"%') " +
             "OR orderkerja.kategori IN (SELECT idkategoricust FROM kategoricust WHERE UPPER(nama) LIKE '%"+ cari +"%'))";
        }
    }

else if (th != null && bl != null)
    {
    if (bs != null)
        {
        if (bs.equals("0") == true)
            {
            if (ktgr.equals("pgcari") == true && cari != null)
                {
                cari = cari.toUpperCase();
                qo = "SELECT COUNT(*) FROM orderkerja " +
                     "WHERE tglselesai IS NULL " +
                     "AND status IS NULL " +
                     "AND extract(YEAR FROM tgl)='" + th + "' " +
                     "AND extract(MONTH FROM tgl)='" + bl + "' " +
                     "AND ((UPPER(orderkerja.nomor), UPPER(orderkerja.nama), UPPER(alamat), UPPER(keterangan))::text " +
                     "LIKE '%"+ cari +"%' " +
                     "OR petugas IN (SELECT nik FROM profil WHERE UPPER(nama) LIKE '%"+ cari +"%') " +
                     "OR orderkerja.kategori IN (SELECT idkategoricust FROM kategoricust WHERE UPPER(nama) " +
                     "LIKE '%"+ cari +"%'))";
                }
            else
                {
                qo = "SELECT COUNT(*) FROM orderkerja " +
                     "WHERE tglselesai IS NULL " +
                     "AND status IS NULL " +
                     "AND extract(YEAR FROM tgl)='" + th + "' " +
                     "AND extract(MONTH FROM tgl)='" + bl + "'";
                }
            }
        else if (bs.equals("2") == true)
            {
            if (ktgr.equals("pgcari") == true && cari != null)
                {
                cari = cari.toUpperCase();
                qo = "SELECT COUNT(*) FROM orderkerja " +
                     "WHERE tglselesai IS NOT NULL " +
                     "AND extract(YEAR FROM tgl)='" + th + "' " +
                     "AND extract(MONTH FROM tgl)='" + bl + "' " +
                     "AND ((UPPER(orderkerja.nomor), UPPER(orderkerja.nama), UPPER(alamat), UPPER(keterangan))::text " +
                     "LIKE '%"+ cari +"%' " +
                     "OR petugas IN (SELECT nik FROM profil WHERE UPPER(nama) LIKE '%"+ cari +"%') " +
                     "OR orderkerja.kategori IN (SELECT idkategoricust FROM kategoricust WHERE UPPER(nama) " +
                     "LIKE '%"+ cari +"%'))";
                }
            else
                {
                qo = "SELECT COUNT(*) FROM orderkerja " +
                     "WHERE tglselesai IS NOT NULL " +
                     "AND extract(YEAR FROM tgl)='" + th + "' " +
                     "AND extract(MONTH FROM tgl)='" + bl + "'";
                }
            }
        else
            {
            if (ktgr.equals("pgcari") == true && cari != null)
                {
                cari = cari.toUpperCase();
                qo = "SELECT COUNT(*) FROM orderkerja " +
                     "WHERE tglselesai IS NOT NULL " +
                     "AND extract(YEAR FROM tgl)='" + th + "' " +
                     "AND extract(MONTH FROM tgl)='" + bl + "' " +
                     "AND ((UPPER(orderkerja.nomor), UPPER(orderkerja.nama), UPPER(alamat), UPPER(keterangan))::text " +
                     "LIKE '%"+ cari +"%' " +
                     "OR petugas IN (SELECT nik FROM profil WHERE UPPER(nama) LIKE '%"+ cari +"%') " +
                     "OR orderkerja.kategori IN (SELECT idkategoricust FROM kategoricust WHERE UPPER(nama) " +
                     "LIKE '%"+ cari +"%'))";
                }
            else
                {
                // Matches PgOrderAllSQL's completion-date branch: the period comes from
                // tglselesai, not tgl.
                qo = "SELECT COUNT(*) FROM orderkerja " +
                     "WHERE tglselesai IS NOT NULL " +
                     "AND extract(YEAR FROM tglselesai)='" + th + "' " +
                     "AND extract(MONTH FROM tglselesai)='" + bl + "'";
                }
            }
        }
    else

        {
        // Builds the period filter first and appends the shared search condition only for
        // "pgcari", yielding the same WHERE as the no-bs lists in PgOrderAllSQL.
        qo = "SELECT COUNT(*) FROM orderkerja " +
             "WHERE extract(YEAR FROM tgl)='" + th + "' " +
             "AND extract(MONTH FROM tgl)='" + bl + "'";
        if (ktgr.equals("pgcari") == true && cari != null)
            {
            qo = qo + cariOrderSQL(cari.toUpperCase());
            }
        }
    }

else if (th != null && bl == null)
    {
    if(bs != null)
        {
        if (bs.equals("0") == true)
            {
            if (ktgr.equals("pgcari") == true && cari != null)
                {
                cari = cari.toUpperCase();
                qo = "SELECT COUNT(*) FROM orderkerja " +
                     "WHERE tglselesai IS NULL " +
                     "AND status IS NULL " +
                     "AND extract(YEAR FROM tgl)='" + th + "' " +
                     "AND ((UPPER(orderkerja.nomor), UPPER(orderkerja.nama), UPPER(alamat), UPPER(keterangan))::text " +
                     "LIKE '%"+ cari +"%' " +
                     "OR petugas IN (SELECT nik FROM profil WHERE UPPER(nama) LIKE '%"+ cari +"%') " +
                     "OR orderkerja.kategori IN (SELECT idkategoricust FROM kategoricust WHERE UPPER(nama) " +
                     "LIKE '%"+ cari +"%'))";
                }
            else
                {
                qo = "SELECT COUNT(*) FROM orderkerja " +
                     "WHERE tglselesai IS NULL " +
                     "AND status IS NULL " +
                     "AND extract(YEAR FROM tgl)='" + th + "'";
                }
            }
        else if (bs.equals("2") == true)
            {
            if (ktgr.equals("pgcari") == true && cari != null)
                {
                cari = cari.toUpperCase();
                qo = "SELECT COUNT(*) FROM orderkerja " +
                     "WHERE tglselesai IS NOT NULL " +
                     "AND extract(YEAR FROM tgl)='" + th + "' " +
                     "AND ((UPPER(orderkerja.nomor), UPPER(orderkerja.nama), UPPER(alamat), UPPER(keterangan))::text " +
                     "LIKE '%"+ cari +"%' " +
                     "OR petugas IN (SELECT nik FROM profil WHERE UPPER(nama) LIKE '%"+ cari +"%') " +
                     "OR orderkerja.kategori IN (SELECT idkategoricust FROM kategoricust WHERE UPPER(nama) " +
                     "LIKE '%"+ cari +"%'))";
                }
            else
                {
                qo = "SELECT COUNT(*) FROM orderkerja " +
                     "WHERE tglselesai IS NOT NULL " +
                     "AND extract(YEAR FROM tgl)='" + th + "'";
                }
            }
        else
            {
            if (ktgr.equals("pgcari") == true && cari != null)
                {
                cari = cari.toUpperCase();
                qo = "SELECT COUNT(*) FROM orderkerja " +
                     "WHERE tglselesai IS NOT NULL " +
                     "AND extract(YEAR FROM tgl)='" + th + "' " +
                     "AND ((UPPER(orderkerja.nomor), UPPER(orderkerja.nama), UPPER(alamat), UPPER(keterangan))::text " +
                     "LIKE '%"+ cari +"%' " +
                     "OR petugas IN (SELECT nik FROM profil WHERE UPPER(nama) LIKE '%"+ cari +"%') " +
                     "OR orderkerja.kategori IN (SELECT idkategoricust FROM kategoricust WHERE UPPER(nama) " +
                     "LIKE '%"+ cari +"%'))";
                }
            else
                {
                qo = "SELECT COUNT(*) FROM orderkerja " +
                     "WHERE tglselesai IS NOT NULL " +
                     "AND extract(YEAR FROM tglselesai)='" + th + "'";
                }
            }
        }
    else
        {
        // Year-only version of the same two-step build: period first, search appended only for
        // "pgcari".
        qo = "SELECT COUNT(*) FROM orderkerja " +
             "WHERE extract(YEAR FROM tgl)='" + th + "'";
        if (ktgr.equals("pgcari") == true && cari != null)
            {
            qo = qo + cariOrderSQL(cari.toUpperCase());
            }
        }
    }

else
    {
    // th null counts only open orders across all years, matching the default list.
    if (ktgr.equals("pgcari") == true && cari != null)
        {
        cari = cari.toUpperCase();
        qo = "SELECT COUNT(*) FROM orderkerja " +
             "WHERE tglselesai IS NULL " +
             "AND status IS NULL " +
             "AND ((UPPER(orderkerja.nomor), UPPER(orderkerja.nama), UPPER(alamat), UPPER(keterangan))::text " +
             "LIKE '%"+ cari +"%' " +
             "OR petugas IN (SELECT nik FROM profil WHERE UPPER(nama) LIKE '%"+ cari +"%') " +
             "OR orderkerja.kategori IN (SELECT idkategoricust FROM kategoricust WHERE UPPER(nama) " +
             "LIKE '%"+ cari +"%'))";
        }
    else
        {
        qo = "SELECT COUNT(*) FROM orderkerja WHERE tglselesai is null AND status IS NULL";
        }
    }

ResultSet rset = koneksi.listData(dbname,qo);

// COUNT(*) always yields one row, so next() lands on it and getInt(1) reads the total; the query
// text must be non-empty, which in "cari" mode needs a non-null search term.
rset.next();
  hasil = rset.getInt(1);
  return(hasil);
}

// Detail Order All
public String[] detailallOrder(String dbname, String ido) throws SQLException, ClassNotFoundException
{
String[] row = null;
// Reads one order as 27 columns: the first 12 as in the list queries (keterangan via COALESCE,
// ketkirim and penerima raw), then bayar or '-', kerja rows with null status, row counts in
// kwitansi, kwitansibayar, biaya, titip, covernote with null status, serahterima, all kerja and
// all covernote for this idorder, status or '-', the two money totals, the notaris admkeu flag
// defaulting to 'y', and petugas1's profil name.
ResultSet rset = koneksi.listData(dbname,"SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), " +
                                          "orderkerja.nama, alamat, " +
                                          "COALESCE(keterangan,''), " +
                                          "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM profil WHERE nik=petugas), " +
                                          "ketkirim, tglselesai, penerima, (SELECT nama FROM kategoricust " + 
                                          "WHERE idkategoricust=orderkerja.kategori), " +
                                          "COALESCE(bayar,'-'), " +
                                          "(SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status is null), " +
                                          "(SELECT COUNT(*) FROM kwitansi WHERE idorder=orderkerja.idorder), " +
                                          "(SELECT COUNT(*) FROM kwitansibayar WHERE idorder=orderkerja.idorder), " +
                                          "(SELECT COUNT(*) FROM biaya WHERE idorder=orderkerja.idorder), " +
                                          "(SELECT COUNT(*) FROM titip WHERE idorder=orderkerja.idorder), " +
                                          "(SELECT COUNT(*) FROM covernote WHERE idorder=orderkerja.idorder " +
                                          "AND status IS NULL), " +
                                          "(SELECT COUNT(*) FROM serahterima WHERE idorder=orderkerja.idorder), " +
                                          "(SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder), " +
                                          "(SELECT COUNT(*) FROM covernote WHERE idorder=orderkerja.idorder), " +
                                          "COALESCE(status,'-'), " +
                                          "to_char(COALESCE((SELECT SUM(jumlah-diskon) FROM kwitansi WHERE " +
                                          "idorder=orderkerja.idorder),'0'),'999,999,999,999,999'), " + 
                                          "to_char(COALESCE((SELECT SUM(nilai) FROM kwitansibayar WHERE " +
                                          "idorder=orderkerja.idorder),'0'),'999,999,999,999,999'), " +
                                          "(SELECT COALESCE(admkeu,'y') FROM notaris), (SELECT nama FROM profil WHERE nik=petugas1) " +
                                          "FROM orderkerja WHERE idorder='" + ido + "'");
// The id is matched as given, not uppercased, and next() is not checked, so an unknown id leaves
// no current row and the getString calls throw. The two sums are turned into text with a grouping
// mask padded on the left, so 1500000 reads as 1,500,000 after leading spaces; a missing sum is
// COALESCEd to 0 first. The admkeu subquery on notaris must find at most one row.
rset.next();
// Copies the columns in query order, so index i holds column i+1; index 25 (admkeu) is null when
// notaris has no row, because the COALESCE sits inside the subquery.
row = new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5),
          rset.getString(6),rset.getString(7),rset.getString(8),rset.getString(9),rset.getString(10),
          rset.getString(11),rset.getString(12),rset.getString(13),rset.getString(14),rset.getString(15),
          rset.getString(16),rset.getString(17),rset.getString(18),rset.getString(19),rset.getString(20),
          rset.getString(21),rset.getString(22),rset.getString(23),rset.getString(24),rset.getString(25),
          rset.getString(26),rset.getString(27)
         };
return(row);
}

// Transaksi Order Batal
public int statusbatal(String dbname,String ido, String stbatal) throws SQLException, ClassNotFoundException
{
// Any exception, including one from a null stbatal, ends in the empty catch below, and x is
// returned as the previous call on this instance left it.
try
   {
   // stbatal "1" sets status to 'batal' and any other value clears it. A non-null status drops the
   // order from the open lists (bs "0" and the no-period default) and from every count in
   // reportKaryawan and reportKaryawanList, which all require status IS NULL.
   if (stbatal.equals("1") == true)
       {
       x = koneksi.updateData(dbname,"UPDATE orderkerja SET status='batal' WHERE idorder=?", ido);
       } 
   else
       {
       x = koneksi.updateData(dbname,"UPDATE orderkerja SET status=null WHERE idorder=?", ido);
       }
   }
catch (Exception e)
   {
   }
return(x);
}

// Transaksi Order Hapus
public int hapusOrder(String dbname,String ido) throws SQLException, ClassNotFoundException
{
try
   {
   // Counting the order's kerja rows first chooses between a single delete and a batch that
   // removes kerja rows before the order row. Only kerja rows go with the order; kwitansi,
   // kwitansibayar, biaya, titip, covernote and serahterima rows sharing the idorder are not
   // touched here. As in statusbatal, failures are swallowed and the previous x is returned.
   ResultSet rset = koneksi.listData(dbname,"SELECT COUNT(*) FROM kerja WHERE idorder=?", ido);
   rset.next();
   if (rset.getInt(1)==0)
       {
       x = koneksi.updateData(dbname,"DELETE FROM orderkerja WHERE idorder=?", ido);
       }
   else
       {
       // Both statements travel in one string with two placeholders, so ido is passed twice to
       // fill them in order; x receives whatever updateData reports for this combined call.
       x = koneksi.updateData(dbname,"DELETE FROM kerja WHERE idorder=?; " + 
                                     "DELETE FROM orderkerja WHERE idorder=?", ido, ido);
       }
   }
catch (Exception e)
   {
   }
return(x);
}

// Transaksi Order Selesai
public int selesai(String dbname,String ido, String ket, String namauser) throws SQLException, ClassNotFoundException
{
try
   {
   // ket "selesai" stamps tglselesai with the current date and any other value clears it,
   // reopening the order. Both paths set petugas1 to the nik of the profil row whose nama equals
   // namauser and refresh waktu; no such row gives null, several make the subquery raise an error
   // that the catch swallows. Setting tglselesai moves the order from the bs "0" lists to the bs
   // "2" lists.
   if (ket.equals("selesai") == true)
       {
       x = koneksi.updateData(dbname,"UPDATE orderkerja SET tglselesai=CURRENT_DATE, " + 
                                     "petugas1=(SELECT nik FROM profil WHERE nama=?), " + 
                                     "waktu=current_timestamp " + 
                                     "WHERE idorder=?", namauser, ido);
       }
   else
       {
       x = koneksi.updateData(dbname,"UPDATE orderkerja SET tglselesai=null, " + 
                                     "petugas1=(SELECT nik FROM profil WHERE nama=?), " + 
                                     "waktu=current_timestamp " + 
                                     "WHERE idorder=?", namauser, ido);
       }
   }
catch (Exception e)
   {
   }
return(x);
}

// Transaksi Print All Records Order By Kategori
public ResultSet printOOrder(String dbname,String ktc, String th, String bl) throws SQLException, ClassNotFoundException
{
String query = "";

// A null ktc leaves query empty, so a kategori is required. th and bl are compared with the
// literal text "null", so the caller passes that word for an unset period; a real Java null throws
// from equals.
if (ktc != null)
    {
    // Three cases: year and month, year only, and anything else (including a month without a
    // year), which lists the kategori's unfinished orders across all years, oldest first. Each
    // returns 13 columns; selisih is current_date - tgl in whole days, e.g. 10 for an order dated
    // ten days ago.
    if (th.equals("null")==false && bl.equals("null")==false)
        {
        query = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, keterangan, " +
                "to_char(tglselesai,'DD Month YYYY'), (current_date-tgl) AS selisih, (SELECT nama FROM profil WHERE nik=petugas), " +
                "ketkirim, tglselesai, penerima, (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori) FROM orderkerja WHERE " +
                "extract(YEAR FROM tgl)='" + th + "' AND extract(MONTH FROM tgl)='" + bl + "' AND kategori='" + ktc + "' " +
                "ORDER BY tgl desc, orderkerja.nama, idorder";  
        }
    else if (th.equals("null")==false && bl.equals("null")==true)
        {
        query = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, keterangan, " +
                "to_char(tglselesai,'DD Month YYYY'), (current_date-tgl) AS selisih, (SELECT nama FROM profil WHERE nik=petugas), " +
                "ketkirim, tglselesai, penerima, (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori) FROM orderkerja WHERE " +
                "extract(YEAR FROM tgl)='" + th + "' AND kategori='" + ktc + "' " +
                "ORDER BY tgl desc, orderkerja.nama, idorder";    
        }
    else
        {
        query = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, keterangan, " + 
                "to_char(tglselesai,'DD Month YYYY'), (current_date-tgl) AS selisih, (SELECT nama FROM profil WHERE nik=petugas), " +
                "ketkirim, tglselesai, penerima, (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori) FROM orderkerja " + 
                "WHERE tglselesai is null AND kategori='" + ktc + "' " +
                "ORDER BY tgl asc, orderkerja.nama, idorder";   
        }
    }

ResultSet rset = koneksi.listData(dbname,query);
return(rset);
}

// Excel Report
public ResultSet ExcelReport(String dbname,String ktc, String th, String bl) throws SQLException, ClassNotFoundException
{
String query = "";
String wktgr = "";

// ktc "all" drops the kategori condition and any other value filters on it; ktc must not be null.
// Unlike printOOrder, th and bl always apply as year and month, with no unfinished-only case, and
// ketkirim, raw tglselesai and penerima are not selected, giving 10 columns.
if (ktc.equals("all") == false)
     {
     wktgr = "AND kategori='" + ktc + "'";    
     }

query = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, keterangan, " +
        "to_char(tglselesai,'DD Month YYYY'), (current_date-tgl) AS selisih, (SELECT nama FROM profil WHERE nik=petugas), " +
        "(SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori) FROM orderkerja WHERE " +
        "extract(YEAR FROM tgl)='" + th + "' AND extract(MONTH FROM tgl)='" + bl + "' " + wktgr + " " +
        "ORDER BY tgl desc, orderkerja.nama, idorder";  

ResultSet rset = koneksi.listData(dbname,query);
return(rset);
}

// Transaksi Print All Order Kerja
public int printOcekOrderKerja(String dbname,String ido) throws SQLException, ClassNotFoundException
{
// Counts the uppercased order's kerja rows whose status is null, the same figure as column 14 of
// the list queries; 0 means no kerja rows or all have a status. COUNT(*) always returns one row,
// so next() finds it, and the result is also left in x.
ResultSet rset = koneksi.listData(dbname,"SELECT COUNT(*) FROM kerja " + 
                                         "WHERE idorder='"+ido.toUpperCase()+"' " +
                      		             "AND status is null");
rset.next();
x = rset.getInt(1);
return(x);
}

// Report Karyawan
public ResultSet reportKaryawan(String dbname,String th, String bl) throws SQLException, ClassNotFoundException
{
String qry = "";
// th null leaves qry empty; with th set, bl must be non-null, "0" meaning the whole year and any
// other value that month. One row per profil, except the two names excluded in the WHERE, sorted
// by jmlkerja1 then jmlkerja2, descending.
if (th != null)
    {
    if (bl.equals("0") == true)
       {
       // Columns: nik, nama, kerja rows assigned to the person on orders with null status created
       // in the period (jmlkerja1), the subset with kerja status 'y' (jmlkerja2), orders whose
       // petugas is the person (column 5), the open ones (column 6), completed ones created in the
       // period (jmlorder2) and ones completed within the period (jmlorder3). Columns 5 and 6
       // share the label jmlorder1; JDBC lookup by label returns column 5, so read column 6 by
       // index.
       qry = "SELECT nik, nama, " +
                      "(SELECT COUNT(*) FROM kerja WHERE petugas=nik AND idorder IN " + 
                      "(SELECT idorder FROM orderkerja WHERE extract(YEAR FROM tgl)='" + th + "' AND status IS NULL)) " + 
                      "AS jmlkerja1, " +
                      "(SELECT COUNT(*) FROM kerja WHERE petugas=nik AND status='y' AND " +
                      "idorder IN (SELECT idorder FROM orderkerja WHERE extract(YEAR FROM tgl)='" + th + "' AND status IS NULL)) " + 
                      "AS jmlkerja2, " +
                      "(SELECT COUNT(*) FROM orderkerja WHERE petugas=nik AND extract(YEAR FROM tgl)='" + th + "' AND status IS NULL) " +
                      "AS jmlorder1, " +
                      "(SELECT COUNT(*) FROM orderkerja WHERE petugas=nik AND tglselesai is null AND extract(YEAR FROM tgl)='" + th + "' AND status IS NULL) " +
                      "AS jmlorder1, " +
                      "(SELECT COUNT(*) FROM orderkerja WHERE petugas=nik AND tglselesai is NOT null AND extract(YEAR FROM tgl)='" + th + "' AND status IS NULL) " +
                      "AS jmlorder2, " +
                      "(SELECT COUNT(*) FROM orderkerja WHERE petugas=nik AND tglselesai is NOT null AND extract(YEAR FROM tglselesai)='" + th + "' AND status IS NULL) " +
                      "AS jmlorder3 " +
                      "FROM profil WHERE nama!='Contoh Pengguna' AND nama !='Administrator' " +
                      "ORDER BY jmlkerja1 desc, jmlkerja2 desc" ;  
       }
    else
       {
       // Month version: each condition adds the month of the same date column its year test uses,
       // so jmlorder3 counts orders completed in month bl of year th.
       qry = "SELECT nik, nama, " +
                      "(SELECT COUNT(*) FROM kerja WHERE petugas=nik AND idorder IN " + 
                      "(SELECT idorder FROM orderkerja WHERE extract(YEAR FROM tgl)='" + th + "' AND extract(MONTH FROM tgl)='" + bl + "' AND status IS NULL)) " + 
                      "AS jmlkerja1, " +
                      "(SELECT COUNT(*) FROM kerja WHERE petugas=nik AND status='y' AND " +
                      "idorder IN (SELECT idorder FROM orderkerja WHERE extract(YEAR FROM tgl)='" + th + "' AND extract(MONTH FROM tgl)='" + bl + "' AND status IS NULL)) " + 
                      "AS jmlkerja2, " +
                      "(SELECT COUNT(*) FROM orderkerja WHERE petugas=nik AND extract(YEAR FROM tgl)='" + th + "' AND extract(MONTH FROM tgl)='" + bl + "' AND status IS NULL) " +
                      "AS jmlorder1, " +
                      "(SELECT COUNT(*) FROM orderkerja WHERE petugas=nik AND tglselesai is null AND extract(YEAR FROM tgl)='" + th + "' AND extract(MONTH FROM tgl)='" + bl + "' AND status IS NULL) " +
                      "AS jmlorder1, " +
                      "(SELECT COUNT(*) FROM orderkerja WHERE petugas=nik AND tglselesai is NOT null AND extract(YEAR FROM tgl)='" + th + "' AND extract(MONTH FROM tgl)='" + bl + "' AND status IS NULL) " +
                      "AS jmlorder2, " +
                      "(SELECT COUNT(*) FROM orderkerja WHERE petugas=nik AND tglselesai is NOT null AND extract(YEAR FROM tglselesai)='" + th + "' AND extract(MONTH FROM tglselesai)='" + bl + "' AND status IS NULL) " +
                      "AS jmlorder3 " +
                      "FROM profil WHERE nama!='Contoh Pengguna' AND nama !='Administrator' " +
                      "ORDER BY jmlkerja1 desc, jmlkerja2 desc";         
       }
    }
ResultSet rset = koneksi.listData(dbname,qry);
return(rset);
}

// QUERY Report Karyawan List
public ResultSet reportKaryawanList(String dbname,String sls,String ptgs, String th, String bl) throws SQLException, ClassNotFoundException
{
String qry = "";
if (th != null)
    {
    // Lists one employee's orders with null status and petugas equal to ptgs; th null leaves qry
    // empty and bl "0" means the whole year. sls "1" picks orders completed in the period by
    // tglselesai; any other value picks orders created in the period by tgl, finished or not.
    if (bl.equals("0") == true)
       {
       if (sls.equals("1") == true)
           {
           // Returns 10 columns; column 9 counts all kerja rows of the order, not only those with
           // null status as in the list queries. Sorting follows the same digits-of-nomor rule as
           // PgOrderAllSQL.
           qry = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, COALESCE(keterangan,''), " +
                          "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM kategoricust WHERE " +
                          "idkategoricust=orderkerja.kategori), " +
                                  "(SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder), COALESCE(status,'-') " +
                                  "FROM orderkerja WHERE tglselesai IS NOT NULL AND " + 
                          "extract(YEAR FROM tglselesai)='" + th + "' AND petugas ='" + ptgs + "' AND status IS NULL " + 
                          "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tgl desc, orderkerja.nama, idorder";  
           }
       else
           {
           qry = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, COALESCE(keterangan,''), " +
                          "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM kategoricust WHERE " +
                          "idkategoricust=orderkerja.kategori), " +
                                  "(SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder), COALESCE(status,'-') " +
                                  "FROM orderkerja WHERE extract(YEAR FROM tgl)='" + th + "' AND petugas " +
                          "='" + ptgs + "' AND status IS NULL " + 
                          "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tgl desc, orderkerja.nama, idorder"; 
           }
       }
    else
       {
       if (sls.equals("1") == true)
           {
           qry = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, COALESCE(keterangan,''), " +
                          "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM kategoricust WHERE " +
                          "idkategoricust=orderkerja.kategori), " +
                                  "(SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder), COALESCE(status,'-') " +
                                  "FROM orderkerja WHERE tglselesai IS NOT NULL AND " + 
                          "extract(YEAR FROM tglselesai)='" + th + "' AND extract(MONTH FROM tglselesai)='" + bl + "' AND petugas ='" + ptgs + "' AND status IS NULL " + 
                          "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tgl desc, orderkerja.nama, idorder";  
           }
       else
           {
           qry = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, COALESCE(keterangan,''), " +
                          "to_char(tglselesai,'DD Month YYYY'), (SELECT nama FROM kategoricust WHERE " +
                          "idkategoricust=orderkerja.kategori), " +
                                  "(SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder), COALESCE(status,'-') " +
                                  "FROM orderkerja WHERE extract(YEAR FROM tgl)='" + th + "' AND extract(MONTH FROM tgl)='" + bl + "' AND petugas " + 
                          "='" + ptgs + "' AND status IS NULL " + 
                          "ORDER BY REGEXP_REPLACE(nomor,'[^0-9]+','', 'g')::bigint, tgl desc, orderkerja.nama, idorder"; 
           }
       }
    }
ResultSet rset = koneksi.listData(dbname,qry);
return(rset);
}

// METHOD POST
public String doPost(HttpServletRequest request,String namauser, String dbname) throws SQLException, ClassNotFoundException, ServletException
{
String hsl = "";
String hket = "";
try
   {
   // Nothing happens unless both ido and tomb are present; otherwise, and after any exception, the
   // empty hsl is returned. The id is uppercased before every lookup and change.
   String ido = request.getParameter("ido");
   if (ido != null)
       {
       ido = ido.toUpperCase();
       String tomb = request.getParameter("tomb");
       String h1 = request.getParameter("h1");
       String h2 = request.getParameter("h2");
       String h3 = request.getParameter("h3");
	   
	   // The order's nomor and formatted tgl are read before the action runs, because after
	   // hapusOrder the row is gone and the history text could not be built. An unknown id leaves
	   // no current row, so getString throws and the request ends in the catch with no change and
	   // no history entry.
	   ResultSet od = detailOrder(dbname,ido);
	   od.next();
	   String ket = od.getString(2) + "/" + od.getString(3);

       if (tomb != null)
           {
           // tomb chooses the action: "hapus-order" deletes, "status-batal" and "status-aktif" set
           // or clear status, "selesai" stamps completion, and any other non-null value clears
           // tglselesai through selesai. Each branch then writes a history entry and passes x to
           // ilapor in that order, so the entry is written whatever x reports.
           if (tomb.equals("hapus-order") == true)
               {
               x = hapusOrder(dbname,ido);
               // The delete entry carries h1, h2, h3 and ket but not ido, unlike the other
               // branches.
               hket = "<b>Delete Order - All :</b> "+h1+"/"+h2+"/"+h3+"/"+ket;
               his.tambah(dbname,hket,namauser);
               hsl = lapor.ilapor(x);
               }
           else if (tomb.equals("status-batal") == true)
               {
               // Passes "1" so statusbatal sets status to 'batal'; the status-aktif branch passes
               // "0" to clear it.
               x = statusbatal(dbname,ido, "1");
               hket = "<b>Update Order :</b> STATUS - BATAL : "+ido+"/"+h1+"/"+h2+"/"+h3+"/"+ket;
               his.tambah(dbname,hket,namauser);
               hsl = lapor.ilapor(x);
               }
           else if (tomb.equals("status-aktif") == true)
               {
               x = statusbatal(dbname,ido, "0");
               hket = "<b>Update Order :</b> STATUS - BATAL - AKTIF : "+ido+"/"+h1+"/"+h2+"/"+h3+"/"+ket;
               his.tambah(dbname,hket,namauser);
               hsl = lapor.ilapor(x);
               }
           else if (tomb.equals("selesai") == true)
               {
               x = selesai(dbname,ido, "selesai", namauser);
               hket = "<b>Update Order :</b> Order Selesai : "+ido+"/"+ket;
               his.tambah(dbname,hket,namauser);
               hsl = lapor.ilapor(x);
               }
           else
               {
               // "batal", like any value other than "selesai", makes selesai set tglselesai back
               // to null.
               x = selesai(dbname,ido, "batal", namauser);
               hket = "<b>Update Order :</b> Order Selesai - BATAL : "+ido+"/"+ket;
               his.tambah(dbname,hket,namauser);
               hsl = lapor.ilapor(x);
               }
           }
       }  
   }
catch (Exception e)
	{
	    // Exceptions from the lookup, the helpers or the history call are reported only on
	    // standard output; hsl is still empty then, since each branch assigns it last.
	    System.out.println("Cannot Execute Properly");
	}	
	return(hsl);
}

}
