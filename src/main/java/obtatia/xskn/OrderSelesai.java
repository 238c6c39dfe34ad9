/*
 * Closes work orders automatically once all their tasks have been finished for more than 365 days.
 * main(dbname) reads the auto_order_selesai flag through cek and runs AutoOrderSelesai only when
 * the flag is "y". AutoOrderSelesai scans open orders that have no kerja row still lacking a
 * status. For each one it gets the days since the newest tglselesai1 from selisihKerjaSelesai, and
 * orders past 365 days go to updateOrderSelesai, which stamps tglselesai, waktu and petugas.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;

import obtatia.db.connDb;

public class OrderSelesai {
connDb koneksi = new connDb();
int x=0;
String hsl="";

    public static void main(String[] args) {
        System.out.println("ObtaTia");
    }

//escape single quotes for use inside SQL string literals
private String sqlStr(String text){
    if(text==null){return null;}
    return text.replace("'","''");
}

public void main(String dbname) throws SQLException, ClassNotFoundException {
    if(cek(dbname).equals("y")){
    AutoOrderSelesai(dbname);
    }
}
public String cek(String dbname) throws SQLException, ClassNotFoundException {
    ResultSet rs=koneksi.listData(dbname, "SELECT COALESCE(auto_order_selesai,'n') FROM notaris");
    rs.next();hsl=rs.getString(1);
    return hsl;
}
public void AutoOrderSelesai(String dbname) throws SQLException, ClassNotFoundException {
    ResultSet rs_selesai=koneksi.listData(dbname, "SELECT idorder FROM orderkerja WHERE tglselesai is null AND status IS NULL AND (SELECT COUNT(*) FROM kerja WHERE idorder=orderkerja.idorder AND status IS null)=0");
        while(rs_selesai.next()){
            //cek apakah sudah 1 Tahun / 365 hari sejak pekerjaan selesai
            if(selisihKerjaSelesai(dbname,rs_selesai.getString(1))>365){
                updateOrderSelesai(dbname,rs_selesai.getString(1));
            }
        }
        rs_selesai.close();
}
public int selisihKerjaSelesai(String dbname,String ido) throws SQLException, ClassNotFoundException {
    ResultSet rs=koneksi.listData(dbname, "SELECT CURRENT_DATE-tglselesai1 FROM kerja WHERE idorder='"+sqlStr(ido)+"' ORDER BY tglselesai1 DESC LIMIT 1");
    // With no kerja rows the age is 0, so the order stays open. A null tglselesai1 sorts first
    // under DESC in PostgreSQL, and getInt reads the null difference as 0 as well.
    if(rs.next()){x=rs.getInt(1);}else{x=0;}
    rs.close();
    return x;
}
public void updateOrderSelesai(String dbname,String ido) throws SQLException, ClassNotFoundException {
    koneksi.updateData0(dbname, "UPDATE orderkerja SET tglselesai=CURRENT_DATE, waktu=CURRENT_TIMESTAMP, petugas='1002' WHERE idorder='"+sqlStr(ido)+"'");
}
}
