/*
 * Stores, edits and lists letters in the admlegalisasi table and the parties attached to each
 * letter. doPost reads the form's tomb action and then either inserts, updates or soft-deletes a
 * letter through Surat, or adds, changes or removes a party through admPenghadap. It then logs the
 * action to History and turns the resulting count into a report string with Lapor. Other methods
 * find the next letter number, check whether a number is taken, read letters for lists and detail
 * views, and format numbers with an optional Roman month. Every SQL string is built by
 * concatenation after sqlText doubles single quotes. The fields x and qry are scratch state that
 * most methods overwrite.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.connDb;
import obtatia.db.table.History;
import obtatia.design.material.Lapor;

public class admLegalisasi {
    connDb koneksi = new connDb();
    History his = new History();
    Lapor lapor = new Lapor();
    /**
     * dbtable is passed to every admPenghadap call, so party rows are kept under the "legalisasi"
     * key.
     */
    admPenghadap pihak = new admPenghadap();
    String dbtable = "legalisasi";
    /**
     * Holds the count from the most recent update or lookup; doPost reports whatever value it
     * holds after its own calls.
     */
    int x = 0;
    /**
     * Overwritten by each query builder; listSurat declares its own local instead.
     */
    String qry = "";
    
    public static void main(String args[]){
        System.out.println("NotaryApp");
    }

    /**
     * With tomb null nothing runs and an empty string is returned; any exception, such as a null
     * sifat or a non-numeric jh, is caught and reported as lapor.ilapor(0).
     */
    public String doPost(HttpServletRequest request, String namauser, String dbname) throws SQLException, ClassNotFoundException, ServletException{
        String hsl = ""; // hasil
        try{
            String tomb = request.getParameter("tomb"); // aksi: tambah, ganti, hapus, atau aksi pihak
            String tgl = request.getParameter("tgl"); // tanggal surat
            String nmr = request.getParameter("nmr"); // nomor surat
            String sifat = request.getParameter("sifat"); // isi surat
            String ptgs = request.getParameter("ptgs"); // petugas/admin atau NIK
            String ids = request.getParameter("ids"); // id surat untuk keperluan update            
            String nmn = request.getParameter("nmn"); // nama penghadap                                    
            String pose = request.getParameter("pose"); // Posisi penghadap/untuk urutan
            // Quotes are stripped from the party name here, before sqlText would otherwise escape
            // them.
            if (nmn!=null && nmn.length()!=0) nmn = nmn.replace("'", "").trim();
            if (tomb != null){
            if (tomb.equals("tambah")){ // surat baru: ids dibuat oleh database, lalu penghadap dimasukkan
                if (sifat.length()!=0){ // jika isi surat tidak kosong
                    sifat = sifat.replace("'","").trim(); // sifat surat -->. isi surat 
                    // Any ids sent by the form is ignored for a new letter and replaced by a
                    // timestamp-based id.
                    ids = idSurat(dbname); // ids - id surat
                    x = Surat(dbname, tomb, ids, nmr, tgl, sifat, ptgs);
                    // Parties are added only when the insert reported at least one row.
                    if (x>0){
                        String jh = request.getParameter("jh");// jumlah penghadap
                        int jh1 = Integer.parseInt(jh);                        
                        // Reads parameters ph1 to phN; for jh "3" it reads ph1, ph2 and ph3 and
                        // gives them positions 1, 2 and 3.
                        for (int jh2=1;jh2<=jh1;jh2++){
                            String jh3 = "ph" + Integer.toString(jh2); // nama parameter penghadap berdasarkan urutan
                            jh3 = request.getParameter(jh3); // ngambil nama yang diinputkan
                            // An empty name is skipped but its number is not reused, so with ph2
                            // empty the stored positions are 1 and 3; a missing phN parameter
                            // throws and ends in the catch.
                            if (jh3.length()!=0) {
                            jh3 = jh3.replace("'","");                            
                            // Each call overwrites x, so after the loop x holds the last party
                            // insert's count, or Surat's count if no name was given.
                            Penghadap(dbname, tomb, ids, jh3, Integer.toString(jh2));
                            }
                        }
                    }
                }
            }else if (tomb.equals("ganti")){ // ganti data surat
                // An empty sifat leaves the letter unchanged and x keeps its earlier value.
                if (sifat.length()!=0){ // jika isi surat tidak kosong
                    sifat = sifat.replace("'","").trim(); // sifat surat -->. isi surat                     
                    x = Surat(dbname, tomb, ids, nmr, tgl, sifat, ptgs);
                }
            }else if (tomb.equals("hapus")){ // hapus surat
                x = Surat(dbname, tomb, ids, nmr, tgl, sifat, ptgs);
            }else if (tomb.equals("tambah pihak")){ // tambah penghadap di urutan terakhir
                // Asks admPenghadap for the position after the current last one for this letter.
                int y = pihak.peringkatBaru(dbname, dbtable, ids);
                x = Penghadap(dbname, "tambah", ids, nmn, Integer.toString(y)); // tambah penghadap
            }else if (tomb.equals("ganti pihak")){ // ganti penghadap                
                x = Penghadap(dbname, "ganti", ids, nmn, pose); // ganti penghadap
            }else if (tomb.equals("hapus pihak")){ // hapus penghadap                
                x = Penghadap(dbname, "hapus", ids, nmn, pose); // hapus penghadap
            }
            // Logged for any non-null tomb, including party actions and unknown values, using
            // whatever nmr, tgl and sifat the form sent.
            String hket = "<b>LEGALISASI - " + tomb + " :</b> " + nmr + "/" + tgl + "/" + sifat;
            his.tambah(dbname, hket , namauser);
            hsl = lapor.ilapor(x);
            }
        }catch (Exception e){
            System.out.println("Cannot Execute Properly");
            hsl = lapor.ilapor(0);
        }
        return hsl;
    }

    /**
     * Builds the id from the database clock as a 12-digit yyMMddHHmmss string, so two letters
     * created in the same second get the same id.
     */
    public String idSurat(String dbname) throws SQLException, ClassNotFoundException{
        String hsl = "";
        ResultSet rset = koneksi.listData(dbname,"SELECT to_char(current_timestamp,'YYMMDDHH24MISS')");
        // The SELECT has no FROM and always returns one row, so next() is not checked.
        rset.next();  
        hsl = rset.getString(1);
        return hsl;
    }
    
    /**
     * Expects tgl as month/day/year separated by "/"; fewer than three parts throws
     * ArrayIndexOutOfBoundsException.
     */
    public String NoSurat(String dbname, String ktgr, String tgl) throws SQLException, ClassNotFoundException{
        String hsl = "";
        String bl, tg, th;
        String dateParts[] = tgl.split("/");
        bl = sqlText(dateParts[0]);
        tg = dateParts[1];
        th = sqlText(dateParts[2]);
        // "thn" numbers letters through the whole year; any other ktgr restarts the count each
        // month.
        if (ktgr.equals("thn")){
        qry = "SELECT MAX(nomor)+1  FROM admlegalisasi WHERE EXTRACT(YEAR FROM tgl)='" + th + "' " // tahun
                + "AND xdeleted IS NULL";       
        }else{
        qry = "SELECT MAX(nomor)+1  FROM admlegalisasi WHERE EXTRACT(YEAR FROM tgl)='" + th + "' " // tahun
                + "AND EXTRACT(MONTH FROM tgl)='" + bl + "' " // bulan
                + "AND xdeleted IS NULL";       
        }        
        ResultSet rset = koneksi.listData(dbname,qry);
        rset.next();
        // MAX returns NULL when no undeleted letter matches the period, so the first number
        // becomes "1".
        if (rset.getString(1) != null) hsl = rset.getString(1);
        else hsl = "1";
        return hsl;
    }
    
    /**
     * Cek nomor surat, sudah terpakai apa belum..
     */
    public int cekNo(String dbname, String ktgr, String tgl, String nmr) throws SQLException, ClassNotFoundException{
        // Takes fixed character positions, so tgl must be exactly MM/DD/YYYY with two-digit month
        // and day; a shorter string throws StringIndexOutOfBoundsException.
        String th = sqlText(tgl.substring(6,10));
        nmr = sqlText(nmr);
        if (ktgr.equals("thn")){
        qry = "SELECT COUNT(*) FROM admlegalisasi WHERE extract(YEAR FROM tgl)='" + th + "' "
                + "AND nomor='" + nmr + "' "
                + "AND xdeleted IS NULL";
        }else {
        qry = "SELECT COUNT(*) FROM admlegalisasi WHERE extract(YEAR FROM tgl)='" + th + "' "
                + "AND extract(MONTH FROM tgl)='" + sqlText(tgl.substring(0,2)) + "' "
                + "AND nomor='" + nmr + "' "
                + "AND xdeleted IS NULL";
        }
        ResultSet rset = koneksi.listData(dbname, qry);
        rset.next();  
        x = rset.getInt(1);
        return x;
    }
    
    /**
     * Tambah, ganti atau hapus (tandai terhapus) data legalisasi
     */
    public int Surat(String dbname, String ktgr, String ids, String nmr, String tgl, String sifat, String ptgs) throws SQLException, ClassNotFoundException{
        // All values are escaped here, so callers pass raw strings; doPost also strips quotes from
        // sifat beforehand.
        ids = sqlText(ids);
        nmr = sqlText(nmr);
        tgl = sqlText(tgl);
        sifat = sqlText(sifat);
        ptgs = sqlText(ptgs);
        if (ktgr.equals("tambah")){
        qry = "INSERT INTO admlegalisasi (idadm, nomor, tgl, sifat, petugas, xcreated) VALUES ('" 
                + ids + "','" + nmr + "','" + tgl + "','" + sifat + "','" + ptgs + "', current_timestamp)";                
        }else if (ktgr.equals("ganti")){
        qry = "UPDATE admlegalisasi SET nomor='" + nmr + "', tgl='" + tgl + "', sifat='" + sifat + "', "
                + "petugas='" + ptgs + "', xmodified=current_timestamp WHERE idadm = '" + ids + "'";        
        }else {
        qry = "UPDATE admlegalisasi SET xdeleted=current_timestamp WHERE idadm = '" + ids + "'";
        }
        x = koneksi.updateData(dbname, qry);
        // Runs only after a delete, clearing rows whose xdeleted falls in the calendar year two
        // years back; rows with a null xdeleted never match.
        if (ktgr.equals("hapus")) autoHapus(dbname); // Hapus permanen data yang dihapus dua tahun lalu        
        return x;
    }
    
    private String sqlText(String s){
        // Doubles each single quote so the value stays one SQL string literal; null passes through
        // and is later concatenated as the text null.
        return s == null ? null : s.replace("'", "''");
    }

    public void autoHapus(String dbname) throws SQLException, ClassNotFoundException{
        qry = "DELETE FROM admlegalisasi WHERE extract(YEAR FROM xdeleted::timestamp::date)=EXTRACT(YEAR FROM (CURRENT_DATE - interval '2 year')::date)";
        // Uses updateData0, not updateData, and its result is not stored in x.
        koneksi.updateData0(dbname, qry);
    }

    public ResultSet listSurat(String dbname, String th, String bl) throws SQLException, ClassNotFoundException{
        String qry = "";
        th = sqlText(th);
        bl = sqlText(bl);
        // A null year or month falls back to the current month; bl "0" selects the whole year th.
        if (th != null && bl != null){
        if (bl.equals("0")){
        // The inner join drops letters whose petugas has no matching profil.nik; both date formats
        // are returned, one for display and one in the MM/DD/YYYY form other methods parse.
        qry = "SELECT idadm, nomor, to_char(tgl,'DD-MM-YYYY'), sifat, profil.nama, to_char(tgl,'MM/DD/YYYY'), idorder, xcreated, xmodified "
                + "FROM admlegalisasi "
                + "INNER JOIN profil "
                + "ON admlegalisasi.petugas=profil.nik "
                + "WHERE extract(YEAR FROM tgl)='" + th + "' "                 
                + "ORDER BY nomor asc";
        } else{
        qry = "SELECT idadm, nomor, to_char(tgl,'DD-MM-YYYY'), sifat, profil.nama, to_char(tgl,'MM/DD/YYYY'), idorder, xcreated, xmodified "
                + "FROM admlegalisasi "
                + "INNER JOIN profil "
                + "ON admlegalisasi.petugas=profil.nik "
                + "WHERE extract(YEAR FROM tgl)='" + th + "' "
                + "AND extract(MONTH FROM tgl)='" + bl + "' "
                + "ORDER BY nomor asc";
        }
        }else {
        qry = "SELECT idadm, nomor, to_char(tgl,'DD-MM-YYYY'), sifat, profil.nama, to_char(tgl,'MM/DD/YYYY'), idorder, xcreated, xmodified "
                + "FROM admlegalisasi "
                + "INNER JOIN profil "
                + "ON admlegalisasi.petugas=profil.nik "
                + "WHERE extract(YEAR FROM tgl)=extract(YEAR FROM current_date) "                
                + "AND extract(MONTH FROM tgl)=extract(MONTH FROM current_date) "
                + "ORDER BY nomor asc";
        }
        ResultSet rset = koneksi.listData(dbname,qry);
        return rset;
    }
    
    /**
     * Returns nomor, long date, MM/DD/YYYY date, sifat, the officer's name and idorder in that
     * order.
     */
    public String[] detail(String dbname, String ids) throws SQLException, ClassNotFoundException{
        String[] row = null;
        ResultSet rset = koneksi.listData(dbname, "SELECT nomor, to_char(tgl,'DD Month YYYY'), to_char(tgl,'MM/DD/YYYY'), sifat, profil.nama, idorder "
                + "FROM admlegalisasi "
                + "INNER JOIN profil "
                + "ON admlegalisasi.petugas=profil.nik "
                + "WHERE idadm='" + sqlText(ids) + "'");
        // Assumes the letter exists; with no row, reading the columns fails with an SQLException.
        rset.next();        
        row = new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4)
                ,rset.getString(5),rset.getString(6)};
        return row;
    }

    public int Penghadap(String dbname, String ktgr, String ids, String nm, String pose) throws SQLException, ClassNotFoundException{
        x = pihak.Penghadap(dbname, dbtable, ktgr, ids, nm, pose);
        return x;
    }
    
    /**
     * Jumlah penghadap/pihak pada surat
     */
    public int jumlahPenghadap(String dbname, String ids) throws SQLException, ClassNotFoundException
    {
        x = pihak.jumlahPenghadap(dbname, dbtable, ids);
        return x;
    }
    
    public ResultSet listPenghadap(String dbname, String ids) throws SQLException, ClassNotFoundException
    {
        // The ResultSet is returned open, so the caller reads and closes it.
        ResultSet rset = pihak.listPenghadap(dbname, dbtable, ids);
        return rset;
    }
    
    /**
     * Builds a folder path ending in a separator; for nmLink "web" on the named server it gives
     * "//web//required//module//administration//legalisasi//", otherwise backslashes are used.
     */
    public String dirFile(String nameServer, String nmLink){
        String direktori = ""; // hasil function
        if (nameServer.equals("appserver.example")){
        direktori = "//" + nmLink + "//required//module//administration//" + dbtable + "//";
        } else{
        direktori = "\\" + nmLink + "\\required\\module\\administration\\" + dbtable + "\\";
        }
        return direktori;
    }
    
    /**
     * Maps month text with or without a leading zero, so "4" and "04" both give "IV".
     */
    public String AngkaRomawi(String angka){
        String hasil = "";
        switch(angka){
            default:
            case "12": hasil = "XII"; break; // angka adalah desember (12)
            case "11": hasil = "XI"; break; // angka adalah november (11)
            case "10": hasil = "X"; break; // angka adalah oktober (10)
            case "01": hasil = "I"; break; // angka adalah januari (01)
            case "1": hasil = "I"; break; // angka adalah januari (01)
            case "02": hasil = "II"; break; // angka adalah februari (02)
            case "2": hasil = "II"; break; // angka adalah februari (02)
            case "03": hasil = "III"; break; // angka adalah maret (03)
            case "3": hasil = "III"; break; // angka adalah maret (03)
            case "04": hasil = "IV"; break; // angka adalah april (04)
            case "4": hasil = "IV"; break; // angka adalah april (04)
            case "05": hasil = "V"; break; // angka adalah mei (05)
            case "5": hasil = "V"; break; // angka adalah mei (05)
            case "06": hasil = "VI"; break; // angka adalah juni (06)
            case "6": hasil = "VI"; break; // angka adalah juni (06)
            case "07": hasil = "VII"; break; // angka adalah juli (07)
            case "7": hasil = "VII"; break; // angka adalah juli (07)
            case "08": hasil = "VIII"; break; // angka adalah agustus (08)
            case "8": hasil = "VIII"; break; // angka adalah agustus (08)
            case "09": hasil = "IX"; break; // angka adalah september (09)
            case "9": hasil = "IX"; break; // angka adalah september (09)
        }
        return hasil;
    }
    
    /**
     * For fr "3" with angka "7" and bl "04" the result is "7/L/IV/" followed by th; an unknown fr
     * returns angka unchanged.
     */
    public String DesainNomor(String fr, String th, String bl, String angka){
        String hsl = "";
        if (fr.equals("1")){
            // version: nomor/tahun
        hsl = angka + "/" + th;
        }else if (fr.equals("2")){
            // version: Leg.nomor/tahun
        hsl = "Leg." + angka + "/" + th;
        }else if (fr.equals("3")){
            // version: nomor/L/romawi/tahun
        hsl = angka + "/L/" + AngkaRomawi(bl) + "/" + th;
        }else {
            // version: tanpa format
        hsl = angka;
        }
        return hsl;
    }
    
    /**
     * Pads with leading zeros only; with fr "001", 7 gives "007" and 42 gives "042", while numbers
     * already at the width or longer are returned as they are.
     */
    public String FormatNomor(String fr, int angka){
        String hsl = "";
        String sa = Integer.toString(angka);
        if (fr.equals("01")){
            // version: 01, 02, 03, 04, 05
        if (sa.length()<2) hsl = "0" + sa;
        else hsl = sa;
        }else if (fr.equals("001")){
            // version: 001, 002, 003, 004, 005
        if (sa.length() <2) hsl = "00" + sa;
        else if (sa.length() ==2) hsl = "0" + sa;
        else hsl = sa;
        }else {
            // version: sesuai nomor
        hsl = sa;
        }
        return hsl;
    }    
    
    /**
     * Reads only the first row whose status is aktif, returning name, city, day, month name, year
     * and day of week, where PostgreSQL's DOW counts Sunday as 0.
     */
    public String[] footerLap(String dbname) throws SQLException, ClassNotFoundException{
        String[] row = null;
        // PostgreSQL's 'Month' pattern pads the month name with blanks to nine characters, so
        // callers may need to trim it.
        ResultSet rset = koneksi.listData(dbname, "SELECT nama, kota, to_char(current_date,'DD'), to_char(current_date,'Month'), to_char(current_date,'YYYY'), extract(DOW FROM CURRENT_DATE) "
                + "FROM notaris "                
                + "WHERE status='aktif'");
        rset.next();
        row = new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4)
        ,rset.getString(5),rset.getString(6)};
        return row;
    }

}
