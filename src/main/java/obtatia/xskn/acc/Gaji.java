/*
 * Keeps payroll data in a database. It holds one master row of pay rates in accgaji, monthly
 * salary rows per staff member in accgaji_staff, and meal and transport allowance rows in
 * accgaji_umtransport_staff, each mirrored by an entry in acc. doPost picks an action from the
 * "tomb" request parameter and calls the matching update method. The affected-row count goes
 * through lapor.ilapor, and the action is then logged with his.tambah. GajiBaru builds a month's
 * salary row from the master rates, the count of finished orders and the position allowance. The
 * fields x, qry and hsl are overwritten by every call, so they only hold the latest call's values.
 */
package obtatia.xskn.acc;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.connDb;
import obtatia.db.table.History;
import obtatia.design.material.Lapor;

public class Gaji {
    connDb koneksi = new connDb();
    History his = new History();
    Lapor lapor = new Lapor();
    
    /**
     * Row count from the most recent query or update; most methods store their result here before
     * returning it.
     */
    int x = 0;
    String qry = "";
        
    /**
     * Last string result. It is written by doPost, NilaiJabatan and Id, so when doPost receives no
     * "tomb" it returns whatever an earlier call left here.
     */
    String hsl = "";
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        System.out.println("ObtaTia");
    }
    
    public ResultSet listUser(String dbname) throws SQLException, ClassNotFoundException {
        // Each row gives nik, nama, jabatan (empty when null), the current month as MM-YYYY, the
        // month of the newest accgaji_staff row, and the start and end dates of the newest
        // allowance row for that person. Each subquery yields null when the person has no such
        // rows. Only profil rows whose status is null or 'y' are listed, and nik '1002' is
        // excluded.
        ResultSet rset = koneksi.listData(dbname, "SELECT nik, nama, COALESCE(jabatan,''), to_char(CURRENT_DATE,'MM-YYYY'), (SELECT to_char(tgl,'MM-YYYY') FROM accgaji_staff WHERE petugas=nik ORDER BY tgl DESC LIMIT 1), (SELECT to_char(tgl1,'DD-MM-YYYY') FROM accgaji_umtransport_staff WHERE petugas=nik ORDER BY tgl DESC LIMIT 1), (SELECT to_char(tgl2,'DD-MM-YYYY') FROM accgaji_umtransport_staff WHERE petugas=nik ORDER BY tgl DESC LIMIT 1) FROM profil WHERE nik !='1002' AND COALESCE(status,'y')='y' order by nama asc");
        return rset;
    }
    
    /* ##################
       ## MASTER-DETAIL ##
       ################## */
    
    
    public String[] MasterDetail(String dbname) throws SQLException, ClassNotFoundException {
        String[] row = null;        
        // Only one live master row is read. Amounts are formatted with to_char group separators,
        // so 1500000 becomes "1,500,000" with leading padding, and then "1.500.000" after
        // angkaReplaceKomaTitik. The array layout is: 0 idacc, 1 gajipokok, 2 bonusorder, 3
        // uangmakan, 4 uangtransport, 5 to 14 pairs of position name and allowance, 15 xmodified.
        // NilaiJabatan and GajiBaru index into this layout.
        ResultSet rset = koneksi.listData(dbname, "SELECT idacc, to_char(COALESCE(gajipokok,'0'),'999,999,999,999,999'), to_char(COALESCE(bonusorder,'0'),'999,999,999,999,999'), to_char(COALESCE(uangmakan,'0'),'999,999,999,999,999'), to_char(COALESCE(uangtransport,'0'),'999,999,999,999,999'), COALESCE(jabatan1,''), to_char(COALESCE(tunjanganjabatan1,'0'),'999,999,999,999,999'), COALESCE(jabatan2,''), to_char(COALESCE(tunjanganjabatan2,'0'),'999,999,999,999,999'), COALESCE(jabatan3,''), to_char(COALESCE(tunjanganjabatan3,'0'),'999,999,999,999,999'), COALESCE(jabatan4,''), to_char(COALESCE(tunjanganjabatan4,'0'),'999,999,999,999,999'), COALESCE(jabatan5,''), to_char(COALESCE(tunjanganjabatan5,'0'),'999,999,999,999,999'), xmodified FROM accgaji WHERE xdeleted IS NULL LIMIT 1");
            // If no live master row exists, the cursor has no current row and the getString calls
            // throw SQLException. MasterBaru is what creates that row.
            rset.next();
            row = new String[]{rset.getString(1), angkaReplaceKomaTitik(rset.getString(2)), angkaReplaceKomaTitik(rset.getString(3)), angkaReplaceKomaTitik(rset.getString(4)), angkaReplaceKomaTitik(rset.getString(5)), rset.getString(6), angkaReplaceKomaTitik(rset.getString(7)), rset.getString(8), angkaReplaceKomaTitik(rset.getString(9)), rset.getString(10), angkaReplaceKomaTitik(rset.getString(11)), rset.getString(12), angkaReplaceKomaTitik(rset.getString(13)), rset.getString(14), angkaReplaceKomaTitik(rset.getString(15)), rset.getString(16)};        
        return row;        
    }        
    
    /**
     * Switches to_char's comma grouping to dots and trims the padding to_char leaves in front of
     * the number. A null or empty input is returned as it is.
     */
    public String angkaReplaceKomaTitik(String angka) {
        if (angka != null && !angka.equals(null) && angka.length()!=0) {
            angka = angka.replace(",", ".").trim();
        }                
        return angka;        
    }
    
    /**
     * Strips both commas and dots, so "1.500.000" and "1,500,000" both become "1500000". A null or
     * empty input becomes "0", which keeps numeric columns and Long.parseLong supplied. Because
     * dots are removed as well, all amounts are handled as whole numbers.
     */
    public String angkaReplace(String angka) {
        if (angka != null && !angka.equals(null) && angka.length()!=0) {
            angka = angka.replace(",", "").replace(".", "").trim();
        }else{angka="0";}
        return angka;        
    }
    
    public int MasterCek(String dbname) throws SQLException, ClassNotFoundException {
        ResultSet rset = koneksi.listData(dbname, "SELECT COUNT(*) FROM accgaji WHERE xdeleted IS NULL");
        rset.next();
        x = rset.getInt(1);
        return x;        
    }
    
    /**
     * Inserts only when no live master row exists, so repeated calls create at most one. The id is
     * the current timestamp to the second in YYMMDDHH24MISS form.
     */
    public void MasterBaru(String dbname) throws SQLException, ClassNotFoundException {
        if (MasterCek(dbname) == 0) {
            koneksi.updateData0(dbname, "INSERT INTO accgaji (idacc, xcreated)VALUES (to_char(current_timestamp,'YYMMDDHH24MISS'), current_timestamp)");
        }        
    }
    
    public int MasterGanti(String dbname, String ida, String gajipokok,String bonusorder, String uangmakan, String uangtransport, String jabatan1, String tunjanganjabatan1, String jabatan2, String tunjanganjabatan2, String jabatan3, String tunjanganjabatan3, String jabatan4, String tunjanganjabatan4, String jabatan5, String tunjanganjabatan5) throws SQLException, ClassNotFoundException {
        qry = "UPDATE accgaji SET gajipokok=?, bonusorder=?, uangmakan=?, uangtransport=?, "
        + "jabatan1=?, tunjanganjabatan1=?, jabatan2=?, tunjanganjabatan2=?, jabatan3=?, tunjanganjabatan3=?, jabatan4=?, tunjanganjabatan4=?, jabatan5=?, tunjanganjabatan5=?, xmodified=current_timestamp WHERE idacc = ?";
        // The bound values follow the placeholder order, with ida last for the WHERE clause. The
        // result is 0 when no master row has that idacc.
        x = koneksi.updateData(dbname, qry, gajipokok, bonusorder, uangmakan, uangtransport, jabatan1, tunjanganjabatan1, jabatan2, tunjanganjabatan2, jabatan3, tunjanganjabatan3, jabatan4, tunjanganjabatan4, jabatan5, tunjanganjabatan5, ida);
        return x;        
    }
    
    // Runs the action named by the "tomb" parameter, records it in the history and returns the report text
    public String doPost(HttpServletRequest request, String namauser, String dbname) throws SQLException, ClassNotFoundException, ServletException {        
        try {
            // Request parameters that are absent stay null. Each branch uses only the ones it
            // needs.
            String tomb = request.getParameter("tomb");
            String ida = request.getParameter("ida");
            //MASTER            
            String gajipokok = request.getParameter("gajipokok");
            String bonusorderket = request.getParameter("bonusorderket");
            String bonusorder = request.getParameter("bonusorder");
            String uangmakan = request.getParameter("uangmakan");
            String uangtransport = request.getParameter("uangtransport");
            String jabatan1 = request.getParameter("jabatan1");
            String tunjanganjabatan1 = request.getParameter("tunjanganjabatan1");
            String jabatan2 = request.getParameter("jabatan2");
            String tunjanganjabatan2 = request.getParameter("tunjanganjabatan2");
            String jabatan3 = request.getParameter("jabatan3");
            String tunjanganjabatan3 = request.getParameter("tunjanganjabatan3");
            String jabatan4 = request.getParameter("jabatan4");
            String tunjanganjabatan4 = request.getParameter("tunjanganjabatan4");
            String jabatan5 = request.getParameter("jabatan5");
            String tunjanganjabatan5 = request.getParameter("tunjanganjabatan5");
            //PEGAWAI
            String ids = request.getParameter("ids");
            String nms = request.getParameter("nms");
            String jbt = request.getParameter("jbt");
            //GAJI BULANAN
            String jml = request.getParameter("jml");
            //UANG MAKAN-TRANSPORT
            String tgl1 = request.getParameter("tgl1");
            String tgl2 = request.getParameter("tgl2");
            String ket = request.getParameter("ket");
            
            // With no "tomb" nothing runs, and hsl is returned unchanged from an earlier call.
            if (tomb != null) {                
                if (tomb.equals("master-ganti")) {
                    // Amounts are normalised to plain digits with angkaReplace before they are
                    // stored. Position names are passed through as they are.
                    x = MasterGanti(dbname, ida, angkaReplace(gajipokok), angkaReplace(bonusorder), angkaReplace(uangmakan), angkaReplace(uangtransport), jabatan1, angkaReplace(tunjanganjabatan1), jabatan2, angkaReplace(tunjanganjabatan2), jabatan3, angkaReplace(tunjanganjabatan3), jabatan4, angkaReplace(tunjanganjabatan4), jabatan5, angkaReplace(tunjanganjabatan5));
                    hsl = lapor.ilapor(x);
                    // The history text uses the amounts as the user typed them, not the normalised
                    // digits.
                    String hket = "<b>MASTER DATA-GAJI-Ganti </b> : GajiPokok:" + gajipokok + "/BonusOrder:" + bonusorder + "/UangMakan:" + uangmakan + "/UangTransport:" + uangtransport + "/Jabatan1:" + jabatan1 + "-" + tunjanganjabatan1 + "/Jabatan2:" + jabatan2 + "-" + tunjanganjabatan2 + "/Jabatan3:" + jabatan3 + "-" + tunjanganjabatan3 + "/Jabatan4:" + jabatan4 + "-" + tunjanganjabatan4 + "/Jabatan5:" + jabatan5 + "-" + tunjanganjabatan5;
                    his.tambah(dbname, hket, namauser);
                }
                    
                //PERSONALIA-GANTI JABATAN PEGAWAI
                else if (tomb.equals("jabatan")) {
                    x = Jabatan(dbname, ids, jbt);
                    hsl = lapor.ilapor(x);
                    
                    String hket = "<b>KEUANGAN-GAJI-Jabatan </b> : " + nms + "/" + jbt;
                    his.tambah(dbname, hket, namauser);
                } 
                //ES-GANTI GAJI BULANAN
                else if (tomb.equals("ganti-gaji-bulanan")) {
                    // Only tunjanganjabatan1 is used here, as the single position allowance of the
                    // monthly row. jabatan1 appears only in the history text.
                    x = GajiGanti(dbname, ida, angkaReplace(gajipokok), bonusorderket, angkaReplace(bonusorder), angkaReplace(tunjanganjabatan1));
                    hsl = lapor.ilapor(x);
                    
                    String hket = "<b>KEUANGAN-GAJI-GAJI BULANAN-Ganti </b> : " + nms + "/GajiPokok:" + gajipokok + "/BonusOrder:" + bonusorderket + "-" + bonusorder + "/Jabatan:" + jabatan1 + "-" + tunjanganjabatan1;
                    his.tambah(dbname, hket, namauser);
                } //ES-HAPUS GAJI BULANAN
                else if (tomb.equals("hapus-gaji-bulanan")) {
                    x = GajiHapus(dbname, ida);
                    hsl = lapor.ilapor(x);
                    
                    String hket = "<b>KEUANGAN-GAJI-GAJI BULANAN-Hapus </b> : " + nms;
                    his.tambah(dbname, hket, namauser);
                } //ES-SETUJU GAJI BULANAN
                else if (tomb.equals("status-ok-gaji-bulanan")) {
                    // Approving sets status "y" and adds an acc entry for jml. Cancelling uses "n"
                    // and deletes the acc entry whose nilai equals jml, so the same amount has to
                    // be sent both times.
                    x = GajiStatus(dbname, ida, "y",angkaReplace(jml), nms, namauser);
                    hsl = lapor.ilapor(x);
                    
                    String hket = "<b>KEUANGAN-GAJI-GAJI BULANAN-Status </b> : " + nms + "/Y/" + jml;
                    his.tambah(dbname, hket, namauser);
                } //ES-BATAL GAJI BULANAN
                else if (tomb.equals("status-batal-gaji-bulanan")) {
                    x = GajiStatus(dbname, ida, "n", angkaReplace(jml), nms, namauser);
                    hsl = lapor.ilapor(x);
                    
                    String hket = "<b>KEUANGAN-GAJI-GAJI BULANAN-Status </b> : " + nms + "/N/" + jml;
                    his.tambah(dbname, hket, namauser);
                        
                } //ES-TAMBAH UANG MAKAN TRANSPORT
                else if (tomb.equals("tambah-makan-transport")) {                    
                    // For "tambah", MakanTransport ignores ida and makes its own id.
                    x = MakanTransport(dbname, "tambah", ida, tgl1, tgl2, ket, angkaReplace(uangmakan), angkaReplace(uangtransport), ids, nms, namauser);
                    hsl = lapor.ilapor(x);
                    
                    String hket = "<b>KEUANGAN-GAJI-UANG MAKAN TRANSPORT-Tambah </b> : " + nms + "/Periode: " + tgl1 + "-" + tgl2 ;
                    his.tambah(dbname, hket, namauser);
                } //ES-GANTI UANG MAKAN TRANSPORT
                else if (tomb.equals("ganti-makan-transport")) {                    
                    x = MakanTransport(dbname, "ganti", ida, tgl1, tgl2, ket, angkaReplace(uangmakan), angkaReplace(uangtransport), ids, nms, namauser);
                    hsl = lapor.ilapor(x);
                    
                    String hket = "<b>KEUANGAN-GAJI-UANG MAKAN TRANSPORT-Ganti </b> : " + nms + "/Periode: " + tgl1 + "-" + tgl2 ;
                    his.tambah(dbname, hket, namauser);
                    
                } //ES-HAPUS UANG MAKAN TRANSPORT
                else if (tomb.equals("hapus-makan-transport")) {                    
                    x = MakanTransport(dbname, "hapus", ida, tgl1, tgl2, ket, angkaReplace(uangmakan), angkaReplace(uangtransport), ids, nms ,namauser);
                    hsl = lapor.ilapor(x);
                    
                    String hket = "<b>KEUANGAN-GAJI-UANG MAKAN TRANSPORT-Hapus </b> : " + nms + "/Periode: " + tgl1 + "-" + tgl2 ;
                    his.tambah(dbname, hket, namauser);
                }
                 
            }            
        } catch (Exception e) {
            System.out.println("Cannot Execute Properly");
            hsl = lapor.ilapor(0);
        }                
        return hsl;
    }    
    
    //ES-GANTI GAJI BULANAN
    public int GajiGanti(String dbname, String ida, String gajipokok, String bonusorderket, String bonusorder, String tunjanganjabatan) throws SQLException, ClassNotFoundException {
        // Changes only the amounts and the order note of one monthly row. Any acc entry already
        // made by GajiStatus is left unchanged.
        qry = "UPDATE accgaji_staff SET gajipokok=?, bonusorderket=?, bonusorder=?, tunjanganjabatan=?, xmodified=current_timestamp WHERE idacc = ?";
        x = koneksi.updateData(dbname, qry, gajipokok, bonusorderket, bonusorder, tunjanganjabatan, ida);
        return x;        
    }
    
    //ES-HAPUS GAJI BULANAN
    public int GajiHapus(String dbname, String ida) throws SQLException, ClassNotFoundException {
        // Soft delete: the row keeps its data but gets an xdeleted timestamp, which the list and
        // count queries filter out. Matching acc entries are not removed.
        qry = "UPDATE accgaji_staff SET xdeleted=current_timestamp WHERE idacc = ?";
        x = koneksi.updateData(dbname, qry, ida);
        return x;        
    }
    
    //ES-OPERASI GAJI BULANAN
    public int GajiStatus(String dbname, String ida, String sts,String nilai, String nama, String namauser) throws SQLException, ClassNotFoundException {
        int y = 0;  
        String ket = "";
        
        // Stamps tgl with today's date on every status change, so the row counts for the month of
        // approval or cancellation in CekGajiBulanIni.
        qry = "UPDATE accgaji_staff SET status=?, tgl = CURRENT_DATE, xmodified=current_timestamp WHERE idacc = ?";
        x = koneksi.updateData(dbname, qry, sts, ida);                            
        
        // The acc step runs only when the status update matched a row. Otherwise y stays 0, so the
        // method returns the acc row count and not the salary update count.
        if (x!=0) {
            ket = "<b>GAJI-BULANAN:</b> #" + nama;
            // Any value other than "y" takes the delete path in Acc.
            if (sts.equals("y")) {
                y = Acc(dbname, "tambah", ida, ket, nilai ,namauser);
            }else{
                y = Acc(dbname, "hapus", ida, ket, nilai ,namauser);
            }
        }
        return y;        
    }
    
    //PERSONALIA-GANTI JABATAN
    public int Jabatan(String dbname, String ids, String jbt) throws SQLException, ClassNotFoundException {
        qry = "UPDATE profil SET jabatan=? WHERE nik = ?";
        x = koneksi.updateData(dbname, qry, jbt, ids);
        return x;        
    }
    
    public int JumlahOrderSelesai(String dbname, String ptgs) throws SQLException, ClassNotFoundException {
        // Counts orderkerja rows for this staff member that are finished in the current calendar
        // month and year and have a null status. The result drives the order bonus in GajiBaru.
        qry = "SELECT COUNT(*) FROM orderkerja WHERE petugas='" + ptgs + "' " +
                "AND tglselesai is NOT null " +
                "AND extract(YEAR FROM tglselesai)=extract(YEAR FROM CURRENT_DATE) " +
                "AND extract(MONTH FROM tglselesai)=extract(MONTH FROM CURRENT_DATE) " +
                "AND status IS NULL";
        ResultSet rset = koneksi.listData(dbname, qry);
        rset.next();
        x = rset.getInt(1);
        return x;        
    }
    
   public String NilaiJabatan(String[] detail, String jbt) {
        // Checks jbt against the position names at indexes 5, 7, 9, 11 and 13 of the MasterDetail
        // array and returns the allowance next to the first match. For example, if detail[7] is
        // "Supervisor" and jbt is "Supervisor", detail[8] is returned. A null jbt throws
        // NullPointerException.
        if (jbt.equals(detail[5])) {
            hsl = detail[6];
        }else if (jbt.equals(detail[7])) {
            hsl = detail[8];
        }else if (jbt.equals(detail[9])) {
            hsl = detail[10];
        }else if (jbt.equals(detail[11])) {
            hsl = detail[12];
        }else if (jbt.equals(detail[13])) {
            hsl = detail[14];
        }else{
            // With no matching name, the first slot's allowance is used.
            hsl = detail[6];
        }
        return hsl;        
    }
   
   public int CekGajiBulanIni(String dbname, String ptgs) throws SQLException, ClassNotFoundException {
        // Counts live monthly rows for this staff member dated in the current month. GajiBaru uses
        // it to avoid creating a second row.
        qry = "SELECT COUNT(*) FROM accgaji_staff WHERE petugas='" + ptgs + "' " +
                "AND extract(YEAR FROM tgl)=extract(YEAR FROM CURRENT_DATE) " +
                "AND extract(MONTH FROM tgl)=extract(MONTH FROM CURRENT_DATE) " + "AND xdeleted IS NULL ";               
        ResultSet rset = koneksi.listData(dbname, qry);
        rset.next();
        x = rset.getInt(1);
        return x;        
    } 
   
   public void GajiBaru(String dbname, String ptgs, String jbt) throws SQLException, ClassNotFoundException {
       // The order count, master rates and allowance are all queried before the month check, so
       // these reads happen even when no row is inserted.
       int jmlorder = JumlahOrderSelesai(dbname, ptgs);       
       String ket = "Jumlah Order : " + jmlorder;       
       String[] g = MasterDetail(dbname);
       String gajipokok = angkaReplace(g[1]);
       // The int count is widened to long before the multiplication. For example, 12 orders with
       // bonusorder "25.000" (which angkaReplace turns into 25000) gives 300000.
       long lbonus = (jmlorder * Long.parseLong(angkaReplace(g[2])));
       // The allowance comes back dotted from MasterDetail and is stripped to digits before it is
       // inserted.
       String tunjangan = angkaReplace(NilaiJabatan(g, jbt));
       
       // At most one monthly row is created per staff member per month. A second call in the same
       // month does nothing.
       if (CekGajiBulanIni(dbname, ptgs) == 0) {
           koneksi.updateData0(dbname, "INSERT INTO accgaji_staff (idacc, tgl, petugas, gajipokok, bonusorderket, bonusorder, jabatan, tunjanganjabatan, xcreated) VALUES (to_char(current_timestamp,'YYMMDDHH24MISS'), CURRENT_DATE, '" + ptgs + "', '" + gajipokok + "', '" + ket + "', '" + lbonus + "', '" + jbt + "', '" + tunjangan + "', current_timestamp)"); 
       }
     
   }
    
   public String[][] listGaji(String dbname, String ptgs) throws SQLException, ClassNotFoundException {
        // Column 8 is gajipokok plus bonusorder plus tunjanganjabatan, with each null counted as
        // 0. The status defaults to 'n'. Rows are newest first by tgl.
        qry = "SELECT idacc, to_char(tgl,'DD-MM-YYYY'), to_char(COALESCE(gajipokok,'0'),'999,999,999,999,999'), bonusorderket, to_char(COALESCE(bonusorder,'0'),'999,999,999,999,999'), jabatan, to_char(COALESCE(tunjanganjabatan,'0'),'999,999,999,999,999'), to_char((COALESCE(gajipokok,'0') + COALESCE(bonusorder,'0') + COALESCE(tunjanganjabatan,'0')),'999,999,999,999,999'), COALESCE(status,'n'), xcreated, xmodified FROM accgaji_staff WHERE petugas='" + ptgs + "' AND xdeleted IS NULL ORDER BY tgl DESC";
                // The outer array is sized by a separate count query. Each row array built in the
                // loop replaces the preallocated inner array.
                String[][] rows = new String[koneksi.SizeRow(dbname, qry)][11];
        String[] row = null;
        int in = 0;
        ResultSet rset = koneksi.listData(dbname, qry);
        while (rset.next()) {
            row = new String[]{rset.getString(1), rset.getString(2), angkaReplaceKomaTitik(rset.getString(3)), rset.getString(4), angkaReplaceKomaTitik(rset.getString(5)), rset.getString(6), angkaReplaceKomaTitik(rset.getString(7)),angkaReplaceKomaTitik(rset.getString(8)), rset.getString(9), rset.getString(10), rset.getString(11)};
            rows[in] = row;
            in++;
        }        
        return rows;        
    }          
   
   public String[] detailGaji(String dbname, String ida) throws SQLException, ClassNotFoundException {
        // Layout: 0 date, 1 base pay, 2 order note, 3 bonus, 4 position, 5 allowance, 6 total of
        // the three amounts, 7 staff name from profil, 8 xmodified. There is no xdeleted filter,
        // so soft-deleted rows are still found.
        qry = "SELECT to_char(tgl,'DD-MM-YYYY'), to_char(COALESCE(gajipokok,'0'),'999,999,999,999,999'), bonusorderket, to_char(COALESCE(bonusorder,'0'),'999,999,999,999,999'), jabatan, to_char(COALESCE(tunjanganjabatan,'0'),'999,999,999,999,999'), to_char((COALESCE(gajipokok,'0') + COALESCE(bonusorder,'0') + COALESCE(tunjanganjabatan,'0')),'999,999,999,999,999'), (SELECT nama FROM profil WHERE nik=petugas), xmodified FROM accgaji_staff WHERE idacc='" + ida + "'"; 
        String[] row = null;
        ResultSet rset = koneksi.listData(dbname, qry);
        rset.next();
            row = new String[]{rset.getString(1), angkaReplaceKomaTitik(rset.getString(2)), rset.getString(3), angkaReplaceKomaTitik(rset.getString(4)), rset.getString(5), angkaReplaceKomaTitik(rset.getString(6)), angkaReplaceKomaTitik(rset.getString(7)), rset.getString(8), rset.getString(9)};
        return row;        
    }          
   
    public String Id(String dbname) throws SQLException, ClassNotFoundException {
        // The database clock to the second, formatted as YYMMDDHH24MISS, serves as the id for new
        // allowance rows.
        qry = "SELECT to_char(current_timestamp,'YYMMDDHH24MISS')";
        ResultSet rset = koneksi.listData(dbname, qry);
        rset.next();        
        hsl = rset.getString(1);
        return hsl;        
    }
    
   public String[] detailMakanTransport(String dbname, String ida) throws SQLException, ClassNotFoundException {
        // Index 6 of the result is uangmakan plus uangtransport computed by the database.
        // MakanTransport uses it as the acc amount. There is no xdeleted filter, so a row can
        // still be read right after its soft delete.
        qry = "SELECT to_char(tgl,'DD-MM-YYYY'), to_char(tgl1,'DD-MM-YYYY'), to_char(tgl2,'DD-MM-YYYY'), ket, to_char(COALESCE(uangmakan,'0'),'999,999,999,999,999'), to_char(COALESCE(uangtransport,'0'),'999,999,999,999,999'), to_char((COALESCE(uangmakan,'0') + COALESCE(uangtransport,'0')),'999,999,999,999,999'), (SELECT nama FROM profil WHERE nik=petugas), xmodified FROM accgaji_umtransport_staff WHERE idacc=?"; 
        String[] row = null;
        ResultSet rset = koneksi.listData(dbname, qry, ida);
        rset.next();
            row = new String[]{rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4), angkaReplaceKomaTitik(rset.getString(5)), angkaReplaceKomaTitik(rset.getString(6)), angkaReplaceKomaTitik(rset.getString(7)),rset.getString(8), rset.getString(9)};            
        return row;        
    }        
   
   //ES-UANG MAKAN DAN TRANSPORT
   public int MakanTransport(String dbname, String ktgr, String ida, String tgl1, String tgl2, String ket, String uangmakan, String uangtransport, String ids, String nama, String namauser) throws SQLException, ClassNotFoundException {
       int y = 0;       
       String id = ""; String[] ut; String ketacc = "<b>GAJI-UANG MAKAN TRANSPORT:</b> #" + nama;               
       if (ktgr.equals("tambah")) {
           // The id is fetched first so that the same value is used for the insert, the read-back
           // and the cek column in acc.
           id = Id(dbname);
           
           qry = "INSERT INTO accgaji_umtransport_staff (idacc, tgl, tgl1, tgl2, petugas, ket, uangmakan, uangtransport, xcreated) VALUES (?, CURRENT_DATE, ?, ?, ?, ?, ?, ?, current_timestamp)";           
           x = koneksi.updateData(dbname, qry, id, tgl1, tgl2, ids, ket, uangmakan, uangtransport);
           
           if (x!=0) {
               // The total is read back from the stored row and turned back into digits. For
               // example, 20000 and 15000 give "35.000", which becomes "35000".
               ut = detailMakanTransport(dbname, id);
                y = Acc(dbname, "tambah", id, ketacc, angkaReplace(ut[6]), namauser);
            }
       }else if (ktgr.equals("ganti")) {
            qry = "UPDATE accgaji_umtransport_staff SET tgl1=?, tgl2=?, ket=?, uangmakan=?, uangtransport=?, xmodified=current_timestamp WHERE idacc = ?";
            x = koneksi.updateData(dbname, qry, tgl1, tgl2, ket, uangmakan, uangtransport, ida);
            
            if (x!=0) {
                ut = detailMakanTransport(dbname, ida);
                // Acc's "ganti" path rewrites nilai on every acc row whose cek equals ida, keeping
                // acc in step with the new total.
                y = Acc(dbname, "ganti", ida, ketacc, angkaReplace(ut[6]), namauser);
            }
        }else {
            qry = "UPDATE accgaji_umtransport_staff SET xdeleted=current_timestamp WHERE idacc = ?";
            x = koneksi.updateData(dbname, qry, ida);
            
            if (x!=0) {
                ut = detailMakanTransport(dbname, ida);
                // The total is read after the soft delete, which still works because
                // detailMakanTransport does not filter xdeleted. The acc row is deleted only if
                // its nilai equals that total.
                y = Acc(dbname, "hapus", ida, ketacc, angkaReplace(ut[6]), namauser);
            }
        }        
        // y stays 0 when the first statement matched no row, because the acc step is then skipped.
        return y;        
    } 
      
   //ES-UANG MAKAN DAN TRANSPORT
   public String[][] listMakanTransport(String dbname, String ptgs) throws SQLException, ClassNotFoundException {
        // Each date is returned in two formats: DD-MM-YYYY for display and MM/DD/YYYY. Column 10
        // is the sum of the two amounts.
        qry = "SELECT idacc, to_char(tgl,'DD-MM-YYYY'), to_char(tgl1,'DD-MM-YYYY'), to_char(tgl1,'MM/DD/YYYY'), to_char(tgl2,'DD-MM-YYYY'), to_char(tgl2,'MM/DD/YYYY'), ket, to_char(COALESCE(uangmakan,'0'),'999,999,999,999,999'), to_char(COALESCE(uangtransport,'0'),'999,999,999,999,999'), to_char((COALESCE(uangmakan,'0') + COALESCE(uangtransport,'0')),'999,999,999,999,999'), xcreated, xmodified FROM accgaji_umtransport_staff WHERE petugas='" + ptgs + "' AND xdeleted IS NULL ORDER BY tgl DESC";
        // The row arrays hold 12 values. Each one replaces the 11-element inner array allocated
        // here, so the width given here does not limit them.
        String[][] rows = new String[koneksi.SizeRow(dbname, qry)][11];
        String[] row = null;
        int in = 0;
        ResultSet rset = koneksi.listData(dbname, qry);
        while (rset.next()) {
            row = new String[]{rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4), rset.getString(5), rset.getString(6), rset.getString(7), angkaReplaceKomaTitik(rset.getString(8)), angkaReplaceKomaTitik(rset.getString(9)),angkaReplaceKomaTitik(rset.getString(10)), rset.getString(11), rset.getString(12)};
            rows[in] = row;
            in++;
        }        
        return rows;        
    }    
   
   //ACC
    public int Acc(String dbname, String ktgr, String ida, String ket, String nilai,String namauser) throws SQLException, ClassNotFoundException {           
        Object[] v;
        if (ktgr.equals("tambah")) {
            // New entries get jenis 'K' and kategori 'T'. petugas is looked up by matching
            // profil.nama to namauser and is null when no name matches. cek stores the source
            // idacc, which is how later updates and deletes find the entry.
            qry = "INSERT INTO acc (idacc, tgl, jenis, keterangan, nilai, petugas, cek, waktu, kategori) VALUES (to_char(current_timestamp,'YYMMDDHH24MISS'), CURRENT_DATE, 'K', ?, ?, (SELECT nik FROM profil WHERE nama = ?), ?, current_timestamp, 'T')";
            // The value order matches the placeholder order: keterangan, nilai, the name used for
            // the petugas lookup, then cek.
            v = new Object[] {ket, nilai, namauser, ida};
        }else if (ktgr.equals("ganti")) {
            qry = "UPDATE acc SET nilai = ? WHERE cek = ?";
            v = new Object[] {nilai, ida};
        }else{
            // The delete requires both cek and nilai to match. If the amount differs from the one
            // stored, no row is removed and the method returns 0.
            qry = "DELETE FROM acc WHERE cek = ? AND nilai = ?";
            v = new Object[] {ida, nilai};
        }
        
        // Returns the number of acc rows inserted, updated or deleted.
        x = koneksi.updateData(dbname, qry, v);
        return x;    
    }
}
