/*
 * Maintains customer categories: a listing with the number of orders per category, delete by id,
 * and rename and add that first check the name is not taken. When the name already exists, ganti
 * and tambah skip the write and return whatever the shared field x held from an earlier call.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;

import obtatia.db.connDb;

public class CategoryCust {
connDb koneksi = new connDb();
int x = 0; String query = "";

public static void main(String[] args) {System.out.println("DemoSuite");}

public ResultSet list(String dbname) throws SQLException, ClassNotFoundException {
// The extra trailing column counts the orderkerja rows that use each category.
query = "SELECT *, (SELECT COUNT(*) FROM orderkerja WHERE kategori=idkategoricust) FROM kategoricust ORDER BY nama asc";
ResultSet rset = koneksi.listData(dbname, query);
return rset;
}

public int hapus(String dbname, String idhb) throws SQLException, ClassNotFoundException {
x = koneksi.updateData(dbname, "DELETE FROM kategoricust WHERE idkategoricust='"+idhb+"'");
return x ;
}

public int ganti(String dbname, String idc, String nc) throws SQLException, ClassNotFoundException {	
query = "SELECT COUNT(*) FROM kategoricust WHERE nama='"+nc+"'";
ResultSet myc = koneksi.listData(dbname, query); myc.next();
// The update runs only when no category already has the new name.
if(myc.getInt(1)==0) {x = koneksi.updateData(dbname, "UPDATE kategoricust SET nama='"+nc+"' WHERE idkategoricust='"+idc+"'");}
return x ;
}

public int tambah(String dbname, String nc) throws SQLException, ClassNotFoundException {
// The id comes from the name, lower-cased with '+' and spaces removed, so "Bank + Leasing" becomes
// "bankleasing".
String idcc = nc.toLowerCase().replace("+", "").replace(" ", "");
query = "SELECT COUNT(*) FROM kategoricust WHERE nama='"+nc+"'"; 
ResultSet myc = koneksi.listData(dbname, query); myc.next();
if(myc.getInt(1)==0) {
x = koneksi.updateData(dbname, "INSERT INTO kategoricust VALUES ('"+idcc+"','"+nc+"')");}
return x ;
}
}
