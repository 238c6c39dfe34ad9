/*
 * Reads the license row and answers questions about it. LicenseSQL returns the row as eight
 * strings, or eight "0" strings when the table is empty. Every other method calls it again, so
 * each answer costs fresh queries.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;

import obtatia.db.connDb;

public class License {

    connDb koneksi = new connDb();

    int x = 0;
    
    public static void main(String args[]) {
        System.out.println("ObtaTia");
    }

    public String[] LicenseSQL(String dbname) throws SQLException, ClassNotFoundException {
    	String lic[] = null;

        ResultSet cek = koneksi.listData(dbname, "SELECT COUNT(*) FROM license");
        cek.next();

        if (cek.getInt(1) > 0) {
            // Only the first row is used. Index 6 is tglfinish minus today, in days.
            ResultSet rset = koneksi.listData(dbname, "SELECT idlicense, produk, cust, jenis, to_char(tglstart,'DD/MM/YYYY'), to_char(tglfinish,'DD/MM/YYYY'), tglfinish-CURRENT_DATE, ver FROM license");
            rset.next();
            
            lic = new String [] {rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4),
                                    rset.getString(5), rset.getString(6), rset.getString(7), rset.getString(8)
            };
        } else {
        	// The fallback keeps array indexes valid for the accessors: LLimit then gives buka,
        	// and LKtgr gives limited (0-0).
        	lic = new String [] {"0", "0", "0", "0", "0", "0", "0", "0"};
        }
        
        return lic;
    }
    
    public String LId(String dbname) throws SQLException, ClassNotFoundException {
    	String lic[] = LicenseSQL(dbname);
        return lic[0];
    }
    
    public String LVer(String dbname) throws SQLException, ClassNotFoundException {
    	String lic[] = LicenseSQL(dbname);
        return lic[1];
    }
    
    public String LVers(String dbname) throws SQLException, ClassNotFoundException {
    	String lic[] = LicenseSQL(dbname);
        return lic[7];
    }
    
    public String LLimit(String dbname) throws SQLException, ClassNotFoundException {
        String hsl = "";
        String lic[] = LicenseSQL(dbname);
        
        // sisa hari lisensi; negatif berarti sudah lewat tanggal akhir
        int bts = Integer.parseInt(lic[6]);
        // Only a limited license past its end date gives tutup. For example, bts -1 gives tutup,
        // while bts 0 (the last day) still gives buka. An unlimited license gives buka whatever
        // bts is. A null tglfinish makes parseInt throw.
        if (lic[3].equals("limited") && bts < 0) {
            hsl = "tutup";
        } else {
            hsl = "buka";
        }

        return hsl;
    }
    
    public String LKtgr(String dbname) throws SQLException, ClassNotFoundException {
        String hsl = "";        
        String lic[] = LicenseSQL(dbname);
        
        if (lic[3].equals("unlimited")) {
            hsl = "unlimited";
        } else {
            // Shows the start and end dates, each formatted DD/MM/YYYY.
            hsl = "limited (" + lic[4] + "-" + lic[5] + ")";
        }        

        return hsl;
    }
    
}
