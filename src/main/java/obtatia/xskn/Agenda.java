/*
 * Manages calendar agenda entries. Date helpers return today as year, month, day and weekday, the
 * weekday of a month's first day, a month's last day and a colour class for a grid cell. The other
 * methods read and write the agenda table. doPost reads the request parameters and hands add,
 * update and delete to aksi. It then writes a History line and turns the row count into a report
 * string through Lapor. The fields qry, x and hsl are overwritten by each call, so an instance
 * holds only its last query and result.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.connDb;
import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.help.XSHelp;

public class Agenda {
connDb koneksi = new connDb();
History his = new History();
Lapor lapor = new Lapor();
String hsl = "", qry = ""; int x = 0;

/**
 * Prints the DAY_OF_WEEK value for the first day of January 2025.
 */
public static void main(String[] args) {System.out.println("DemoSuite");Agenda agd = new Agenda();System.out.println(agd.HariAwal(2025, 1));}

public int[] Sekarang() {
int[] today = null;
GregorianCalendar cal = new GregorianCalendar();
int thn = cal.get(Calendar.YEAR);
// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, the same convention HariAwal and
// TglAkhir expect.
int bln = cal.get(Calendar.MONTH)+1;
int tgl = cal.get(Calendar.DAY_OF_MONTH);
int hari = cal.get(Calendar.DAY_OF_WEEK); // 1 = Minggu .... 7 = Sabtu
today = new int[] {thn, bln, tgl, hari};
return today;
}

/**
 * bln is 1-based and becomes GregorianCalendar's zero-based month through bln-1. The result, 1 for
 * Sunday to 7 for Saturday, is the weekday of day 1.
 */
public int HariAwal(int thn, int bln) {
GregorianCalendar cal = new GregorianCalendar(thn, bln-1, 1);
int hari = cal.get(Calendar.DAY_OF_WEEK);
return hari;
}

public int TglAkhir(int thn, int bln) {
GregorianCalendar cal = new GregorianCalendar(thn, bln-1, 1);
// getActualMaximum follows leap years, for example TglAkhir(2024, 2) gives 29 and TglAkhir(2023,
// 2) gives 28.
int res = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
return res;
}

// converts a 12-hour time ("h:mm AM" / "hh:mm PM") to 24-hour "HH:mm"
public String ijm(String jm) {
String ampm = "";
if (jm.contains("PM")) {
jm = jm.replace(" PM", "");int imj = jm.length();
if (imj == 5) {String mj = jm.substring(0, 2);
// The % 12 keeps 12 PM at noon, for example "10:30" gives 10%12+12 = 22, so "22:30", while "12:15"
// gives 12+0 = 12, so "12:15".
int imj2 = Integer.parseInt(mj) % 12 + 12;
ampm = Integer.toString(imj2) + jm.substring(2, 5);
}else {String mj = jm.substring(0, 1);
// A single-digit hour has length 4, for example "7:05" gives 7+12 = 19, so "19:05".
int imj2 = Integer.parseInt(mj) + 12;
ampm = Integer.toString(imj2) + jm.substring(1, 4);
}}else {jm = jm.replace(" AM", "");
// Without "PM" this branch runs even if " AM" is absent. A five-character "12:40" becomes "00:40",
// and other five-character times pass unchanged.
int imj = jm.length(); if(imj == 5) {ampm = jm.startsWith("12") ? "00"+jm.substring(2) : jm;}
else {ampm = "0"+jm;}
}
return ampm;
}

/**
 * Today's date wins over position. Otherwise posisi%7 picks the class: 8 gives 1 and "danger", 13
 * gives 6 and "success", and 7 gives 0 and an empty string.
 */
public String warnaKolom(int tgl, int tglskrg, int posisi) {String wrn = ""; 
if(tgl == tglskrg) {wrn = "info";
}else if(posisi%7 == 1) {wrn = "danger";
}else if(posisi%7 == 6) {wrn = "success";
}else{wrn = "";}
return wrn;
}

/**
 * Sizes the array with a separate SizeRow count of the same query, then fills it row by row in
 * start-time order. The six columns are id, name, raw date, DD-MM-YYYY date, time and the
 * officer's name looked up from profil by nik.
 */
public String[][] list(String dbname, String tgl) throws SQLException, ClassNotFoundException {
qry = "SELECT idagenda, nama, mulaitgl, to_char(mulaitgl,'DD-MM-YYYY'), mulaijam, (SELECT nama FROM profil WHERE nik=petugas) FROM agenda WHERE mulaitgl='"+tgl+"' ORDER BY mulaijam";
String[][] rows = new String[koneksi.SizeRow(dbname, qry)][6]; String[] row = null;int in = 0;
ResultSet rset = koneksi.listData(dbname, qry); 
while (rset.next()) {
row= new String[] {rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4), rset.getString(5), rset.getString(6)}; 
rows[in] = row;
in++;}
return rows;
}

/**
 * Counts the agenda entries on the given date. The result is also left in the shared field x.
 */
public int cek(String dbname, String tgl) throws SQLException, ClassNotFoundException {
qry = "SELECT COUNT(*) FROM agenda WHERE mulaitgl='"+tgl+"'";
ResultSet rset = koneksi.listData(dbname, qry);
rset.next();x = rset.getInt(1);
return x;
}

public String doPost(HttpServletRequest request, String namauser, String dbname) throws SQLException, ClassNotFoundException, ServletException {
try {
String  ida = request.getParameter("ida"), nm = request.getParameter("nm"), tg = request.getParameter("tg"), jm = request.getParameter("jm"), tomb = request.getParameter("tomb"), hket="";
// Acts only when tomb is present and nm, tg and jm are non-empty. If tomb is present but one of
// them is null, the length call throws and the catch reports ilapor(0).
if(tomb != null) {if((nm.length()!=0) && (tg.length()!=0) && (jm.length()!=0) && (!nm.equals("")) && (!tg.equals("")) && (!jm.equals(""))) {
if(tomb.equals("ganti")) {x = aksi(dbname, "ganti", ida, nm, tg, jm, namauser);
// The History label embeds each user value after passing it through XSHelp.html. It is written
// after aksi whatever row count aksi returned.
hket = "<b>AGENDA - ganti : </b>"+new XSHelp().html(nm)+"/"+new XSHelp().html(tg)+"/"+new XSHelp().html(jm);his.tambah(dbname, hket, namauser);
hsl = lapor.ilapor(x);
}else if(tomb.equals("hapus")) {x = aksi(dbname, "hapus", ida, nm, tg, jm, namauser);
hket = "<b>AGENDA - hapus : </b>"+new XSHelp().html(nm)+"/"+new XSHelp().html(tg)+"/"+new XSHelp().html(jm);his.tambah(dbname, hket, namauser);
hsl = lapor.ilapor(x);
}else if(tomb.equals("tambah")) {x = aksi(dbname, "tambah", ida, nm, tg, jm, namauser);
hket = "<b>AGENDA - tambah : </b>"+new XSHelp().html(nm)+"/"+new XSHelp().html(tg)+"/"+new XSHelp().html(jm);his.tambah(dbname, hket, namauser);
hsl = lapor.ilapor(x);
}}}
}catch(Exception e) {System.out.println("Cannot Execute Properly");hsl = lapor.ilapor(0);}
return hsl;
}

/**
 * Builds a parameterized statement for the chosen action and runs it through updateData, returning
 * the affected-row count. On insert, the database makes the id from the current time to the second
 * and resolves the officer's nik from profil by user name. jm is stored in 24-hour form through
 * ijm.
 */
public int aksi(String dbname, String ktgr, String ida, String nm, String tg, String jm, String namauser) throws SQLException, ClassNotFoundException {
Object[] v = {};
if(ktgr.equals("tambah")) {
qry = "INSERT INTO agenda (idagenda, nama, mulaitgl, mulaijam, petugas) VALUES (to_char(current_timestamp,'YYMMDDHH24MISS'), "
+"?, ?, ?, (SELECT nik FROM profil WHERE nama=?))"; v = new Object[] {nm, tg, ijm(jm), namauser};
}else if (ktgr.equals("ganti")) {
qry = "UPDATE agenda SET nama = ?, mulaitgl = ?, mulaijam = ? WHERE idagenda = ?"; v = new Object[] {nm, tg, ijm(jm), ida};
}else if(ktgr.equals("hapus")) {
qry = "DELETE FROM agenda WHERE idagenda = ?"; v = new Object[] {ida};
}else{qry="";}
x = koneksi.updateData(dbname, qry, v);
return x ;
}
}
