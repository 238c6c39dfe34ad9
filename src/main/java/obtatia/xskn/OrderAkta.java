/*
 * Links notaris and PPAT deed records to a work order and lists them, reading the admnotariil and
 * admppat tables through connDb. Each list method first calls its matching count method to size a
 * String[][], then fills that array row by row from a second query, so the two queries' filters
 * must agree. doPost reads the tomb button parameter and routes to one of two methods: tambah sets
 * a deed's idorder, and hapus clears it back to NULL. The ThnBlnOrderNO methods then offer such
 * unlinked deeds by month. Every method writes its query and its result into the shared fields qry
 * and x.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.connDb;
import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.help.XSHelp;

public class OrderAkta {
connDb koneksi = new connDb();
History his = new History();
Lapor lapor = new Lapor();
/**
 * Overwritten by every count, tambah and hapus call, so after any call it holds only that call's
 * result.
 */
int x=0;
/**
 * qry is reassigned by each query method in the same way; the hsl field is hidden by the local hsl
 * in angkaDua and doPost.
 */
String qry="",hsl="";

    public static void main(String[] args) {
        System.out.println("ObtaTia");
    }

/**
 * Left-pads a one-character string with a zero, so month "3" becomes "03" and matches the
 * two-digit MM from to_char; "12", longer strings and the empty string come back unchanged.
 */
public String angkaDua(String text){
    String hsl="";
    if(text.length()==1){hsl="0"+text;}else{hsl=text;}
    return hsl;
}

//escape single quotes for use inside SQL string literals
private String sqlStr(String text){
    // A null input stays null, and string concatenation in the callers then writes the text null
    // between the quotes.
    if(text==null){return null;}
    return text.replace("'","''");
}

//notaris
public int jmlAktaNotaris(String dbname,String ido)throws SQLException, ClassNotFoundException{
    qry="SELECT COUNT(*) FROM admnotariil WHERE idorder='"+sqlStr(ido)+"'";
    ResultSet rset=koneksi.listData(dbname, qry);
    // COUNT(*) always yields exactly one row, so next() is called without checking its result.
    rset.next();x=rset.getInt(1);
    return x;
}
public String[][] listAktaNotarisOrder(String dbname,String ido)throws SQLException, ClassNotFoundException {
    // The length comes from jmlAktaNotaris before the list query runs. Each row holds idadm,
    // nomor, tgl as DD-MM-YYYY, akta and the petugas's profil.nama.
    String[][] rows = new String[jmlAktaNotaris(dbname,ido)][5];
    String[] row=null;
    int in=0;
    // The inner join skips deeds whose petugas has no profil row. Any entries of rows left unfilled
    // stay null.
    qry="SELECT idadm, nomor, to_char(tgl,'DD-MM-YYYY'), akta, profil.nama FROM admnotariil INNER JOIN profil ON admnotariil.petugas=profil.nik WHERE idorder = '"+sqlStr(ido)+"' ORDER BY tgl, nomor";
    ResultSet rset=koneksi.listData(dbname, qry);
    while(rset.next()){
    row=new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5)};rows[in]=row;
    in++;}return rows;
}
public int jmlAktaNotarisThnBlnOrderNO(String dbname,String th, String bl)throws SQLException, ClassNotFoundException{
    // th and the padded month are joined as year-MM and compared with to_char(tgl,'YYYY-MM'), so
    // bl "3" matches deeds dated in month 03 of that year. Only deeds with idorder IS NULL are
    // counted, which is the state hapus leaves a deed in.
    qry="SELECT COUNT(*) FROM admnotariil WHERE idorder IS NULL AND to_char(tgl, 'YYYY-MM') = '"+sqlStr(th)+"-"+sqlStr(angkaDua(bl))+"'";
    ResultSet rset=koneksi.listData(dbname, qry);
    rset.next();x=rset.getInt(1);
    return x;
}
public String[][] listAktaNotarisThnBlnOrderNO(String dbname,String th,String bl)throws SQLException, ClassNotFoundException {
    // Four columns and no profil join here, so every deed the count saw can be returned and no
    // slot is left null.
    String[][] rows = new String[jmlAktaNotarisThnBlnOrderNO(dbname,th,bl)][4];
    String[] row=null;
    int in=0;
    // Lists newest first. The filter must match jmlAktaNotarisThnBlnOrderNO, which sizes rows.
    qry="SELECT idadm, nomor, to_char(tgl,'DD-MM-YYYY'), akta FROM admnotariil WHERE idorder IS NULL AND to_char(tgl, 'YYYY-MM') = '"+sqlStr(th)+"-"+sqlStr(angkaDua(bl))+"' ORDER BY tgl DESC";
    ResultSet rset=koneksi.listData(dbname, qry);
    while(rset.next()){
    row=new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4)};rows[in]=row;
    in++;}return rows;
}
//end notaris

//ppat
public int jmlAktaPpat(String dbname,String ido)throws SQLException, ClassNotFoundException{
    qry="SELECT COUNT(*) FROM admppat WHERE idorder='"+sqlStr(ido)+"'";
    ResultSet rset=koneksi.listData(dbname, qry);
    rset.next();x=rset.getInt(1);
    return x;
}
public String[][] listAktaPpatOrder(String dbname,String ido)throws SQLException, ClassNotFoundException {
    // Mirrors listAktaNotarisOrder over admppat, keyed by idppat; jmlAktaPpat likewise counts
    // without the profil join.
    String[][] rows = new String[jmlAktaPpat(dbname,ido)][5];
    String[] row=null;
    int in=0;
    qry="SELECT idppat, nomor, to_char(tgl,'DD-MM-YYYY'), akta, profil.nama FROM admppat INNER JOIN profil ON admppat.petugas=profil.nik WHERE idorder = '"+sqlStr(ido)+"' ORDER BY tgl, nomor";
    ResultSet rset=koneksi.listData(dbname, qry);
    while(rset.next()){
    row=new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5)};rows[in]=row;
    in++;}return rows;
}
public int jmlAktaPpatThnBlnOrderNO(String dbname,String th, String bl)throws SQLException, ClassNotFoundException{
    qry="SELECT COUNT(*) FROM admppat WHERE idorder IS NULL AND to_char(tgl, 'YYYY-MM') = '"+sqlStr(th)+"-"+sqlStr(angkaDua(bl))+"'";
    ResultSet rset=koneksi.listData(dbname, qry);
    rset.next();x=rset.getInt(1);
    return x;
}
public String[][] listAktaPpatThnBlnOrderNO(String dbname,String th,String bl)throws SQLException, ClassNotFoundException {
    // Sized by jmlAktaPpatThnBlnOrderNO, whose filter is the same as this query's.
    String[][] rows = new String[jmlAktaPpatThnBlnOrderNO(dbname,th,bl)][4];
    String[] row=null;
    int in=0;
    qry="SELECT idppat, nomor, to_char(tgl,'DD-MM-YYYY'), akta FROM admppat WHERE idorder IS NULL AND to_char(tgl, 'YYYY-MM') = '"+sqlStr(th)+"-"+sqlStr(angkaDua(bl))+"' ORDER BY tgl DESC";
    ResultSet rset=koneksi.listData(dbname, qry);
    while(rset.next()){
    row=new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4)};rows[in]=row;
    in++;}return rows;
}
//end ppat

//detail notaris / ppat
public String[] detailAkta(String dbname,String ktgr,String ida)throws SQLException, ClassNotFoundException{
    // Any ktgr other than "notaris" is read from admppat. The id must match a row: when next()
    // returns false, the getString calls that follow make JDBC throw SQLException.
    String[] row=null;
    if(ktgr.equals("notaris")){
    // Seven values: nomor, tgl as DD-MM-YYYY, the weekday from EXTRACT(DOW) (0 for Sunday to 6 for
    // Saturday in PostgreSQL), jam, akta, tgl as MM/DD/YYYY, and the petugas's name.
    qry="SELECT nomor, to_char(tgl,'DD-MM-YYYY'), EXTRACT(DOW FROM tgl), jam, akta, to_char(tgl,'MM/DD/YYYY'), profil.nama FROM admnotariil INNER JOIN profil ON admnotariil.petugas=profil.nik WHERE idadm = '"+sqlStr(ida)+"'";
    ResultSet rset=koneksi.listData(dbname, qry);
    rset.next();
    row=new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5),rset.getString(6),rset.getString(7)};
    }else{
    // Twenty-two values in select order. COALESCE turns missing optional text columns into '-',
    // but the to_char dates stay null when ssptgl or ssbtgl is null. Indexes 19 to 21 repeat tgl,
    // ssptgl and ssbtgl as MM/DD/YYYY; their DD-MM-YYYY forms sit at 1, 12 and 14.
    qry="SELECT nomor, to_char(tgl,'DD-MM-YYYY'), akta, pihak1, pihak2, jno, letak, luast, COALESCE(luasb,'-'), COALESCE(harga,'-'), COALESCE(nop,'-'), COALESCE(njop,'-'), to_char(ssptgl,'DD-MM-YYYY'), COALESCE(ssprp,'-'), to_char(ssbtgl,'DD-MM-YYYY'), COALESCE(ssbrp,'-'), COALESCE(ket,'-'), profil.nama, waktu, to_char(tgl,'MM/DD/YYYY'), to_char(ssptgl,'MM/DD/YYYY'), to_char(ssbtgl,'MM/DD/YYYY') FROM admppat INNER JOIN profil ON admppat.petugas=profil.nik WHERE idppat = '"+sqlStr(ida)+"'";
    ResultSet rset=koneksi.listData(dbname, qry);
    rset.next();
    row=new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5),rset.getString(6),
        rset.getString(7),rset.getString(8),rset.getString(9),rset.getString(10),rset.getString(11),rset.getString(12),rset.getString(13),rset.getString(14),rset.getString(15),rset.getString(16),rset.getString(17),
        rset.getString(18),rset.getString(19),rset.getString(20),rset.getString(21),rset.getString(22)
    };
    }
    return row;
}
//notaris penghadap
public int AktaNotarisJumlahPenghadap(String dbname, String ida)throws SQLException, ClassNotFoundException {
    ResultSet rset=koneksi.listData(dbname, "SELECT COUNT(*) AS jml FROM admnotariilpenghadap WHERE idadm='"+sqlStr(ida)+"'");
        rset.next();
        x=rset.getInt(1);return x;
}
public String[][] AktaNotarisListPenghadap(String dbname,String ida)throws SQLException, ClassNotFoundException {
// One-column rows of penghadap names in peringkat order, sized by AktaNotarisJumlahPenghadap.
String[][] rows = new String[AktaNotarisJumlahPenghadap(dbname,ida)][1];
String[] row=null;
int in=0;
qry="SELECT nama FROM admnotariilpenghadap WHERE idadm='"+sqlStr(ida)+"' ORDER BY peringkat";
ResultSet rset=koneksi.listData(dbname, qry);
while(rset.next()){
row=new String[]{rset.getString(1)};rows[in]=row;
in++;}return rows;
}

//process
public String doPost(HttpServletRequest request, String namauser, String dbname) throws SQLException, ClassNotFoundException,ServletException{
// Returns the Lapor report for the action taken, or an empty string when tomb is missing or
// matches none of the four values.
String hsl="";
String tomb,ida,ido,hket;
String[] akta;
// Any exception from reading parameters, the updates or the history write is caught below, printed
// as a fixed message and reported as ilapor(0).
try {
tomb=request.getParameter("tomb");
ido=request.getParameter("ido");
ida=request.getParameter("ida");
akta=request.getParameterValues("akta");
if(tomb!=null){
    if(tomb.equals("tambah-akta-notaris")){
        // Each id in the akta array is linked to order ido in turn. x keeps only the result of the
        // last tambah call, and that value alone decides whether history is written and what
        // ilapor reports.
        for (int ia=0; ia<akta.length; ia++){
            x=tambah(dbname,"notaris",ido,akta[ia]);
        }
        if(x!=0){hket="<b>ORDER - AKTA - tambah : </b>"+new XSHelp().html(ido)+"/NOTARIS";his.tambah(dbname, hket,namauser);}
        hsl=lapor.ilapor(x);
    }else if(tomb.equals("tambah-akta-ppat")){
         for (int ia=0; ia<akta.length; ia++){
            x=tambah(dbname,"ppat",ido,akta[ia]);
        }
        if(x!=0){hket="<b>ORDER - AKTA - tambah : </b>"+new XSHelp().html(ido)+"/PPAT";his.tambah(dbname, hket,namauser);}
        hsl=lapor.ilapor(x);
    }else if(tomb.equals("hapus-akta-notaris")){
        // Unlinking uses ida, while the history text names ido, so the request must carry both.
        // History is written whatever hapus returns.
        x=hapus(dbname,"notaris",ida);
        hket="<b>ORDER - AKTA - hapus : </b>"+new XSHelp().html(ido)+"/NOTARIS";his.tambah(dbname, hket,namauser);
        hsl=lapor.ilapor(x);
    }else if(tomb.equals("hapus-akta-ppat")){
        x=hapus(dbname,"ppat",ida);
        hket="<b>ORDER - AKTA - hapus : </b>"+new XSHelp().html(ido)+"/PPAT";his.tambah(dbname, hket,namauser);
        hsl=lapor.ilapor(x);
    }
}
} catch (Exception e) {System.out.println("Cannot Execute Properly");hsl=lapor.ilapor(0);}
return hsl;
}
/**
 * The third argument is the order id and the fourth the deed id; doPost passes ido, then each akta
 * entry. Returns whatever koneksi.updateData returns, also kept in x.
 */
public int tambah(String dbname, String ktgr, String ido,String ida) throws SQLException, ClassNotFoundException {
    if(ktgr.equals("notaris")){
    qry="UPDATE admnotariil SET idorder = '"+sqlStr(ido)+"' WHERE idadm = '"+sqlStr(ida)+"'";
    }else{
    qry="UPDATE admppat SET idorder = '"+sqlStr(ido)+"' WHERE idppat = '"+sqlStr(ida)+"'";
    }
    x=koneksi.updateData(dbname, qry);
    return x;
}
public int hapus(String dbname, String ktgr, String ida) throws SQLException, ClassNotFoundException {
    if(ktgr.equals("notaris")){
    // Setting idorder back to NULL puts the deed back in the unlinked monthly lists read by the
    // ThnBlnOrderNO methods.
    qry="UPDATE admnotariil SET idorder = NULL WHERE idadm = '" + sqlStr(ida) + "'";
    }else{
    qry="UPDATE admppat SET idorder = NULL WHERE idppat = '" + sqlStr(ida) + "'";
    }
    x=koneksi.updateData(dbname, qry);
    return x;
}

}
