/*
 * Reads and writes bank account rows in the rekening table, each holding a bank, a holder name and
 * an account number under an idrekening. tambah and ganti first count rows that already have the
 * same bank and number, and write only when that count is 0; otherwise they return 0. list adds a
 * count of kwitansibayar rows whose jenis equals the account id.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;

import obtatia.db.connDb;

public class RekeningBank {

    connDb koneksi = new connDb();
    int x = 0;
    String query = "";

    public static void main(String[] args) {
        System.out.println("OfficeApp");
    }

    public ResultSet list(String dbname) throws SQLException, ClassNotFoundException {
        // The extra last column counts the kwitansibayar rows pointing at each account.
        query = "SELECT *, (SELECT COUNT(*) FROM kwitansibayar WHERE jenis=idrekening) FROM rekening ORDER BY rekening ASC";
        ResultSet rset = koneksi.listData(dbname, query);
        return rset;
    }

    public String[] detail(String dbname, String idr) throws SQLException, ClassNotFoundException {
        String[] row = null;
        // The id is expected to exist, since next() is not checked before reading.
        query = "SELECT rekening, nama, norek FROM rekening WHERE idrekening='" + idr + "'";
        ResultSet rset = koneksi.listData(dbname, query);
        rset.next();
        row = new String[]{
            rset.getString(1),
            rset.getString(2),
            rset.getString(3)
        };
        return row;
    }
    
    public int hapus(String dbname, String idr) throws SQLException, ClassNotFoundException{
        x = koneksi.updateData(dbname,"DELETE FROM rekening WHERE idrekening='"+idr+"'");
        return x;
    }
    
    public int ganti(String dbname, String idr, String rbk, String rno, String rnm) throws SQLException, ClassNotFoundException{
        
        // The current row is excluded, so saving an account with its bank and number unchanged
        // still passes the check.
        query = "SELECT COUNT(*) FROM rekening WHERE rekening='"+rbk+"' AND norek='"+rno+"' AND idrekening!='"+idr+"'";
        ResultSet myc = koneksi.listData(dbname, query);
        myc.next();
        
        if(myc.getInt(1) == 0){
            x = koneksi.updateData(dbname,
                    "UPDATE rekening SET rekening='"+rbk+"', nama='"+rnm+"', norek='"+rno+"' "
                    + "WHERE idrekening='"+idr+"'");
        }else{ x = 0; }
        
        return x;
    }
    
    public int tambah(String dbname, String idr, String rbk, String rno, String rnm) throws SQLException, ClassNotFoundException{
        // The id argument is replaced by the account number cut to 8 characters, so "1234567890"
        // gets id "12345678", and two numbers sharing their first 8 characters get the same id.
        idr = rno;
        if(idr.length() > 8){
            idr = idr.substring(0,8);
        }
        query = "SELECT COUNT(*) FROM rekening WHERE rekening='"+rbk+"' AND norek='"+rno+"'";
        ResultSet myc = koneksi.listData(dbname, query);
        myc.next();
        
        if(myc.getInt(1) == 0){
            // The VALUES list has no column names, so it depends on the table's column order being
            // id, bank, holder name, number.
            x = koneksi.updateData(dbname,
                    "INSERT INTO rekening VALUES ("
                    + "'"+idr+"','"+rbk+"','"+rnm+"','"+rno+"')");
        }else{ x = 0; }
        
        return x;
    }
    
}
