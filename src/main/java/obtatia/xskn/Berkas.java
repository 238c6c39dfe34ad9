/*
 * Tracks documents (berkas) belonging to a work order and their handover between staff. Each
 * berkas row keeps in posisi the nik of whoever holds it. A handover is a serahterima row whose
 * documents sit in serahterimaberkas, and it stays open while tglterima is null. doPost sends a
 * request either to serahterima, to create or accept a handover, or to hapusserahterima, to delete
 * one or undo an acceptance. It then logs a History entry and reports through Lapor. User names
 * are turned into nik through subqueries on profil throughout.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.connDb;
import obtatia.db.table.History;
import obtatia.design.material.Lapor;

public class Berkas {
connDb koneksi = new connDb();History his = new History();Lapor lapor = new Lapor();
int x = 0;

public static void main(String[] args) {System.out.println("DemoSuite");}

/**
 * Counts the documents of one kind on one order. The count is also kept in x.
 */
public int listkerjacek(String dbname, String ido, String kerja) throws SQLException, ClassNotFoundException {
ResultSet rset = koneksi.listData(dbname, "SELECT COUNT(*) FROM berkas WHERE idorder='"+ido+"' AND kerja='"+kerja+"'");
rset.next(); x = rset.getInt(1); return x;
}

public ResultSet listkerja(String dbname, String ido, String kerja) throws SQLException, ClassNotFoundException {
ResultSet rset = koneksi.listData(dbname, "SELECT nama FROM berkas WHERE idorder='"+ido+"' AND kerja='"+kerja+"' ORDER BY nama");
return rset;
}

public ResultSet listkerja1(String dbname, String kerja) throws SQLException, ClassNotFoundException {
ResultSet rset = koneksi.listData(dbname, "SELECT * FROM berkas WHERE kerja='"+kerja+"' ORDER BY berkas asc");
return rset;
}

/**
 * Lists the order's documents held by this user that are not already part of a handover still
 * waiting for acceptance, which are the ones the user can hand over next.
 */
public ResultSet listkerjanama(String dbname, String ido, String namauser) throws SQLException, ClassNotFoundException {
ResultSet rset = koneksi.listData(dbname, 
"SELECT * FROM berkas WHERE idorder='"+ido+"' AND idberkas NOT IN (SELECT idberkas FROM serahterimaberkas WHERE idserahterima IN (SELECT idserahterima FROM serahterima WHERE tglterima IS NULL)) AND posisi=(SELECT nik FROM profil WHERE nama='"+namauser+"') ORDER BY berkas asc");
return rset;
}

public ResultSet listSerahterima(String dbname, String ids) throws SQLException, ClassNotFoundException {
// peringkat was stored as the zero-based loop index in serahterima, so adding 1 numbers the
// documents from 1 in their original order.
ResultSet rset = koneksi.listData(dbname, "SELECT serahterimaberkas.peringkat+1, berkas.nama, berkas.idberkas FROM serahterimaberkas INNER JOIN berkas ON berkas.idberkas=serahterimaberkas.idberkas WHERE idserahterima='"+ids+"' ORDER BY peringkat");
return rset;
}

public ResultSet listSerahterimaOrder(String dbname, String ido) throws SQLException, ClassNotFoundException {
// tglterima is returned raw as well as formatted, so callers can test for null to tell open
// handovers from accepted ones.
ResultSet rset = koneksi.listData(dbname, "SELECT idserahterima, to_char(tglserah,'DD Month YYYY'), (SELECT nama FROM profil WHERE nik=ptgsserah), tglterima, to_char(tglterima,'DD Month YYYY'), (SELECT nama FROM profil WHERE nik=ptgsterima) FROM serahterima WHERE idorder='"+ido+"' ORDER BY tglserah");
return rset;
}

/**
 * Inserts only when the order has no document with the same name, otherwise returns 0. The new id
 * is the current time to the second, and the holder is the current user.
 */
public int tambah(String dbname, String ido, String bks, String nbks, String namauser) throws SQLException, ClassNotFoundException {
ResultSet myc = koneksi.listData(dbname, 
"SELECT COUNT(*), (SELECT COUNT(*)+1 FROM berkas WHERE kerja='"+bks+"') FROM berkas WHERE idorder='"+ido+"' AND nama='"+nbks+"'");
myc.next();
if(myc.getInt(1)==0) {
x = koneksi.updateData(dbname, 
"INSERT INTO berkas VALUES (to_char(current_timestamp,'YYMMDDHH24MISS'),'"+nbks+"','"+bks+"', '"+ido+"', (SELECT nik FROM profil WHERE nama='"+namauser+"'))");}else{x = 0;}
return x;
}

public int hapus(String dbname, String idh) throws SQLException, ClassNotFoundException {
x = koneksi.updateData(dbname, "DELETE FROM berkas WHERE idberkas='"+idh+"'");
return x ;
}

/**
 * With trm set, this accepts handover trm. Each selected document moves to the receiver in both
 * tables. Entries not moved are then deleted and tglterima is stamped. The returned count comes
 * from that last statement only. Without trm, a new handover is created.
 */
public int serahterima(String dbname, String ido, String trm, String[] sbk, String namauser, String ptgs) throws SQLException, ClassNotFoundException {
if(trm != null) {
for (int s = 0; s < sbk.length; s++) {
koneksi.updateData(dbname, "UPDATE serahterimaberkas SET posisi=(SELECT nik FROM profil WHERE nama=?) WHERE idberkas=? AND idserahterima=?; UPDATE berkas SET posisi=(SELECT nik FROM profil WHERE nama=?) WHERE idorder=? AND idberkas=?", namauser, sbk[s], trm, namauser, ido, sbk[s]);}
x = koneksi.updateData(dbname, "DELETE FROM serahterimaberkas WHERE idserahterima=? AND posisi!=(SELECT nik FROM profil WHERE nama=?); UPDATE serahterima SET tglterima=CURRENT_TIMESTAMP WHERE idserahterima=? AND idorder=?", trm, namauser, trm, ido);
}else{
Timestamp timestamp = new Timestamp(System.currentTimeMillis());
// Timestamp.toString has the form yyyy-mm-dd hh:mm:ss.f. Stripping '-', ':', ' ' and '.' leaves
// only digits, and substring(2, 14) keeps yyMMddHHmmss, which is appended to the order id.
String stamp = timestamp.toString().replaceAll("[-: .]","");
String ids = ido+(stamp.substring(2, 14));
x = koneksi.updateData(dbname, "INSERT INTO serahterima VALUES (?, CURRENT_TIMESTAMP, (SELECT nik FROM profil WHERE nama=?), null, ?, ?)", ids, namauser, ptgs, ido);
for (int s = 0; s < sbk.length; s++) {
// Each document is stored with its array index as peringkat and the sender as its current posisi.
koneksi.updateData(dbname, "INSERT INTO serahterimaberkas VALUES (?, ?, ?, (SELECT nik FROM profil WHERE nama=?))", ids, sbk[s], s, namauser);
}}
return x ;
}

/**
 * With trm set, this undoes an acceptance. The handover's documents point back to the sender
 * recorded in ptgsserah and tglterima is cleared. Otherwise handover str is deleted, child rows
 * before the parent.
 */
public int hapusserahterima(String dbname, String trm, String str) throws SQLException, ClassNotFoundException {
if(trm != null) {
x = koneksi.updateData(dbname, "UPDATE serahterimaberkas SET posisi=(SELECT ptgsserah FROM serahterima WHERE idserahterima=?) WHERE idserahterima=?; UPDATE serahterima SET tglterima=NULL WHERE idserahterima=?", trm, trm, trm);
}else{
x = koneksi.updateData(dbname, "DELETE FROM serahterimaberkas WHERE idserahterima=?; DELETE FROM serahterima WHERE idserahterima=?", str, str);
}
return x ;
}

/**
 * Counts handovers addressed to this user that they have not yet accepted.
 */
public int cekBerkasUser(String dbname, String namauser) throws SQLException, ClassNotFoundException {
ResultSet rset = koneksi.listData(dbname, "SELECT COUNT(*) FROM serahterima WHERE ptgsterima=(SELECT nik FROM profil WHERE nama='"+namauser+"') AND tglterima IS NULL");
rset.next(); x = rset.getInt(1); return x;
}

public ResultSet listBerkasUser(String dbname, String namauser) throws SQLException, ClassNotFoundException {
ResultSet rset = koneksi.listData(dbname, "SELECT serahterima.idorder, serahterima.tglserah, (SELECT nama FROM profil WHERE nik=serahterima.ptgsserah), orderkerja.nama, orderkerja.keterangan, (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori) FROM serahterima INNER JOIN orderkerja ON serahterima.idorder=orderkerja.idorder WHERE serahterima.ptgsterima=(SELECT nik FROM profil WHERE nama='"+namauser+"') AND serahterima.tglterima IS NULL ORDER BY serahterima.tglserah");
return rset;
}

public String doPost(HttpServletRequest request, String namauser, String dbname) throws SQLException, ClassNotFoundException, ServletException {
String hsl = "";
try {
String  ido = request.getParameter("ido");
// Without ido nothing runs and an empty string is returned. The id is upper-cased before any query
// uses it.
if(ido != null) {
ido = ido.toUpperCase(); String hps = request.getParameter("hps"), hket="";
String[] sbk = request.getParameterValues("sbk"); String ptgs = request.getParameter("ptgs"), trm = request.getParameter("trm"), str = request.getParameter("str");
// A non-empty document selection takes precedence over the delete flag hps. In both paths trm
// decides whether the History label says receive or hand over.
if (sbk != null && sbk.length > 0) {x = serahterima(dbname, ido, trm, sbk, namauser, ptgs);
if(trm != null) {hket = "<b>SERAH TERIMA BERKAS - Terima #add :</b> "+namauser;his.tambah(dbname, hket, namauser);
}else {hket = "<b>SERAH TERIMA BERKAS - Serah #add:</b> "+namauser;his.tambah(dbname, hket, namauser);}
}else if (hps != null) {x = hapusserahterima(dbname, trm, str);if(trm != null) {hket = "<b>SERAH TERIMA BERKAS - Terima #del :</b> "+namauser;his.tambah(dbname, hket, namauser);}else {hket = "<b>SERAH TERIMA BERKAS - Serah #del :</b> "+namauser;his.tambah(dbname, hket, namauser);}}
hsl = lapor.ilapor(x);}
}catch(Exception e) {System.out.println("Cannot Execute Properly");hsl = lapor.ilapor(0);}
return hsl;
}
}
