/*
 * Records outgoing cost entries for a work order in the biaya table, keeping linked rows in acc,
 * in titip for "pajak" entries, and in the journal through Acc, all tied together by one timestamp
 * id. doPost reads the request, chooses tambah, ganti, hapus or batal from the "tomb" parameter,
 * reports the row count through Lapor and writes a History line. The other methods are read-only
 * queries for detail views, lists, yearly, monthly or daily reports and marketing totals. The
 * fields x and hsl hold the last result of whichever method ran, so one instance carries values
 * from call to call.
 */
package obtatia.xskn.acc;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.connDb;
import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.help.XSHelp;

/**
 * Inherits listData and updateData from connDb; both take the database name, an SQL text with ?
 * placeholders, and the values bound in order.
 */
public class Keluar extends connDb {
    History his=new History();
    Lapor lapor=new Lapor();
    Acc acc=new Acc();
    /**
     * Holds the last row count or count result; tambah, ganti, hapus, batal, jumlahItem and doPost
     * all overwrite it.
     */
    int x=0;
    String qry="";
    /**
     * Holds the last string result; Jenis2 leaves it unchanged on null input, so it can still hold
     * an earlier value.
     */
    String hsl="";
    
    /**
     * Standalone entry point that only prints a label; the other methods do not depend on it.
     */
    public static void main(String args[])
    {
      System.out.println("ObtaTia");
    }
  
  //cek dan ganti keterangan tentang tanggal saat ini
  public String cekTglSkrg(String tgl){
     // An empty or missing date becomes "today", which PostgreSQL accepts as a date input, so
     // DATE(?) and the tgl columns get the current date.
     if(tgl==null || tgl.equals("")){tgl="today";}   
        return tgl;
  }
  
  //cek jenis tunai atau rekening
  public String Jenis2(String jenis){
      if(jenis!=null){
          // Only "tunai" maps to "T"; any other non-null value, such as an account id, maps to
          // "R".
          if(jenis.equals("tunai")){hsl="T";}else{hsl="R";}
      }
      return hsl;
  }
  
  //tambah items
  public int tambah(String dbname,String ido,String namauser,String jenis,String tgl,String angka,String ket,String jenisp,String nm,String kasbesarkecil)throws SQLException, ClassNotFoundException{
      tgl=cekTglSkrg(tgl);
      String jenis2=Jenis2(jenis);
      // Column 1 is the current time as yyMMddHHmmss and becomes the shared id for the biaya,
      // titip and acc rows. Column 2 is the next nobiaya for the year of tgl: two-digit year, a
      // dash, and a sequence padded to three digits. Example: if the highest number in 2024 is
      // "24-041", SUBSTRING FROM 4 gives 41, n is 42, and the result is "24-042". With no rows
      // that year n is 1, giving "24-001". From 1000 on there is no padding.
      ResultSet rset=listData(dbname,"SELECT to_char(current_timestamp,'YYMMDDHH24MISS'), "
              + "(SELECT CONCAT(to_char(DATE(?),'YY'),'-',"
              + "CASE "
                + "WHEN n<10 THEN CONCAT('00',n) "
                + "WHEN n<100 THEN CONCAT('0',n) "
                + "ELSE CONCAT(n) END"
                + ") "
              + "FROM (SELECT COALESCE(MAX(CAST(SUBSTRING(nobiaya FROM 4) AS int)),0)+1 AS n FROM biaya "
              + "WHERE extract(YEAR FROM tgl)=extract(YEAR FROM DATE(?))) AS nomor"
              + ")",tgl,tgl);
          // The outer SELECT has no FROM clause, so it always returns exactly one row.
          rset.next();
      // Reads order number, date, name, first active receipt number, customer category and the
      // profil name whose nik equals nm. If the order id matches nothing, the getString calls
      // after next() throw, and doPost catches that.
      ResultSet myacck=listData(dbname,"SELECT nomor, to_char(tgl,'DD-MM-YYYY'), nama, "
              + "(SELECT nokwitansi FROM kwitansi WHERE idorder=? AND "
              + "COALESCE(status,'y')='y' LIMIT 1), "
              + "(SELECT nama FROM kategoricust WHERE idkategoricust=kategori), "
              + "(SELECT nama FROM profil WHERE nik=?) "
              + "FROM orderkerja WHERE idorder=?",ido,nm,ido);
          myacck.next();
          
      // Builds the HTML description stored in acc and passed to transAcc; the user-supplied jenisp
      // and ket are passed through XSHelp().html before insertion.
      String ktra="<b>KWITANSI KELUAR:</b> #"+rset.getString(2)+" #"+myacck.getString(6)+" "
              + "#"+new XSHelp().html(jenisp)+" #"+new XSHelp().html(ket)+"<br>"
              + " <b>ORDER:</b> #"+myacck.getString(1)+" #"+myacck.getString(2)+" #"+myacck.getString(5)+" #"+myacck.getString(3)+"";
        // "pajak" entries also get a titip row of type 'tout'. Each branch sends several
        // statements in one updateData call, so the argument list must follow the placeholders
        // exactly. Dots are stripped from the amount as thousand separators: "1.250.000" is stored
        // as 1250000. After the inserts, transAcc posts the same id, and ganti and hapus later
        // find the journal row by that id.
        if(jenisp.equals("pajak")){
            x=updateData(dbname,"INSERT INTO biaya (idbiaya, idorder, jenis, "
              + "tgl, nilai, waktu, keterangan, nama, jenisp, nobiaya) "
              + "VALUES (?,?,?, "
              + "?, ?, current_timestamp, "
              + "?, ?, ?, ?); "
              + "INSERT INTO titip VALUES (?,?,?, "
              + "?,?,current_timestamp,?,?,'tout'); "
              + "INSERT INTO acc VALUES (?, ?, "
              + "'K',?,?,"
              + "(SELECT nik FROM profil WHERE nama = ?),?,current_timestamp, "
              + "?)",rset.getString(1),ido,jenis,tgl,angka.replace(".",""),ket,nm,jenisp,rset.getString(2),
              rset.getString(1),ido,jenis,tgl,angka.replace(".",""),ket,nm,
              rset.getString(1),tgl,ktra,angka.replace(".",""),namauser,rset.getString(1),jenis2);
        }else{
            // Same as the pajak branch without the titip insert; the acc row gets the user's nik
            // by looking up namauser in profil.
            x=updateData(dbname,"INSERT INTO biaya (idbiaya, idorder, jenis, "
              + "tgl, nilai, waktu, keterangan, nama, jenisp, nobiaya) "
              + "VALUES (?,?,?, "
              + "?, ?, current_timestamp, "
              + "?, ?, ?, ?); "
              + "INSERT INTO acc VALUES (?, ?, "
              + "'K',?,?,"
              + "(SELECT nik FROM profil WHERE nama = ?),?,current_timestamp, "
              + "?)",rset.getString(1),ido,jenis,tgl,angka.replace(".",""),ket,nm,jenisp,rset.getString(2),
              rset.getString(1),tgl,ktra,angka.replace(".",""),namauser,rset.getString(1),jenis2);
        }
        //posting ke transaksi akumulasi
        acc.transAcc(dbname,"keluar",jenisp,kasbesarkecil,rset.getString(1),tgl,ktra,angka.replace(".",""),namauser);
      return x;
  }
  
  //ganti items
  public int ganti(String dbname,String ido,String idkw,String jenis,String tgl,String angka,String ket,String nm)throws SQLException, ClassNotFoundException{
      tgl=cekTglSkrg(tgl);
      Jenis2(jenis);
      // The stored jenisp decides whether titip must also be updated, instead of a request value.
      // A missing id makes getString throw.
      ResultSet rset=listData(dbname,"SELECT jenisp FROM biaya WHERE idbiaya=? "
              + "AND idorder=?",idkw,ido);
          rset.next();
      String jenisp=rset.getString(1);
      if(jenisp.equals("pajak")){
        // biaya, titip, acc and journal rows all share idkw, so one id updates the whole linked
        // set.
        x=updateData(dbname,"UPDATE biaya SET jenis=?, nilai=?, "
              + "waktu=current_timestamp, keterangan=?, nama=?, "
              + "tgl=? WHERE idbiaya=? AND idorder=?; "
              + "UPDATE titip SET jenis=?, nilai=?,waktu=current_timestamp , "
              + "keterangan=?, nama=?, tgl=? WHERE idtitip=? AND "
              + "idorder=?; "
              + "UPDATE acc SET nilai=?, tgl=? "
              + "WHERE idacc=?; UPDATE journal SET nilai=?, tgl=? WHERE idtrans=?",jenis,angka.replace(".",""),ket,nm,tgl,idkw,ido,
              jenis,angka.replace(".",""),ket,nm,tgl,idkw,ido,angka.replace(".",""),tgl,idkw,angka.replace(".",""),tgl,idkw);
      }else{
        x=updateData(dbname,"UPDATE biaya SET jenis=?, nilai=?, "
              + "waktu=current_timestamp, keterangan=?, nama=?, "
              + "tgl=? WHERE idbiaya=? AND idorder=?;"
              + "UPDATE acc SET nilai=?, tgl=? "
              + "WHERE idacc=?; UPDATE journal SET nilai=?, tgl=? WHERE idtrans=?",jenis,angka.replace(".",""),ket,nm,tgl,idkw,ido,
              angka.replace(".",""),tgl,idkw,angka.replace(".",""),tgl,idkw);
      }
      return x;
  }
  
  //detil kwitansi keluar
  public String[] detail(String dbname,String idi)throws SQLException, ClassNotFoundException{
      String baris[]=null;
          // Returns nine strings: the date twice, once as MM/DD/YYYY and once as DD/MM/YYYY, and
          // the amount padded with leading spaces by to_char. Status defaults to 'y' when null. If
          // no row exists, getString after next() throws.
          ResultSet rset=listData(dbname,"SELECT nobiaya, to_char(tgl,'MM/DD/YYYY'), "
              + "(SELECT nama FROM profil WHERE nik=biaya.nama), COALESCE(keterangan,''), "
              + "to_char(nilai,'999,999,999,999,999')AS jml, COALESCE(status,'y'), "
              + "jenis, idorder, to_char(tgl,'DD/MM/YYYY') "
              + "FROM biaya WHERE idbiaya='"+idi+"'");
          rset.next();
    			baris=new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5),rset.getString(6),rset.getString(7),rset.getString(8),rset.getString(9)};
      return baris;
  }
  
  //cek kwitansi yang terbit dari order yang ada
  public ResultSet inv(String dbname,String ido)throws SQLException, ClassNotFoundException{
      // Only active receipts, where null status counts as 'y', sorted by the digits left after
      // every non-digit is removed; for example "KW/012/24" sorts by "01224" as text.
      ResultSet rset=listData(dbname,"SELECT nokwitansi FROM kwitansi WHERE idorder='"+ido+"' "
              + "AND COALESCE(status,'y') = 'y' ORDER BY REGEXP_REPLACE(nokwitansi,'[^0-9]+','', 'g')");
      return rset;
  }
  
  //hapus items KWITANSI KELUAR
  public int hapus(String dbname,String ido,String idkw,String jenisp)throws SQLException, ClassNotFoundException{
        // jenisp comes from the caller, so the titip row is removed only when the caller passes
        // "pajak". acc rows are matched on cek and the journal entry is removed afterwards by id
        // through aksiJournal.
        if(jenisp.equals("pajak")){
        x=updateData(dbname,"DELETE FROM acc WHERE cek=?; "
                + "DELETE FROM biaya WHERE idbiaya=? AND idorder=?; "
                + "DELETE FROM titip WHERE idtitip=? AND idorder=?",idkw,idkw,ido,idkw,ido);
        }else{
        x=updateData(dbname,"DELETE FROM acc WHERE cek=?; "
              + "DELETE FROM biaya WHERE idbiaya=? AND idorder=?",idkw,idkw,ido);
        }
        acc.aksiJournal(dbname,"hapus-id",null, null, idkw, null, null, null, null);
        return x;
  }
    
  //BATAL items KWITANSI KELUAR
  public int batal(String dbname,String ido,String idkw,String jenisp,String status)throws SQLException, ClassNotFoundException{
        // Cancelling deletes the acc and journal rows but keeps biaya and titip, setting their
        // status. Any status other than 'y' or null drops the entry from totals and marketing
        // lists, which filter on COALESCE(status,'y')='y'.
        if(jenisp.equals("pajak")){
            x=updateData(dbname,"DELETE FROM acc WHERE cek=?; "
                + "UPDATE biaya SET status=? WHERE idbiaya=? AND idorder=?; "
                + "UPDATE titip SET status=? WHERE idtitip=? AND idorder=?",idkw,status,idkw,ido,status,idkw,ido);
        }else{
            x=updateData(dbname,"DELETE FROM acc WHERE cek=?; "
                + "UPDATE biaya SET status=? WHERE idbiaya=? AND idorder=?",idkw,status,idkw,ido);
        }
        acc.aksiJournal(dbname,"hapus-id",null, null, idkw, null, null, null, null);
        return x;
  }
  
  //LIST
  public ResultSet list(String dbname,String ido)throws SQLException, ClassNotFoundException{
      // Returns every entry of the order, including cancelled ones, ordered by the timestamp id.
      // jenis is looked up as a rekening id for the account columns. The last-but-one column reads
      // kwihapus from notaris, defaulting to 'n', and is the same on every row.
      ResultSet rset= listData(dbname,"SELECT idbiaya, to_char(tgl,'DD Month YYYY'), "
              + "to_char(nilai,'999,999,999,999,999')AS jml, keterangan, nama, "
              + "jenisp, jenis, (SELECT rekening FROM rekening WHERE idrekening=jenis), "
              + "(SELECT nama FROM rekening WHERE idrekening=jenis), "
              + "(SELECT norek FROM rekening WHERE idrekening=jenis), "
              + "COALESCE(status,'y'), nobiaya, (SELECT nama FROM profil WHERE nik=biaya.nama), "
              + "(SELECT COALESCE(kwihapus,'n') FROM notaris), to_char(tgl,'MM/DD/YYYY') "
              + "FROM biaya WHERE idorder='"+ido+"' ORDER BY idbiaya, tgl");
      return rset;
  }
  
  //LIST laporan kwitansi keluar per tahun/bulan/tanggal
  public ResultSet listReport(String dbname,String ktgr,String th,String bl,String tg)throws SQLException, ClassNotFoundException{
        String qry="";
        // With ktgr "jumlah" one formatted sum of active entries comes back. SUM over no rows
        // gives null, so the result column is null. Any other ktgr returns detail rows joined with
        // orderkerja, cancelled ones included.
        if(ktgr.equals("jumlah")){
            // bl "0" selects the whole year th; otherwise tg "0" selects month bl, and any other
            // tg a single day. For example, th=2024, bl=3, tg=0 gives March 2024.
            if(bl.equals("0")){
                qry="SELECT to_char(SUM(nilai),'999,999,999,999,999') "
                    + "FROM biaya "
                    + "WHERE extract(YEAR FROM biaya.tgl)='"+th+"' AND "
                    + "COALESCE(biaya.status,'y') = 'y'";
            }else if(tg.equals("0")){
                qry="SELECT to_char(SUM(nilai),'999,999,999,999,999') "
                    + "FROM biaya "
                    + "WHERE extract(YEAR FROM biaya.tgl)='"+th+"' AND "
                    + "extract(MONTH FROM biaya.tgl)='"+bl+"' AND "
                    + "COALESCE(biaya.status,'y') = 'y'";
            }else{
                qry="SELECT to_char(SUM(nilai),'999,999,999,999,999') "
                    + "FROM biaya "
                    + "WHERE extract(YEAR FROM biaya.tgl)='"+th+"' AND "
                    + "extract(MONTH FROM biaya.tgl)='"+bl+"' AND "
                    + "extract(DAY FROM biaya.tgl)='"+tg+"' AND "
                    + "COALESCE(biaya.status,'y') = 'y'";             
            }
        }else{
            // The INNER JOIN drops biaya rows whose idorder has no orderkerja row.
            if(bl.equals("0")){
                qry="SELECT biaya.idbiaya, to_char(biaya.tgl,'DD Month YYYY'), biaya.nama, "
                    + "biaya.keterangan, to_char(biaya.nilai,'999,999,999,999,999'), "
                    + "orderkerja.nama, orderkerja.keterangan, "
                    + "(SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), "
                    + "biaya.nobiaya, COALESCE(biaya.status,'y'), biaya.idorder "
                    + "FROM biaya "
                    + "INNER JOIN orderkerja ON biaya.idorder=orderkerja.idorder WHERE "
                    + "extract(YEAR FROM biaya.tgl)='"+th+"' "
                    + "ORDER BY biaya.tgl";
            }else if(tg.equals("0")){
                qry="SELECT biaya.idbiaya, to_char(biaya.tgl,'DD Month YYYY'), biaya.nama, "
                    + "biaya.keterangan, to_char(biaya.nilai,'999,999,999,999,999'), "
                    + "orderkerja.nama, orderkerja.keterangan, "
                    + "(SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), "
                    + "biaya.nobiaya, COALESCE(biaya.status,'y'), biaya.idorder "
                    + "FROM biaya "
                    + "INNER JOIN orderkerja ON biaya.idorder=orderkerja.idorder WHERE "
                    + "extract(YEAR FROM biaya.tgl)='"+th+"' AND extract(MONTH FROM biaya.tgl)='"+bl+"' "
                    + "ORDER BY biaya.tgl"; 
            }else{
                qry="SELECT biaya.idbiaya, to_char(biaya.tgl,'DD Month YYYY'), biaya.nama, "
                    + "biaya.keterangan, to_char(biaya.nilai,'999,999,999,999,999'), "
                    + "orderkerja.nama, orderkerja.keterangan, "
                    + "(SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), "
                    + "biaya.nobiaya, COALESCE(biaya.status,'y'), biaya.idorder "
                    + "FROM biaya "
                    + "INNER JOIN orderkerja ON biaya.idorder=orderkerja.idorder WHERE "
                    + "extract(YEAR FROM biaya.tgl)='"+th+"' AND extract(MONTH FROM biaya.tgl)='"+bl+"' AND "
                    + "extract(DAY FROM biaya.tgl)='"+tg+"' "
                    + "ORDER BY biaya.tgl";              
            }
        }
        ResultSet rset=listData(dbname,qry);
        return rset;
  }
  
  //gabung daftar pekerjaan order menjadi isi kwitansi
  public String IsiKwitansi(String dbname,String ido)throws SQLException, ClassNotFoundException{
        String hsl0="";
        // This local hsl hides the field, so building the text does not change the shared result.
        String hsl="";
	String tanda="";
        int urut=0;
        // The count comes first so the loop knows which row is last. Rows are joined with ", " and
        // the last gets ". ", so kerja values A, B, C ordered by peringkat give "A, B, C. ". No
        // rows give "".
        ResultSet cek=listData(dbname,"SELECT COUNT(*) FROM kerja WHERE idorder='"+ido+"'");
          cek.next();
        if(cek.getInt(1)>0){
                ResultSet rset=listData(dbname,"SELECT kerja, jkerja FROM kerja WHERE idorder='"+ido+"' "
                        + "ORDER BY peringkat");
                while(rset.next()){
                        urut++;
                        if(urut==cek.getInt(1)){tanda=". ";}else{tanda=", ";}
                        hsl0=rset.getString(1)+tanda;
                        hsl=hsl+hsl0;
                } //end of while
                rset.close();
        }
        return hsl;
  }
  
  //jumlah catatan/item Marketing
  public int jumlahItem(String dbname,String ido)throws SQLException, ClassNotFoundException{
                // Counts active marketing entries for the order. listMarketing uses the count to
                // size its array.
                ResultSet rset= listData(dbname,"SELECT COUNT(*) FROM biaya "
                        + "WHERE idorder='"+ido+"' AND jenisp='marketing' "
                        + "AND COALESCE(status,'y')='y'");
	rset.next();
	x=rset.getInt(1);
        return x;
  }
  
  //list marketing
  public String[][] listMarketing(String dbname,String ido)throws SQLException, ClassNotFoundException{
                  // The count uses the same filter as the row query below, so each fetched row
                  // gets a slot in the six-column array.
                  String[][] hasil=new String[jumlahItem(dbname,ido)][6];
                  String[] baris=null;
                  int urut=0;
          String qry ="SELECT idbiaya, to_char(tgl,'DD Month YYYY'), "
                  + "to_char(nilai,'999,999,999,999,999')AS jml, "
                  + "keterangan, jenis, nobiaya "
                  + "FROM biaya "
                  + "WHERE idorder='"+ido+"' AND jenisp='marketing' "
                  + "AND COALESCE(status,'y')='y' ORDER BY idbiaya, tgl";       
	ResultSet rset= listData(dbname,qry);
                  while(rset.next()){
                        // trim removes the leading spaces that to_char adds to the amount.
                        baris=new String[]{rset.getString(1),rset.getString(2),rset.getString(3).trim(),rset.getString(4),rset.getString(5),rset.getString(6)};
                        hasil[urut]=baris;
                  urut++;
                  }
        return hasil;
  }
  
  //nilai total marketing
  public String jumlahnilaiMarketing(String dbname,String ido)throws SQLException, ClassNotFoundException{
                // COALESCE turns an empty sum into zero, so an order with no active marketing
                // entries still gets a formatted "0" rather than null.
                ResultSet rset= listData(dbname,"SELECT to_char(COALESCE(SUM(nilai),'0'),'999,999,999,999,999') "
                        + "FROM biaya WHERE idorder='"+ido+"' "
                        + "AND jenisp='marketing' AND COALESCE(status,'y')='y'");
	rset.next();
	hsl=rset.getString(1);
        return hsl;
  }

    /**
     * Acts only when ido is present, tabstatus is "keluar" and tomb is set. hapus and batal need
     * no amount. tambah and ganti also need non-empty ket and angka1. If no branch runs, whatever
     * hsl already held is returned, starting from "".
     */
    public String doPost(HttpServletRequest request,String namauser,String dbname)throws SQLException, ClassNotFoundException, ServletException {
    try{
        String status; String ido; String nm; String ket; String angka; String jenis; String tgl; 
        String kasbesarkecil; String idkw; String nokw; String tabstatus; String tomb; String jenisp;
        ido=request.getParameter("ido");
        tomb=request.getParameter("tomb");
        tabstatus=request.getParameter("tabstatus");
        idkw=request.getParameter("idkw");
        nokw=request.getParameter("nokw");
        if(ido!=null && tabstatus!=null && tabstatus.equals("keluar") && tomb!=null){
            // jenisp is read once here and passed to hapus, batal and tambah; ganti reads it from
            // the stored row instead.
            jenisp=request.getParameter("jenisp");
              if(tomb.equals("hapus")){
                  x=hapus(dbname,ido,idkw,jenisp);
		hsl=lapor.ilapor(x);
                // The order id and receipt number are HTML-escaped before going into the history
                // text.
                String hket="<b>ACCOUNTING :</b> KWITANSI KELUAR: hapus: "+new XSHelp().html(ido)+"/"+new XSHelp().html(nokw);
                his.tambah(dbname,hket,namauser);
		}else if(tomb.equals("batal")){
                    status=request.getParameter("status");
                  x=batal(dbname,ido,idkw,jenisp,status);
		hsl=lapor.ilapor(x);
                String hket="<b>ACCOUNTING :</b> KWITANSI KELUAR: Batal: "+new XSHelp().html(ido)+"/"+new XSHelp().html(nokw);
                    his.tambah(dbname,hket,namauser);
                }else{
        	nm=request.getParameter("nm");
        	ket=request.getParameter("ket");
        	angka=request.getParameter("angka1");
        	jenis=request.getParameter("jenis");
        	tgl=request.getParameter("tgl");
                  kasbesarkecil=request.getParameter("kasbesarkecil");
		if(ket!=null && angka!=null){
                    if(ket.length()!=0 && angka.length()!=0 && !ket.equals("") && !angka.equals("")){
        		// Single quotes are removed from the description before it is stored and put into
        		// the acc text.
        		ket=ket.replace("'","");
            //items baru
            if(tomb.equals("tambah")){
                // tambah takes namauser as the acting user and nm as the nik matched against
                // profil for the receipt holder's name.
                x=tambah(dbname,ido,namauser,jenis,tgl,angka,ket,jenisp,nm,kasbesarkecil);
                hsl=lapor.ilapor(x);
                String hket="<b>ACCOUNTING :</b> KWITANSI KELUAR: Baru: "+new XSHelp().html(ido);
                his.tambah(dbname,hket,namauser);
                    //items ganti
            }else if(tomb.equals("ganti")){
                x=ganti(dbname,ido,idkw,jenis,tgl,angka,ket,nm);
                hsl=lapor.ilapor(x);
                String hket="<b>ACCOUNTING :</b> KWITANSI KELUAR: Ganti: "+new XSHelp().html(ido)+"/"+new XSHelp().html(nokw);
                his.tambah(dbname,hket,namauser);
            }
                    }
                }
              }
	}
    } catch (Exception e) {
		// Any failure, including a missing row after next(), is reported as a zero result. The
		// exception detail is not printed.
		System.out.println("Cannot Execute Properly");
		hsl=lapor.ilapor(0);
    }
    return (hsl);
    }
  
}
