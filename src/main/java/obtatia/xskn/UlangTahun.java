/*
 * Keeps a contact table of names and birth dates and reports how close each birthday is. The list
 * query and listReminder both find the days left by moving the birth date into the current year
 * and subtracting today. doPost reads the request, calls tambah, ganti or hapus, writes a history
 * entry through History, and turns the affected-row count into a report through Lapor.
 * listReminder builds a chain of pnotifyultah script calls, coloured by warnaText. The fields x
 * and query are overwritten on every call.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONValue;

import obtatia.db.connDb;
import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.help.XSHelp;

public class UlangTahun {
	connDb koneksi=new connDb();
	History his=new History();
	Lapor lapor=new Lapor();
	int x=0;
	String query="";

	public static void main(String[] args) {
		System.out.println("ObtaTia");
	}

	// escapes single quotes for use inside SQL string literals
	private static String sqlText(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	// selisih = days until this year's birthday; birthdays already past are sorted last (selisih1 = 365)
	public ResultSet list(String dbname) throws SQLException,ClassNotFoundException {
		// A birthday two days ahead gives selisih 2, and one two days past gives -2. Sorting on
		// selisih1 puts today's birthdays (0) first and the upcoming ones next. All past ones tie
		// at 365, so selisih desc puts the most recently passed first, and nama breaks the
		// remaining ties.
		query="SELECT idc, nama, tg1, tg2, tg3, selisih, CASE WHEN selisih <0 THEN '365' ELSE selisih END AS selisih1 "
		+ "FROM (SELECT idc, nama, to_char(lahirtgl,'DD/MM/YYYY') AS tg1, to_char(lahirtgl,'DD-MM-YYYY') AS tg2, "
		+ "AGE(CURRENT_DATE,lahirtgl) AS tg3, (lahirtgl + make_interval(years => (extract(YEAR FROM CURRENT_DATE) - extract(YEAR FROM lahirtgl))::int))::DATE - CURRENT_DATE AS selisih "
		+ "FROM contact) a "
		+ "ORDER BY selisih1, selisih desc, nama";
		ResultSet rset=koneksi.listData(dbname,query);
		return rset;
	}

	public int tambah(String dbname, String nama, String tgl) throws SQLException,ClassNotFoundException{
		// The id is the current time to the second in YYMMDDHH24MISS form, so two inserts in the
		// same second get equal ids.
		x=koneksi.updateData(dbname,"INSERT INTO contact VALUES (to_char(current_timestamp,'YYMMDDHH24MISS'),'"+sqlText(nama)+"','"+sqlText(tgl)+"')");
		return x;
	}

	public int ganti(String dbname, String idc, String nama, String tgl) throws SQLException,ClassNotFoundException{
		x=koneksi.updateData(dbname,"UPDATE contact SET nama='"+sqlText(nama)+"', lahirtgl='"+sqlText(tgl)+"' WHERE idc='"+sqlText(idc)+"'");
		return x;
	}

	public int hapus(String dbname, String idc) throws SQLException,ClassNotFoundException{
		x=koneksi.updateData(dbname,"DELETE FROM contact WHERE idc='"+sqlText(idc)+"'");
		return x;
	}

	public String doPost(HttpServletRequest request, String namauser, String dbname) throws SQLException,ClassNotFoundException, ServletException {
		String	hsl = "";
		try {
			String tomb = request.getParameter("tomb");
			String idc = request.getParameter("idc");
			String nm = request.getParameter("nm");
			String tgl = request.getParameter("tgl");
			
			// nm and tgl must both be non-empty and tomb present, even for hapus, which only uses
			// them in the history text. Otherwise hsl stays empty. A missing nm or tgl parameter
			// throws, and the catch below reports it as ilapor(0).
			if((nm.length()!=0) && (tgl.length()!=0) && !nm.equals("") && !tgl.equals("") && tomb!=null){
				if (tomb.equals("tambah")) {
					// Apostrophes are removed from the name before storing, so sqlText has nothing
					// left to double in it.
					nm = nm.replace("'", "");
					x=tambah(dbname, nm, tgl);
					String hket = "<b>CONTACT - tambah : </b>" + new XSHelp().html(nm) + "/" +new XSHelp().html(tgl);
					his.tambah(dbname, hket, namauser);
					hsl = lapor.ilapor(x);
				}else if (tomb.equals("ganti")) {
					nm = nm.replace("'", "");
					x=ganti(dbname, idc, nm, tgl);
					String hket = "<b>CONTACT - ganti : </b>" + new XSHelp().html(nm) + "/" +new XSHelp().html(tgl);
					his.tambah(dbname, hket, namauser);
					hsl = lapor.ilapor(x);
				}else if (tomb.equals("hapus")) {
					x=hapus(dbname, idc);
					// The history entry records the name and date sent with the request, not the
					// values read from the deleted row.
					String hket = "<b>CONTACT - hapus : </b>" + new XSHelp().html(nm) + "/" +new XSHelp().html(tgl);
					his.tambah(dbname, hket, namauser);
					hsl = lapor.ilapor(x);
				}
			}
		} catch (Exception e) {
			System.out.println("Cannot Execute Properly");
			hsl = lapor.ilapor(0);
		}
		return hsl;
	}

	// colour class by days left until the birthday
	public String warnaText(int s){
		String hsl="";
		if (s<0) {
			hsl="default";
		}
		else if (s==0) {
			hsl="danger";
		}
		else if (s<=3) {
			hsl="warning-400";
		}
		else if (s<=30) {
			hsl="success";
		}
		else{
			hsl="default";
		}
		return hsl;
	}

	public String listReminder(String dbname) throws SQLException,ClassNotFoundException {
		String a="", b="";
		// Only birthdays from today through the next 30 days are kept, soonest first.
		query="SELECT * FROM (SELECT nama, to_char(lahirtgl,'DD-MM-YYYY'), AGE(CURRENT_DATE,lahirtgl), "
		+ "((lahirtgl + make_interval(years => (extract(YEAR FROM CURRENT_DATE) - extract(YEAR FROM lahirtgl))::int))::DATE - CURRENT_DATE) AS sls FROM contact) a "
		+ "WHERE sls <=30 AND sls >=0 ORDER BY sls";
		ResultSet rset=koneksi.listData(dbname,query);
		while(rset.next())
		  {
		  	String nama = rset.getString(1);
		  	String tgl = rset.getString(2);
		  	String umur = rset.getString(3);
			// The name is JSON-escaped and then its single quotes are backslash-escaped, so it
			// fits inside a single-quoted script literal. Column 4 is sls, the days left. No rows
			// gives an empty string.
			a = "pnotifyultah('"+JSONValue.escape(nama).replace("'", "\\'")+"','"+tgl+"','"+umur+"','"+warnaText(rset.getInt(4))+"'); ";
			b += a;
		  }
		  return b;
	}
}
