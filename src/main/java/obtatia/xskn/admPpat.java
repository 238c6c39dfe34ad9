/*
 * Reads and writes rows of the admppat table through connDb, building every SQL statement as text
 * with each caller value passed through esc first. The listing methods hand back the ResultSet
 * from listData, joined to profil on petugas to get profil.nama. The counting and update methods
 * store their number in the shared field x and also return it. tambah calls cekNo first and
 * refuses a nomor already used in the same month and year. The last three methods only format
 * numbers and strings for display.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import obtatia.db.connDb;

public class admPpat {
    connDb koneksi = new connDb();
    /**
     * Overwritten by each counting or update call, so it holds only the most recent result; use
     * the return value instead of reading it later.
     */
    int x = 0;
    String qry="";
    
    public static void main(String[] args) {
        System.out.println("ObtaTia");
    }
    
    // doubles single quotes so a value stays inside its SQL string literal
    private static String esc(String s){
        return s==null ? null : s.replace("'", "''");
    }
    
    /**
     * Picks the filter from th and bl. When both are non-null, bl "0" selects the whole year th
     * and any other bl selects that month of th. When either is null, it selects the current month
     * of current_date. Each date is returned twice, as DD-MM-YYYY and as MM/DD/YYYY, and nullable
     * text columns come back as '-'. Ordering by nomor::int requires every nomor to be numeric
     * text.
     */
    public ResultSet list(String dbname,String th,String bl) throws SQLException, ClassNotFoundException{
        String qry="";
        if(th!=null && bl!=null){
            if(bl.equals("0")){
                qry="SELECT idppat, nomor, to_char(tgl,'DD-MM-YYYY'), akta, pihak1, pihak2, jno, letak, luast, COALESCE(luasb,'-'), COALESCE(harga,'-'), "
                        + "COALESCE(nop,'-'), COALESCE(njop,'-'), to_char(ssptgl,'DD-MM-YYYY'), COALESCE(ssprp,'-'), to_char(ssbtgl,'DD-MM-YYYY'), "
                        + "COALESCE(ssbrp,'-'), COALESCE(ket,'-'), profil.nama, waktu, to_char(tgl,'MM/DD/YYYY'), to_char(ssptgl,'MM/DD/YYYY'), to_char(ssbtgl,'MM/DD/YYYY'), idorder "
                        + "FROM admppat INNER JOIN profil ON admppat.petugas=profil.nik WHERE extract(YEAR FROM tgl)='"+esc(th)+"' "
                        + "ORDER BY tgl, nomor::int asc";
            }else{
                qry="SELECT idppat, nomor, to_char(tgl,'DD-MM-YYYY'), akta, pihak1, pihak2, jno, letak, luast, COALESCE(luasb,'-'), COALESCE(harga,'-'), "
                        + "COALESCE(nop,'-'), COALESCE(njop,'-'), to_char(ssptgl,'DD-MM-YYYY'), COALESCE(ssprp,'-'), to_char(ssbtgl,'DD-MM-YYYY'), "
                        + "COALESCE(ssbrp,'-'), COALESCE(ket,'-'), profil.nama, waktu, to_char(tgl,'MM/DD/YYYY'), to_char(ssptgl,'MM/DD/YYYY'), to_char(ssbtgl,'MM/DD/YYYY'), idorder "
                        + "FROM admppat INNER JOIN profil ON admppat.petugas=profil.nik "
                        + "WHERE extract(YEAR FROM tgl)='"+esc(th)+"' AND extract(MONTH FROM tgl)='"+esc(bl)+"' "
                        + "ORDER BY tgl, nomor::int asc";
            }
        }else{
            qry="SELECT idppat, nomor, to_char(tgl,'DD-MM-YYYY'), akta, pihak1, pihak2, jno, letak, luast, COALESCE(luasb,'-'), COALESCE(harga,'-'), "
                    + "COALESCE(nop,'-'), COALESCE(njop,'-'), to_char(ssptgl,'DD-MM-YYYY'), COALESCE(ssprp,'-'), to_char(ssbtgl,'DD-MM-YYYY'), "
                    + "COALESCE(ssbrp,'-'), COALESCE(ket,'-'), profil.nama, waktu, to_char(tgl,'MM/DD/YYYY'), to_char(ssptgl,'MM/DD/YYYY'), to_char(ssbtgl,'MM/DD/YYYY'), idorder "
                    + "FROM admppat INNER JOIN profil ON admppat.petugas=profil.nik "
                    + "WHERE extract(YEAR FROM tgl)=extract(YEAR FROM current_date) AND extract(MONTH FROM tgl)=extract(MONTH FROM current_date) "
                    + "ORDER BY tgl, nomor::int asc";
        }
        ResultSet rset=koneksi.listData(dbname,qry);
        return rset;
    }
    
    public int cekNo(String dbname,String nmr,String tgl) throws SQLException, ClassNotFoundException{
        // tgl must be MM/DD/YYYY: characters 6 to 9 give the year and 0 to 1 the month. A string
        // shorter than 10 characters throws StringIndexOutOfBoundsException.
        ResultSet cek=koneksi.listData(dbname,"SELECT COUNT(*) FROM admppat WHERE extract(YEAR FROM tgl)='"+esc(tgl.substring(6, 10))+"' AND "
                + "extract(MONTH FROM tgl)='"+esc(tgl.substring(0, 2))+"' AND nomor='"+esc(nmr)+"'");
        // COUNT(*) always yields exactly one row, so next() is not checked.
        cek.next();x=cek.getInt(1); return x;
    }
    public int tambah(String dbname,String nmr,String tgl,String akta,String pihak1,String pihak2,String jenisno,String letak,String lt,
            String lb,String angka,String nop,String njop,String ssptgl,String ssprp,String ssbtgl,String ssbrp,
            String ket,String ptgs) throws SQLException, ClassNotFoundException{
        // Returns 0 without writing when the number is taken, otherwise the result of updateData.
        // VALUES is positional, so the argument order must match the table's column order. The id
        // is the current timestamp to the second, and the last column gets current_timestamp.
        if(cekNo(dbname, nmr,tgl)==0){
            x=koneksi.updateData(dbname,"INSERT INTO admppat VALUES (to_char(current_timestamp,'YYMMDDHH24MISS'),'"+esc(nmr)+"','"+esc(tgl)+"','"+esc(akta)+"','"+esc(pihak1)+"','"+esc(pihak2)+"','"+esc(jenisno)+"','"+esc(letak)+"','"+esc(lt)+"','"+esc(lb)+"','"+esc(angka)+"','"+esc(nop)+"','"+esc(njop)+"','"+esc(ssptgl)+"','"+esc(ssprp)+"','"+esc(ssbtgl)+"','"+esc(ssbrp)+"','"+esc(ket)+"','"+esc(ptgs)+"',current_timestamp)");
        }else x=0; return x;
    }
    public int hapus(String dbname,String idh) throws SQLException, ClassNotFoundException{
        x=koneksi.updateData(dbname,"DELETE FROM admppat WHERE idppat='"+esc(idh)+"'"); return x;
    }
    public int ganti(String dbname,String ida,String nmr,String tgl,String akta,String pihak1,String pihak2,String jenisno,String letak,
            String lt,String lb,String angka,String nop,String njop,String ssptgl,String ssprp,String ssbtgl,String ssbrp,
            String ket,String ptgs) throws SQLException, ClassNotFoundException{
        // Rewrites every editable column of the row matched by idppat; idppat, petugas and waktu
        // are left unchanged.
        x=koneksi.updateData(dbname,"UPDATE admppat SET nomor='"+esc(nmr)+"', tgl='"+esc(tgl)+"', akta='"+esc(akta)+"', pihak1='"+esc(pihak1)+"', pihak2='"+esc(pihak2)+"', "
                + "jno='"+esc(jenisno)+"', letak='"+esc(letak)+"', luast='"+esc(lt)+"', luasb='"+esc(lb)+"', harga='"+esc(angka)+"', nop='"+esc(nop)+"', njop='"+esc(njop)+"', "
                + "ssptgl='"+esc(ssptgl)+"', ssprp='"+esc(ssprp)+"', ssbtgl='"+esc(ssbtgl)+"', ssbrp='"+esc(ssbrp)+"', ket='"+esc(ket)+"' "
                + "WHERE idppat='"+esc(ida)+"'"); return x;
    }
    public int NoUrut(String dbname,String th,String bl) throws SQLException, ClassNotFoundException{
        // Counts rows from January 1 of th up to the day before the first of month bl, which
        // covers all earlier months of that year. With bl=3 it counts January and February. With
        // bl=1 the upper bound falls in the previous December, below the lower bound, so BETWEEN
        // matches nothing and the result is 0.
        ResultSet rset=koneksi.listData(dbname,"SELECT COUNT(*) FROM admppat WHERE tgl BETWEEN '"+esc(th)+"-01-01' AND date('"+esc(th)+"-"+esc(bl)+"-01')-1");
        rset.next();
        x=rset.getInt(1); return x;
    }
    public int BlnTglAkhir(String dbname,String th,String bl) throws SQLException, ClassNotFoundException{
        String tgl="", qry="";
        if(th!=null){
            // The date text is built as month/day/year. When th is null, bl is ignored and the
            // current month is used.
            qry="SELECT (date_trunc('month', '"+esc(bl)+"/01/"+esc(th)+"'::date) + interval '1 month - 1 day')::date as end_of_month";
        }else{
            qry="SELECT (date_trunc('month', now()) + interval '1 month - 1 day')::date as end_of_month";
        }
        ResultSet rset=koneksi.listData(dbname,qry);
        rset.next();
        tgl=rset.getString(1);
        // The last two characters of the returned date are the day of month, so a month ending on
        // the 30th gives 30.
        tgl=tgl.substring(tgl.length()-2, tgl.length());
        x=Integer.parseInt(tgl);
        return x;
    }
    public int cekAktaPerTgl(String dbname,String th,String bl,String tg) throws SQLException, ClassNotFoundException{
        // Counts rows dated exactly bl/tg/th, read as month/day/year.
        ResultSet rset=koneksi.listData(dbname,"SELECT COUNT(*) FROM admppat WHERE tgl='"+esc(bl)+"/"+esc(tg)+"/"+esc(th)+"'::date");
        rset.next();
        x=rset.getInt(1);
        return x;
    }
    public ResultSet list1(String dbname,String th,String bl,String tg) throws SQLException, ClassNotFoundException{
        // Same columns as list minus idorder, for a single day. nomor is sorted as text here, so
        // "10" comes before "9".
        ResultSet rset=koneksi.listData(dbname,"SELECT idppat, nomor, to_char(tgl,'DD-MM-YYYY'), akta, pihak1, pihak2, jno, letak, luast, COALESCE(luasb,'-'), COALESCE(harga,'-'), "
                + "COALESCE(nop,'-'), COALESCE(njop,'-'), to_char(ssptgl,'DD-MM-YYYY'), COALESCE(ssprp,'-'), to_char(ssbtgl,'DD-MM-YYYY'), "
                + "COALESCE(ssbrp,'-'), COALESCE(ket,'-'), profil.nama, waktu, to_char(tgl,'MM/DD/YYYY'), to_char(ssptgl,'MM/DD/YYYY'), to_char(ssbtgl,'MM/DD/YYYY') "
                + "FROM admppat INNER JOIN profil ON admppat.petugas=profil.nik WHERE tgl='"+esc(bl)+"/"+esc(tg)+"/"+esc(th)+"'::date ORDER BY nomor asc");
        return rset;
    }
    public String formatRp(double harga) {
        String hsl="";
        // Starts from the default locale's currency format, so that locale decides the number of
        // fraction digits. Clearing the symbol and swapping the separators turns 1234567.5 into
        // 1.234.567 followed by a comma and the fraction digits.
        DecimalFormat kursIndonesia = (DecimalFormat) DecimalFormat.getCurrencyInstance();
        DecimalFormatSymbols formatRp = new DecimalFormatSymbols();
        formatRp.setCurrencySymbol("");
        formatRp.setMonetaryDecimalSeparator(',');
        formatRp.setGroupingSeparator('.');
        formatRp.setMonetaryGroupingSeparator('.');
        kursIndonesia.setDecimalFormatSymbols(formatRp);
        hsl=kursIndonesia.format(harga);
        return hsl;
    }
    public String formatDesimal(int jm, String harga){
       String hsl="";
       // Truncates rather than rounds: the text before the first dot is kept, and at most jm
       // characters after it. With jm=2, "12.345" becomes "12,34" and "12.3" becomes "12,3". With
       // jm=0 the result ends with a bare comma. Text without a dot is returned unchanged, and a
       // null harga throws.
       if(harga.contains(".")){
           int posisi=harga.indexOf(".");
           String angka1=harga.substring(0, posisi);
           String angka2=harga.substring(posisi+1, Math.min(posisi+jm+1, harga.length()));
           hsl=angka1+","+angka2;
       }else hsl=harga;
       return hsl;
   }
    public String FormatNomor(String fr,int a, String thn) {
        // Zero-pads a to width 2 for format "01" and to width 3 for "001", then appends "/" and
        // thn. For example, ("001", 7, thn) gives "007/" plus thn. Any other format leaves the
        // digits unpadded.
        String hsl = "", sa=""; sa=Integer.toString(a);
        if(fr.equals("01")) {
            if(sa.length()<2) hsl="0"+sa+"/"+thn;
            else hsl=sa+"/"+thn;
        }else if(fr.equals("001")) {
            if(sa.length()<2) hsl="00"+sa+"/"+thn;
            else if(sa.length()==2) hsl="0"+sa+"/"+thn;
            else hsl=sa+"/"+thn;
        }else hsl=sa+"/"+thn;
        return hsl;
    }
}
