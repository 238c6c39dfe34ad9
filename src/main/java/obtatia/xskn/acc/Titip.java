package obtatia.xskn.acc;

import java.sql.ResultSet;
import java.sql.SQLException;

import obtatia.db.connDb;

/**
 * Bagian yang mengatur titip.
 * Titip berhubungan dengan orderkerja
 */
public class Titip extends connDb{

    /**
     * Method utama sebagai test
     * @param args
     */
    public static void main(String[] args){
        System.out.println("ObtaTia");
    }

    /**
     * Menggandakan tanda petik agar nilai aman di dalam literal SQL
     */
    private static String esc(String s){
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * List isi titip
     * @param dbname
     * @param ido
     * @return
     * - idtitip<br>
     * - (SELECT rekening FROM rekening WHERE idrekening=jenis)<br>
     * - to_char(tgl,'DD Month YYYY')<br>
     * - to_char(nilai,'999,999,999,999,999')AS jml<br>
     * - keterangan<br>
     * - nama<br>
     * - kategori
     * @throws SQLException, ClassNotFoundException
     */
    public ResultSet list(String dbname, String ido) throws SQLException, ClassNotFoundException{
        ResultSet rset = super.listData(dbname,
                "SELECT idtitip, (SELECT rekening FROM rekening WHERE idrekening=jenis),"
                + " to_char(tgl,'DD Month YYYY'), to_char(nilai,'999,999,999,999,999')AS jml,"
                + " keterangan, nama, kategori"
                + " FROM titip WHERE idorder='"+esc(ido)+"' AND COALESCE(status,'y')='y' ORDER BY tgl");
        return rset;
    }

    /**
     * Hitung jumlah titip
     * @param dbname
     * @param ido
     * @return
     * perhitungan titip masuk dan keluar
     * - tin
     * - tout
     * - saldo
     * @throws SQLException, ClassNotFoundException
     */
    public ResultSet jml(String dbname, String ido) throws SQLException, ClassNotFoundException{
        ResultSet rset = super.listData(dbname,
                "SELECT to_char(SUM(nilai),'999,999,999,999,999'),"
                + " to_char((SELECT SUM(nilai) FROM titip WHERE idorder='"+esc(ido)+"' AND kategori='tout' AND COALESCE(status,'y')='y'),'999,999,999,999,999'),"
                + " (SUM(nilai)-(SELECT COALESCE(SUM(nilai),'0') FROM titip WHERE idorder='"+esc(ido)+"' AND kategori='tout' AND COALESCE(status,'y')='y'))"
                + " FROM titip WHERE idorder='"+esc(ido)+"' AND kategori='tin' AND COALESCE(status,'y')='y'");
        return rset;
    }
}
