/*
 * Keeps named entries with a position (peringkat) under an idadm in one of three tables chosen by
 * dbTable. Deletion is soft: Penghadap stamps xdeleted, and the count and list queries skip
 * stamped rows. Each "hapus" call then runs autoHapus, which removes rows stamped two calendar
 * years back, and qry and x are overwritten by every call.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;

import obtatia.db.connDb;

public class admPenghadap {
    connDb koneksi=new connDb();
    int x=0;
    String qry="";

    public static void main(String[] args){
        System.out.println("ObtaTia");
    }


    /**
     * An unknown category falls back to admnotariilpenghadap, so the SQL always gets one of the
     * three table names.
     */
    String dbTable(String ktgr){
        String hsl="";
        if(ktgr.equals("notaris")){
            hsl="admnotariilpenghadap";
        } else if(ktgr.equals("legalisasi")) {
            hsl="admlegalisasipenghadap";
        } else if(ktgr.equals("waarmerking")) {
            hsl="admwaarmerkingpenghadap";
        }  else {
            hsl="admnotariilpenghadap";
        }
        return hsl;
    }

    /**
     * "tambah" inserts with pose as peringkat, which peringkatBaru can supply, "ganti" renames and
     * stamps xmodified, and any other ktgr soft-deletes. Only the exact value "hapus" also runs
     * the purge.
     */
    public int Penghadap(String dbname, String dbtable, String ktgr, String ids, String nm, String pose) throws SQLException,ClassNotFoundException{
        Object[] v;
        if(ktgr.equals("tambah")){
            // Values go in column order: idadm, peringkat, nama, then the creation timestamp.
            qry="INSERT INTO "+dbTable(dbtable)+" VALUES (?,?,?, current_timestamp)"; v=new Object[]{ids,pose,nm};
        } else if(ktgr.equals("ganti")){
            qry="UPDATE "+dbTable(dbtable)+" SET nama=?, xmodified=current_timestamp WHERE idadm=? AND peringkat=?"; v=new Object[]{nm,ids,pose};
        } else {
            qry="UPDATE "+dbTable(dbtable)+" SET xdeleted=current_timestamp WHERE idadm=? AND peringkat=?"; v=new Object[]{ids,pose};
        }
        x=koneksi.updateData(dbname,qry,v);
        if(ktgr.equals("hapus")){
            autoHapus(dbname,dbtable);
        }
        return x;
    }



    public int jumlahPenghadap(String dbname, String dbtable, String ids)throws SQLException,ClassNotFoundException{
        ResultSet rset=koneksi.listData(dbname,"SELECT COUNT(*) AS jml FROM "+dbTable(dbtable)+" WHERE idadm=? AND xdeleted IS NULL",ids);
		rset.next();
        x=rset.getInt(1);
        return x;
    }
    // one past the highest position of the letter, deleted parties included, so no two parties share a position
    int peringkatBaru(String dbname, String dbtable, String ids)throws SQLException,ClassNotFoundException{
        ResultSet rset=koneksi.listData(dbname,"SELECT COALESCE(MAX(peringkat),0)+1 FROM "+dbTable(dbtable)+" WHERE idadm=?",ids);
		rset.next();
        return rset.getInt(1);
    }
    public ResultSet listPenghadap(String dbname, String dbtable, String ids)throws SQLException,ClassNotFoundException{
        ResultSet rset=koneksi.listData(dbname,"SELECT nama, peringkat FROM "+dbTable(dbtable)+" WHERE idadm=? AND xdeleted IS NULL ORDER BY peringkat",ids);
		return rset;
    }


    // purges soft-deleted rows whose deletion year is two years back
    public void autoHapus(String dbname, String dbtable)throws SQLException,ClassNotFoundException{
        // Whole years are compared: in year Y, rows deleted at any time in Y-2 are removed, while
        // rows deleted in Y-1 or Y are kept.
        qry="DELETE FROM "+dbTable(dbtable)+" WHERE extract(YEAR FROM xdeleted::timestamp::date)=EXTRACT(YEAR FROM (CURRENT_DATE - interval '2 year')::date)";

        koneksi.updateData0(dbname,qry);
    }
    
}
