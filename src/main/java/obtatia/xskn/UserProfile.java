/*
 * Manages staff profiles in profil and their sign-in accounts in login, both keyed by nik. It
 * lists profiles, adds and edits them, creates and deletes logins, switches profiles active or
 * inactive, and checks credentials. The database compares md5 of the given password with the
 * stored hash. tambahUser and tambahLogin first count existing rows and insert only when none
 * exist, returning 0 otherwise. The fields x and query are overwritten on every call.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;

import obtatia.db.connDb;

public class UserProfile {
	connDb koneksi=new connDb();
	int x=0;
	String query="";

	public static void main(String[] args) {
		System.out.println("ObtaTia");
	}

	// escapes single quotes for use inside SQL string literals
	private static String sqlText(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	public ResultSet list(String dbname) throws SQLException,ClassNotFoundException {
		// A null profile status counts as 'y', so active profiles sort before inactive ones and
		// then by name. Both subqueries are aliased uname; the sixth column holds the login
		// status, so callers read columns by position.
		query="SELECT nik, nama, telp, "
		+ "(SELECT username FROM login WHERE nik=profil.nik) AS uname, alamat, "
		+ "(SELECT status FROM login WHERE nik=profil.nik) AS uname, "
		+ "COALESCE(profil.status,'y') FROM profil "
		+ "WHERE nama !='Andi Pratama' "
		+ "ORDER BY COALESCE(profil.status,'y') desc, nama asc";
		ResultSet rset=koneksi.listData(dbname,query);
		return rset;
	}

	public ResultSet listUser(String dbname) throws SQLException,ClassNotFoundException {
		// Only active profiles are returned, ordered by name.
		query="SELECT nik, nama FROM profil WHERE nik !='1002' AND COALESCE(status,'y')='y' order by nama asc";
		ResultSet rset=koneksi.listData(dbname,query);
		return rset;
	}

	public int tambahUser(String dbname, String nik, String nm, String al, String tl) throws SQLException,ClassNotFoundException{
		query = "SELECT count(*) FROM profil where nik='"+sqlText(nik)+"'";
		// count(*) always yields exactly one row, so next() is called once before reading it.
		ResultSet myc = koneksi.listData(dbname,query);myc.next();
		if(myc.getInt(1)==0){
			// The positional insert assumes profil columns are in the order nik, nama, alamat,
			// telp.
			x=koneksi.updateData(dbname,"INSERT INTO profil VALUES ('"+sqlText(nik)+"','"+sqlText(nm)+"','"+sqlText(al)+"','"+sqlText(tl)+"')");
		}else{x=0;}
		return x;
	}

	public int gantiUser(String dbname, String nik, String nm, String al, String tl) throws SQLException,ClassNotFoundException{
		x=koneksi.updateData(dbname,"UPDATE profil SET nama='"+sqlText(nm)+"', alamat='"+sqlText(al)+"', telp='"+sqlText(tl)+"' WHERE nik='"+sqlText(nik)+"'");
		return x;
	}


	public int tambahLogin(String dbname, String nik, String uname, String pwd, String sta) throws SQLException,ClassNotFoundException{
		query = "SELECT count(*) FROM login where username='"+sqlText(uname)+"'";
		ResultSet myc = koneksi.listData(dbname,query);myc.next();
		if(myc.getInt(1)==0){
			// The password is hashed with md5 by the database, and only the hash is stored.
			x=koneksi.updateData(dbname,"INSERT INTO login VALUES ('"+sqlText(nik)+"','"+sqlText(uname)+"',md5('"+sqlText(pwd)+"'),'"+sqlText(sta)+"')");
		}else{x=0;}
		return x;
	}

	public int hapusLogin(String dbname, String ida) throws SQLException,ClassNotFoundException{
		x=koneksi.updateData(dbname,"DELETE FROM login WHERE nik='"+sqlText(ida)+"'");
		return x;
	}

	public int hapus(String dbname, String ida) throws SQLException,ClassNotFoundException{
		// Both statements go in one string, removing the login and then the profile for the same
		// nik.
		x=koneksi.updateData(dbname,"DELETE FROM login WHERE nik='"+sqlText(ida)+"'; DELETE FROM profil WHERE nik='"+sqlText(ida)+"'");
		return x;
	}

	public int status(String dbname, String ida, String sta) throws SQLException,ClassNotFoundException{
		// "n" deletes the login and marks the profile inactive. Any other value only reactivates
		// the profile and does not restore a login.
		if (sta.equals("n")) {
			x=koneksi.updateData(dbname,"DELETE FROM login WHERE nik='"+sqlText(ida)+"'; UPDATE profil SET status='n' WHERE nik='"+sqlText(ida)+"'");
		}
		else{
			x=koneksi.updateData(dbname,"UPDATE profil SET status='y' WHERE nik='"+sqlText(ida)+"'");
		}
		
		return x;
	}

	public int cekLogin1(String dbname, String auser, String apass) throws SQLException,ClassNotFoundException {
	    // Counts logins whose username and password hash match and whose status is accounting,
	    // superadmin or master, so 0 means no access.
	    query = "SELECT count(*) FROM login where username='"+sqlText(auser)+"' and (password=md5('"+sqlText(apass)+"')) "
	    		+ "AND (status='accounting' OR status='superadmin' OR status='master')";
	    ResultSet myc = koneksi.listData(dbname,query);myc.next();
	    x=myc.getInt(1);
	    return x;
	  }

	  public String MyLogin(String dbname, String uname, String pwd) throws SQLException,ClassNotFoundException {
	    String hsl = "";
	    // On a match it returns the username, profile name and login status joined by "#". With no
	    // match it returns the literal string "null".
	    query = "SELECT count(*), "
	    		+ "(SELECT nama FROM profil WHERE nik=(SELECT nik FROM login WHERE username='"+sqlText(uname)+"' and (password=md5('"+sqlText(pwd)+"')))) AS ln, "
	    		+ "(SELECT status FROM login WHERE username='"+sqlText(uname)+"' and (password=md5('"+sqlText(pwd)+"'))) AS sn "
	    		+ "FROM login where username='"+sqlText(uname)+"' and (password=md5('"+sqlText(pwd)+"'))";
	    ResultSet rset = koneksi.listData(dbname,query);rset.next();
	    if (rset.getInt(1)>0){
	    	hsl = uname + "#" + rset.getString(2) + "#" + rset.getString(3);
	    }
	    else{
	    	hsl = "null";
	    }
	    rset.close();
	    return hsl;
	  }

}
