/*
 * Keeps the waarmerking register, its parties and the report text built from it. doPost reads the
 * request's "tomb" action and sends it to Surat for the record or to the party wrappers, which
 * delegate to admPenghadap with table name "waarmerking". It then writes a history line and turns
 * the row count in x into the reply through lapor.ilapor. The other methods build SQL text from
 * quote-doubled values and run it through connDb to number, check, list, show and purge records.
 * They also format registry numbers and the report footer. The fields x and qry are overwritten by
 * every call that sets them.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.connDb;
import obtatia.db.table.History;
import obtatia.design.material.Lapor;

public class admWaarmerking {
    
    connDb koneksi=new connDb();
    History his=new History();
    Lapor lapor=new Lapor();
    admPenghadap pihak=new admPenghadap();
    /**
     * Table key handed to admPenghadap on every party call and used as the last folder name in
     * dirFile.
     */
    String dbtable="waarmerking";
    /**
     * x holds the latest row count or query result and qry the latest SQL text; each method that
     * uses them overwrites them.
     */
    int x=0; String qry="";
    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, so O'Neil
     * becomes O''Neil; null is returned as null.
     */
    private static String escapeLiteral(String s){
        return s==null?null:s.replace("'","''");}
    public static void main(String[]args){
        System.out.println("ObtaTia");
    }
    
    /**
     * Expects tgl and tgls as MM/DD/YYYY text, the format listSurat returns in its seventh and
     * eighth columns.
     */
    public String doPost(HttpServletRequest request,String namauser, String dbname) throws SQLException,ClassNotFoundException, ServletException{
        String hsl="";
        try{
            String tomb=request.getParameter("tomb");
            String tgl=request.getParameter("tgl");
            String tgls=request.getParameter("tgls");
            String nmr=request.getParameter("nmr");
            String sifat=request.getParameter("sifat");
            String ptgs=request.getParameter("ptgs");
            String ids=request.getParameter("ids");
            String nmn=request.getParameter("nmn");String pose=request.getParameter("pose");
            if(nmn!=null && nmn.length()!=0){
            nmn=nmn.replace("'","").trim();}
            if(tomb!=null){
            if(tomb.equals("tambah")){
                // A record is only added when sifat is non-empty; a missing sifat throws and ends
                // in the catch below.
                if(sifat.length()!=0){
                sifat=sifat.replace("'","").trim();
                // The new id is the database clock written as a 12-digit YYMMDDHH24MISS string, so
                // it changes once per second.
                ids=idSurat(dbname);
                x=Surat(dbname, tomb, ids, nmr, tgl, tgls, sifat, ptgs);
                // jh gives how many party fields ph1..phN were sent, and each non-empty one is
                // stored with its index as position. For example, jh=3 with ph2 empty stores
                // parties at positions 1 and 3.
                if(x>0){String jh=request.getParameter("jh"); int jh1=Integer.parseInt(jh);
                    for(int jh2=1;jh2<=jh1;jh2++){
                        String jh3="ph"+Integer.toString(jh2);
                        jh3=request.getParameter(jh3);
                        if(jh3.length()!=0){
                            jh3=jh3.replace("'","");
                            Penghadap(dbname, tomb, ids, jh3, Integer.toString(jh2));
                        }
                    }
                }
                }}
            else if(tomb.equals("ganti")){
                if(sifat.length()!=0){sifat=sifat.replace("'","").trim();
                x=Surat(dbname, tomb, ids, nmr, tgl, tgls, sifat, ptgs);
                }}
            else if(tomb.equals("hapus")){x=Surat(dbname, tomb, ids, nmr, tgl, tgls, sifat, ptgs);}
            else if(tomb.equals("tambah pihak")){
                // The new party's position is one past the highest position, deleted parties included.
                int y=pihak.peringkatBaru(dbname,dbtable,ids);
                x=Penghadap(dbname, "tambah", ids, nmn, Integer.toString(y));}
            else if(tomb.equals("ganti pihak")){x=Penghadap(dbname, "ganti", ids, nmn, pose);}
            else if(tomb.equals("hapus pihak")){x=Penghadap(dbname, "hapus", ids, nmn, pose);}
        // The history line is written for every non-null action, whatever x came back as.
        String hket="<b>WAARMERK - "+tomb+" :</b> "+nmr+"/"+tgl+"/"+sifat;
        his.tambah(dbname, hket, namauser);
        // Any exception, including a missing jh or phN field or a non-numeric jh, is printed and
        // reported as a failure.
        hsl=lapor.ilapor(x);}}catch(Exception e){System.out.println("Cannot Execute Properly"); hsl=lapor.ilapor(0);}
        return hsl;}
    
    //terima data
    public String idSurat(String dbname)throws SQLException,ClassNotFoundException{String hsl="";
        // Reads the first row of a one-column timestamp query as the id text.
        ResultSet rset=koneksi.listData(dbname,"SELECT to_char(current_timestamp,'YYMMDDHH24MISS')"); rset.next();hsl=rset.getString(1);return hsl;}
    /**
     * Splits tgl on "/" as month/day/year. "thn" numbers per year, and any other category numbers
     * per month. The result is the highest live number plus one, so a maximum of 41 gives "42".
     * When no live row exists, MAX is null and "1" is returned.
     */
    public String NoSurat(String dbname, String ktgr, String tgl)throws SQLException,ClassNotFoundException{String hsl="";String[]dateParts=tgl.split("/"); String bl=escapeLiteral(dateParts[0]); String tg=dateParts[1]; String th=escapeLiteral(dateParts[2]);
        if(ktgr.equals("thn")){qry="SELECT MAX(nomor)+1  FROM admwaarmerking WHERE EXTRACT(YEAR FROM tgl)='"+th+"' AND xdeleted IS NULL";}
        else{qry="SELECT MAX(nomor)+1  FROM admwaarmerking WHERE EXTRACT(YEAR FROM tgl)='"+th+"' AND EXTRACT(MONTH FROM tgl)='"+bl+"' AND xdeleted IS NULL";}
        ResultSet rset=koneksi.listData(dbname, qry);rset.next();if(rset.getString(1)!=null){hsl=rset.getString(1);}else{hsl="1";}return hsl;}
    public int cekNo(String dbname, String ktgr, String tgl, String nmr)throws SQLException,ClassNotFoundException{
        nmr=escapeLiteral(nmr);
        // Takes the year from characters 6–10 and the month from 0–2, so tgl must be a zero-padded
        // MM/DD/YYYY string; a shorter one throws. Returns the count of live rows already using
        // nmr.
        if(ktgr.equals("thn")){qry="SELECT COUNT(*) FROM admwaarmerking WHERE extract(YEAR FROM tgl)='"+escapeLiteral(tgl.substring(6,10))+"' AND nomor='"+nmr+"' AND xdeleted IS NULL";}
        else{qry="SELECT COUNT(*) FROM admwaarmerking WHERE extract(YEAR FROM tgl)='"+escapeLiteral(tgl.substring(6,10))+"' AND extract(MONTH FROM tgl)='"+escapeLiteral(tgl.substring(0,2))+"' AND nomor='"+nmr+"' AND xdeleted IS NULL";}
        ResultSet rset=koneksi.listData(dbname, qry);rset.next();x= rset.getInt(1);return x;}
    /**
     * Only "tambah" inserts and "ganti" updates; any other category takes the soft-delete branch,
     * which only stamps xdeleted.
     */
    public int Surat(String dbname, String ktgr, String ids, String nmr, String tgl, String tgls, String sifat, String ptgs)throws SQLException,ClassNotFoundException{
        ids=escapeLiteral(ids); nmr=escapeLiteral(nmr); tgl=escapeLiteral(tgl); tgls=escapeLiteral(tgls); sifat=escapeLiteral(sifat); ptgs=escapeLiteral(ptgs);
        if(ktgr.equals("tambah")){qry="INSERT INTO admwaarmerking (idadm, nomor, tgl, tglsurat, sifat, petugas, xcreated) VALUES ('"+ids+"','"+nmr+"','"+tgl+"','"+tgls+"','"+sifat+"','"+ptgs+"', current_timestamp)";}
        else if(ktgr.equals("ganti")){qry="UPDATE admwaarmerking SET nomor='"+nmr+"', tgl='"+tgl+"', tglsurat='"+tgls+"', sifat='"+sifat+"', petugas='"+ptgs+"', xmodified=current_timestamp WHERE idadm = '"+ids+"'";}
        else{qry="UPDATE admwaarmerking SET xdeleted=current_timestamp WHERE idadm = '"+ids+"'";}
        // Each "hapus" also runs the purge below after the soft delete.
        x=koneksi.updateData(dbname, qry); if(ktgr.equals("hapus")){autoHapus(dbname);} return x;}
    public void autoHapus(String dbname) throws SQLException,ClassNotFoundException{
        // Permanently deletes rows whose xdeleted falls in the calendar year two before the
        // current one. In year Y it removes rows soft-deleted during Y-2.
        qry = "DELETE FROM admwaarmerking WHERE extract(YEAR FROM xdeleted::timestamp::date)=EXTRACT(YEAR FROM (CURRENT_DATE - interval '2 year')::date)";
        koneksi.updateData0(dbname, qry);}
    
    /**
     * With th or bl null, lists the current month. bl "0" lists the whole year th, and other
     * values list that month. The inner join to profil leaves out records whose petugas matches no
     * profil.nik.
     */
    public ResultSet listSurat(String dbname, String th, String bl)throws SQLException,ClassNotFoundException{String qry="";
        if(th!=null && bl!=null){
            th=escapeLiteral(th); bl=escapeLiteral(bl);
            if(bl.equals("0")){qry="SELECT idadm, nomor, to_char(tgl,'DD-MM-YYYY'), to_char(tglsurat,'DD-MM-YYYY'), sifat, profil.nama, to_char(tgl,'MM/DD/YYYY'), to_char(tglsurat,'MM/DD/YYYY'), idorder, xcreated, xmodified FROM admwaarmerking INNER JOIN profil ON admwaarmerking.petugas=profil.nik WHERE extract(YEAR FROM tgl)='"+th+"' ORDER BY nomor asc";}
            else{qry="SELECT idadm, nomor, to_char(tgl,'DD-MM-YYYY'), to_char(tglsurat,'DD-MM-YYYY'), sifat, profil.nama, to_char(tgl,'MM/DD/YYYY'), to_char(tglsurat,'MM/DD/YYYY'), idorder, xcreated, xmodified FROM admwaarmerking INNER JOIN profil ON admwaarmerking.petugas=profil.nik WHERE extract(YEAR FROM tgl)='"+th+"' AND extract(MONTH FROM tgl)='"+bl+"' ORDER BY nomor asc";}
        }else{qry="SELECT idadm, nomor, to_char(tgl,'DD-MM-YYYY'), to_char(tglsurat,'DD-MM-YYYY'), sifat, profil.nama, to_char(tgl,'MM/DD/YYYY'), to_char(tglsurat,'MM/DD/YYYY'), idorder, xcreated, xmodified FROM admwaarmerking INNER JOIN profil ON admwaarmerking.petugas=profil.nik WHERE extract(YEAR FROM tgl)=extract(YEAR FROM current_date) AND extract(MONTH FROM tgl)=extract(MONTH FROM current_date) ORDER BY nomor asc";}
        // The caller owns the returned ResultSet and reads it column by column in the order
        // selected above.
        ResultSet rset=koneksi.listData(dbname, qry); return rset;}
    public String[] detail(String dbname, String ids)throws SQLException,ClassNotFoundException{String[]row=null;
        // Reads the first matching row and returns nomor, long-form dates, form dates, sifat,
        // officer name and idorder in that order.
        ResultSet rset=koneksi.listData(dbname,"SELECT nomor, to_char(tgl,'DD Month YYYY'), to_char(tglsurat,'DD Month YYYY'), to_char(tgl,'MM/DD/YYYY'), to_char(tglsurat,'MM/DD/YYYY'), sifat, profil.nama, idorder FROM admwaarmerking INNER JOIN profil ON admwaarmerking.petugas=profil.nik WHERE idadm='"+escapeLiteral(ids)+"'"); rset.next();
        row=new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5),rset.getString(6),rset.getString(7),rset.getString(8)}; return row;}
    
    //penghadap
    public int Penghadap(String dbname, String ktgr, String ids, String nm, String pose)throws SQLException,ClassNotFoundException{x=pihak.Penghadap(dbname, dbtable, ktgr, ids, nm, pose); return x;}
    public int jumlahPenghadap(String dbname, String ids)throws SQLException,ClassNotFoundException{x=pihak.jumlahPenghadap(dbname, dbtable, ids); return x;}
    public ResultSet listPenghadap(String dbname, String ids)throws SQLException,ClassNotFoundException{
        ResultSet rset=pihak.listPenghadap(dbname, dbtable, ids); return rset;}
    
    //folder
    public String dirFile(String nameServer, String nmLink){
        String direktori;
        // Picks forward-slash separators for one fixed server name and backslashes for every other
        // name, with the same folder chain in both.
        if(nameServer.equals("appserver.example")){direktori="//"+nmLink+"//required//module//administration//"+dbtable+"//";}
        else{direktori="\\"+nmLink+"\\required\\module\\administration\\"+dbtable+"\\";} return direktori;}
    
    //daftar hasil laporan
    public String AngkaRomawi(String angka){String romawi;
        switch (angka) {
            case "1": case"01":
                romawi="I";break;
            case "2": case"02":
                romawi="II"; break;
            case "3": case"03":
                romawi="III"; break;
            case "4": case"04":
                romawi="IV"; break;
            case "5": case"05":
                romawi="V"; break;
            case "6": case"06":
                romawi="VI"; break;
            case "7": case"07":
                romawi="VII"; break;
            case "8": case"08":
                romawi="VIII"; break;
            case "9": case"09":
                romawi="IX"; break;
            case "10":
                romawi="X"; break;
            case "11":
                romawi="XI"; break;
            default: romawi="XII"; break;
        }return romawi;}
    /**
     * Format "1" gives nomor/th and "2" gives Reg.nomor/th. Format "3" gives
     * nomor/W/month-in-Roman/th, so nomor 7 with bl "03" yields 7/W/III/ followed by th. Other
     * formats return nomor alone.
     */
    public String DesainNomor(String fr, String th, String bl, String nomor){String hsl="";
        if(fr.equals("1")){hsl=nomor+"/"+th;}
        else if(fr.equals("2")){hsl="Reg."+nomor+"/"+th;}
        else if(fr.equals("3")){hsl=nomor+"/W/"+AngkaRomawi(bl)+"/"+th;}
        else{hsl=nomor;} return hsl;}
    /**
     * Left-pads with zeros to the width of the format: "01" turns 5 into "05", and "001" turns 7
     * into "007" and 45 into "045". Longer numbers and other formats stay unchanged.
     */
    public String FormatNomor(String fr, int angka){
        String hsl="";String sa=Integer.toString(angka);
        if(fr.equals("01")){if(sa.length()<2){hsl="0"+sa;}
            else{hsl=sa;}}
        else if(fr.equals("001")){if(sa.length()<2){hsl="00"+sa;}
            else if(sa.length()==2){hsl="0"+sa;}
            else{hsl=sa;}}
        else{hsl=sa;}
        return hsl;}
    public String[] footerLap(String dbname)throws SQLException,ClassNotFoundException{String[]row=null;
        // Uses the first active notaris row, returning name, city, day, month name, year and
        // weekday number. In PostgreSQL the weekday number runs from 0 for Sunday to 6.
        ResultSet rset=koneksi.listData(dbname,"SELECT nama, kota, to_char(current_date,'DD'), to_char(current_date,'Month'), to_char(current_date,'YYYY'), extract(DOW FROM CURRENT_DATE) FROM notaris WHERE status='aktif'");rset.next();
        row=new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5),rset.getString(6)};return row;}
}
