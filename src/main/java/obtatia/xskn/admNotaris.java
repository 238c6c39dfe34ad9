/*
 * Reads and writes rows of admnotariil and their named child rows in admnotariilpenghadap through
 * connDb, with dbname choosing the database on every call. doPost reads form parameters and picks
 * one action: add a row with its names, edit a row, add, rename or delete a name, or set, finish
 * or cancel a reminder. It then turns the int from the write into a report string with
 * Lapor.ilapor and logs a line through History. Helpers give the next or a free nomor per month,
 * pad numbers, and build reminder lists and notification script text. The fields x, qry and hsl
 * are shared by all methods and overwritten on each call.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.connDb;
import obtatia.db.table.History;
import obtatia.design.material.Lapor;

public class admNotaris {
    connDb koneksi=new connDb();
    History his=new History();
    Lapor lapor=new Lapor();
    /**
     * x, qry and hsl hold only the last call's result or SQL, because methods write these fields
     * rather than locals, so one instance used by overlapping calls mixes their values.
     */
    int x=0;
    String qry="",hsl="";

    public static void main(String[] args){
        System.out.println("ObtaTia");
    }


    /**
     * Returns one more than the highest nomor in tgl's year and month, as text; if the highest
     * that month is 7 the result is "8". MAX over no rows is NULL, so an empty month gives "1".
     */
    public String NoAkta(String dbname, String tgl)throws SQLException,ClassNotFoundException{
        String hsl="";
        // tgl is expected as MM/DD/YYYY
        String[] dateParts = tgl.split("/");
        String bl = dateParts[0];
        String tg = dateParts[1];
        String th = dateParts[2];
        // The year is passed before the month to match the order of the placeholders.
        ResultSet rset=koneksi.listData(dbname,"SELECT MAX(nomor)+1  FROM admnotariil WHERE EXTRACT(YEAR FROM tgl)=? AND EXTRACT(MONTH FROM tgl)=?",th,bl);
		// MAX always yields exactly one row, so the result of next() needs no check.
		rset.next();
        if(rset.getString(1)!=null){
            hsl=rset.getString(1);
        } else {
            hsl="1";
        }
        return hsl;
    }
    /**
     * Builds an id of twelve digits from the database clock, two each for year, month, day, hour,
     * minute and second, so two calls in the same second give the same id.
     */
    public String idAkta(String dbname)throws SQLException,ClassNotFoundException{
        String hsl="";
        ResultSet rset=koneksi.listData(dbname,"SELECT to_char(current_timestamp,'YYMMDDHH24MISS')");
		rset.next();
        hsl=rset.getString(1);
        return hsl;
    }


    /**
     * Counts rows that already use nomor nmr in tgl's year and month, and doPost inserts only when
     * this is 0. tgl is cut by position, so it must be MM/DD/YYYY with two-digit month and day:
     * characters 6 to 9 give the year and 0 to 1 the month.
     */
    public int cekNo(String dbname, String tgl, String nmr)throws SQLException,ClassNotFoundException{
        ResultSet rset=koneksi.listData(dbname,"SELECT COUNT(*) FROM admnotariil WHERE extract(YEAR FROM tgl)=? AND extract(MONTH FROM tgl)=? AND nomor=?",tgl.substring(6,10),tgl.substring(0,2),nmr);
		rset.next();
        x=rset.getInt(1);
        return x;
    }
    /**
     * A nonzero count means another row already has the same tgl and jam.
     */
    public int cekWaktu(String dbname, String tgl, String jam)throws SQLException,ClassNotFoundException{
        ResultSet rset=koneksi.listData(dbname,"SELECT COUNT(*) FROM admnotariil WHERE tgl=? AND jam=?",tgl,jam);
		rset.next();
        x=rset.getInt(1);
        return x;
    }


    /**
     * Values go in the table's column order, which differs from the parameter order: ida, nmr,
     * tgl, akta, ptgs, jam, then current_timestamp as the last column.
     */
    public int tambah(String dbname, String ida, String nmr, String tgl, String jam, String akta, String ptgs) throws SQLException,ClassNotFoundException{
        x=koneksi.updateData(dbname,"INSERT INTO admnotariil VALUES (?,?,?,?,?,?,current_timestamp)",ida,nmr,tgl,akta,ptgs,jam);
        return x;
    }
    /**
     * The row is found by idadm; the timestamp column set at insert is not touched.
     */
    public int ganti(String dbname, String ida, String nmr, String tgl, String jam, String akta, String ptgs) throws SQLException,ClassNotFoundException{
        x=koneksi.updateData(dbname,"UPDATE admnotariil SET tgl=?, nomor=?, akta=?, petugas=?, jam=? WHERE idadm=?",tgl,nmr,akta,ptgs,jam,ida);
        return x;
    }

    /**
     * The new name gets a peringkat one above the highest for this idadm, or 1 when there is none,
     * and ida is bound twice, once for the row and once for the subquery. With positions 1 and 3
     * left after 2 was deleted, the new name gets 4.
     */
    public int tambahPenghadap(String dbname, String ida, String nm) throws SQLException,ClassNotFoundException{
        x=koneksi.updateData(dbname,"INSERT INTO admnotariilpenghadap VALUES (?,(SELECT COALESCE(MAX(peringkat),0)+1 FROM admnotariilpenghadap WHERE idadm=?),?)",ida,ida,nm);
        return x;
    }
    public int gantiPenghadap(String dbname, String ida, String nm, String pose) throws SQLException,ClassNotFoundException{
        x=koneksi.updateData(dbname,"UPDATE admnotariilpenghadap SET nama=? WHERE idadm=? AND peringkat=?",nm,ida,pose);
        return x;
    }
    /**
     * Both name and position must match, so a name that no longer sits at pose deletes nothing,
     * and the gap left in peringkat is not renumbered.
     */
    public int hapusPenghadap(String dbname, String ida, String nm, String pose) throws SQLException,ClassNotFoundException{
        x=koneksi.updateData(dbname,"DELETE FROM admnotariilpenghadap WHERE idadm=? AND nama=? AND peringkat=?",ida,nm,pose);
        return x;
    }


    /**
     * Counts rows from the first of January of th up to the day before the first of month bl,
     * which is every earlier month of that year. bl 4 counts January to March, while bl 1 makes
     * the range end before it starts, giving 0.
     */
    public int NoUrut(String dbname, String th, String bl)throws SQLException,ClassNotFoundException{
        ResultSet rset=koneksi.listData(dbname,"SELECT COUNT(*) FROM admnotariil WHERE tgl BETWEEN '"+th+"-01-01' AND date('"+th+"-"+bl+"-01') - 1");
		rset.next();
        x=rset.getInt(1);
        return x;
    }
    /**
     * With th and bl both given, bl "0" selects all of year th and any other bl that month of th.
     * A null th or bl selects the current month by the database date. The inner join keeps only
     * rows whose petugas matches a profil.nik, and the caller reads the open ResultSet.
     */
    public ResultSet list(String dbname, String th, String bl)throws SQLException,ClassNotFoundException{
        if(th!=null && bl!=null){
            if(bl.equals("0")){
                qry="SELECT idadm, nomor, to_char(tgl,'DD-MM-YYYY'), to_char(tgl,'Day'), akta, jam, profil.nama, to_char(tgl,'MM/DD/YYYY'), idorder, to_char(tglreminder,'DD-MM-YYYY'), to_char(statusreminder,'DD-MM-YYYY') FROM admnotariil INNER JOIN profil ON admnotariil.petugas=profil.nik WHERE extract(YEAR FROM tgl)='"+th+"' ORDER BY nomor asc";
            } else {
                qry="SELECT idadm, nomor, to_char(tgl,'DD-MM-YYYY'), to_char(tgl,'Day'), akta, jam, profil.nama, to_char(tgl,'MM/DD/YYYY'), idorder, to_char(tglreminder,'DD-MM-YYYY'), to_char(statusreminder,'DD-MM-YYYY') FROM admnotariil INNER JOIN profil ON admnotariil.petugas=profil.nik WHERE extract(YEAR FROM tgl)='"+th+"' AND extract(MONTH FROM tgl)='"+bl+"' ORDER BY nomor asc";
            }
        } else {
            qry="SELECT idadm, nomor, to_char(tgl,'DD-MM-YYYY'), to_char(tgl,'Day'), akta, jam, profil.nama, to_char(tgl,'MM/DD/YYYY'), idorder, to_char(tglreminder,'DD-MM-YYYY'), to_char(statusreminder,'DD-MM-YYYY') FROM admnotariil INNER JOIN profil ON admnotariil.petugas=profil.nik WHERE extract(YEAR FROM tgl)=extract(YEAR FROM current_date) AND extract(MONTH FROM tgl)=extract(MONTH FROM current_date) ORDER BY nomor asc";
        }
        ResultSet rset=koneksi.listData(dbname,qry);
		return rset;
    }
    /**
     * Returns the last day number of month bl in year th, or of the current month when th is null,
     * by parsing the last two characters of the date text. This works when the text ends with the
     * day, as in YYYY-MM-DD, giving 30 for bl 4 and 29 for bl 2 in a leap year.
     */
    public int BlnTglAkhir(String dbname, String th, String bl)throws SQLException,ClassNotFoundException{
        String qry="";
        if(th!=null){
            // The literal is written month/01/year, the same month-first order as the MM/DD/YYYY
            // values used across this class.
            qry="SELECT (date_trunc('month', '"+bl+"/01/"+th+"'::date) + interval '1 month - 1 day')::date as end_of_month";
        } else {
            qry="SELECT (date_trunc('month', now()) + interval '1 month - 1 day')::date as end_of_month";
        }
        ResultSet rset=koneksi.listData(dbname,qry);
		rset.next();
        String tgl=rset.getString(1);
        tgl=tgl.substring(tgl.length()-2,tgl.length());
        x=Integer.parseInt(tgl);
        return x;
    }
    public int cekAktaPerTgl(String dbname, String th, String bl, String tg)throws SQLException,ClassNotFoundException{
        // The date is built month/day/year from bl, tg and th.
        ResultSet rset=koneksi.listData(dbname,"SELECT COUNT(*) FROM admnotariil WHERE tgl='"+bl+"/"+tg+"/"+th+"'::date");
		rset.next();
        x=rset.getInt(1);
        return x;
    }
    public ResultSet list1(String dbname, String th, String bl, String tg)throws SQLException,ClassNotFoundException{
        // Gives one day's rows with the first eight columns of list, ordered by nomor.
        ResultSet rset=koneksi.listData(dbname,"SELECT idadm, nomor, to_char(tgl,'DD-MM-YYYY'), to_char(tgl,'Day'), akta, jam, profil.nama, to_char(tgl,'MM/DD/YYYY') FROM admnotariil INNER JOIN profil ON admnotariil.petugas=profil.nik WHERE tgl='"+bl+"/"+tg+"/"+th+"'::date ORDER BY nomor asc");
		return rset;
    }


    public int jumlahPenghadap(String dbname, String ida)throws SQLException,ClassNotFoundException{
        ResultSet rset=koneksi.listData(dbname,"SELECT COUNT(*) AS jml FROM admnotariilpenghadap WHERE idadm=?",ida);
		rset.next();
        x=rset.getInt(1);
        return x;
    }
    public ResultSet listPenghadap(String dbname, String ida)throws SQLException,ClassNotFoundException{
        ResultSet rset=koneksi.listData(dbname,"SELECT nama, peringkat FROM admnotariilpenghadap WHERE idadm=? ORDER BY peringkat",ida);
		return rset;
    }



    /**
     * Left-pads a with zeros to the width of fr: "01" gives two digits, "001" three, and any other
     * fr no padding, and a wider number is never cut. With fr "001", 7 becomes "007", 42 becomes
     * "042" and 1234 stays "1234". The minus sign counts in the length, so -5 with "01" stays
     * "-5".
     */
    public String FormatNomor(String fr, int a){
        String hsl="";
        String sa=Integer.toString(a);
        if(fr.equals("01")){
            if(sa.length()<2){
                hsl="0"+sa;
            } else {
                hsl=sa;
            }
        } else if(fr.equals("001")){
            if(sa.length()<2){
                hsl="00"+sa;
            } else if(sa.length()==2){
                hsl="0"+sa;
            }else {
                hsl=sa;
            }
        } else {
            hsl=sa;
        }
        return hsl;
    }

    public String[] footerLap(String dbname)throws SQLException,ClassNotFoundException{
        String[] row=null;
        // Only the first notaris row with status 'aktif' is read. The remaining columns come from
        // the database clock: day, month name (blank-padded to nine characters by 'Month'), year,
        // and weekday number with 0 for Sunday.
        ResultSet rset=koneksi.listData(dbname,"SELECT nama, kota, to_char(current_date,'DD'), to_char(current_date,'Month'), to_char(current_date,'YYYY'), extract(DOW FROM CURRENT_DATE) FROM notaris WHERE status='aktif'");
		rset.next();
        row=new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5),rset.getString(6)};
        return row;
    }
    public String[] detail(String dbname, String ida)throws SQLException,ClassNotFoundException{
        String[] row=null;
        ResultSet rset=koneksi.listData(dbname,"SELECT nomor, to_char(tgl,'DD Month YYYY'), akta, jam, profil.nama FROM admnotariil INNER JOIN profil ON admnotariil.petugas=profil.nik WHERE idadm=?",ida);
		rset.next();
        row=new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5)};
        return row;
    }

    /**
     * Parameters are checked in this order: newnot with tgl adds a row, otherwise ida with tgl
     * edits it, otherwise ida with nmn changes a name, otherwise ida with tglr starts a reminder,
     * otherwise tomb finishes or cancels one. Any exception, such as a missing parameter or a
     * non-numeric jh, is caught and reported as lapor.ilapor(0). When no branch writes, hsl keeps
     * what the previous call on this instance left.
     */
    public String doPost(HttpServletRequest request, String namauser, String dbname)throws ServletException, SQLException,ClassNotFoundException {
        String nmn,hket,thc,blc,idh,pose,tgl1;
        try{
            String newnot     = request.getParameter("newnot");
            String idadm      = request.getParameter("ida");

            String idorder    = request.getParameter("idr");
            String tgladm    = request.getParameter("tgl");
            String aktaadm  = request.getParameter("akta");
            String nomoradm      = request.getParameter("nmr");
            String jam1   = request.getParameter("jam");
            String menit1  = request.getParameter("menit");
            // The time is stored as jam, a colon, then menit, so jam 09 and menit 30 give "09:30".
            String jam2     = jam1 + ":" + menit1;
            String ptgsadm    = request.getParameter("ptgs");

            nmn       = request.getParameter("nmn");
            tgl1       = request.getParameter("tgl1");
            String remldate = request.getParameter("tglr");
            String remldone = request.getParameter("tomb");
            if(newnot!=null && tgladm!=null){
                if(aktaadm.length()!=0){
                    // Single quotes are removed before the text is stored and written to the
                    // history line.
                    aktaadm = aktaadm.replace("'","");
                    if(cekNo(dbname,tgladm,nomoradm)==0){
                        // The id is taken from the database clock only after the nomor check
                        // passes.
                        idadm  = idAkta(dbname);
                        x   = tambah(dbname,idadm,nomoradm,tgladm,jam2,aktaadm,ptgsadm);
                        hsl = lapor.ilapor(x);
                        hket="<b>Akta Baru :</b> "+tgladm+" "+jam2+"/"+aktaadm+"/"+ptgsadm;
                        // The history line is written whatever x is, and before any names are
                        // added.
                        his.tambah(dbname,hket,namauser);
                        if(x > 0){
                            // appearers are posted as ph1..phN, N given by jh
                            String jh=request.getParameter("jh");
                            // jh gives how many fields ph1 to phN were sent. If jh is missing or
                            // not a number, the exception ends the loop after the row and history
                            // line are already written.
                            int jh1=Integer.parseInt(jh);
                            for(int jh2=1;jh2<=jh1;jh2++){
                                String jh3=("ph"+Integer.toString(jh2));
                                jh3=request.getParameter(jh3);
                                // Empty fields are skipped, so the names sent get consecutive
                                // positions from 1. A missing phN is null and throws, keeping the
                                // names added before it.
                                if(jh3.length()!=0){
                                    jh3 = jh3.replace("'","");
                                    tambahPenghadap(dbname,idadm,jh3);
                                }
                            }
                        }
                    }
                }
            } else if(idadm!=null){
                if(tgladm!=null){
                    // thc and blc are a year and month from the form, and the edit applies only if
                    // tgl is still in that month and year and akta is not empty.
                    thc  = request.getParameter("thc");
                    blc  = request.getParameter("blc");
                    if(blc!=null){
                        if(blc.length()<2){
                            // A one-digit month such as 3 becomes "03" to match the MM part of
                            // tgl.
                            blc  = "0"+blc;
                        }
                    }
                    // Characters 8 and 9 of tgl (the last two year digits) are compared with
                    // characters 2 and 3 of thc, so a tgl ending in 24 matches thc 2024. A null
                    // thc throws and ends in the catch.
                    if(tgladm.substring(8,10).equals(thc.substring(2,4)) && (tgladm.substring(0,2).equals(blc)) && aktaadm.length()!=0){
                        aktaadm = aktaadm.replace("'","");
                        x   = ganti(dbname,idadm,nomoradm,tgladm,jam2,aktaadm,ptgsadm);
                        hsl = lapor.ilapor(x);
                        hket="<b>Akta - Edit :</b> "+tgladm+" "+jam2+"/"+aktaadm+"/"+ptgsadm;
                        his.tambah(dbname,hket,namauser);
                    }
                } else if(nmn!=null && nmn.length()!=0){
                    nmn = nmn.replace("'","");
                    pose  = request.getParameter("pose");
                    if(pose!=null){
                        idh      = request.getParameter("idh");
                        if(idh!=null){
                            x   = hapusPenghadap(dbname,idadm,nmn,pose);
                            hsl = lapor.ilapor(x);
                            hket = "<b>Penghadap - Hapus :</b> : "+nmn;
                            his.tambah(dbname,hket,namauser);
                        } else {
                            x   = gantiPenghadap(dbname,idadm,nmn,pose);
                            hsl = lapor.ilapor(x);
                            hket = "<b>Penghadap - Ganti :</b> : "+nmn;
                            his.tambah(dbname,hket,namauser);
                        }
                    } else {
                        x   = tambahPenghadap(dbname,idadm,nmn);
                        hsl = lapor.ilapor(x);
                        hket = "<b>Penghadap - Baru :</b> : "+nmn;
                        his.tambah(dbname,hket,namauser);
                    }
                } else if(remldate!=null){
                    // tgl1 and nmr are used only in the history text; the write needs ida and a
                    // non-empty tglr.
                    if(remldate.length()!=0){
                        x   = reminder(dbname,"mulai",idadm,remldate);
                        hsl = lapor.ilapor(x);
                        hket = "<b>Akta - Reminder - Start :</b> "+tgl1+"/"+nomoradm+"/"+aktaadm+"/"+remldate;
                        his.tambah(dbname,hket,namauser);
                    }
                }
            } else if(remldone!=null){
                // For both finish and cancel, the idr parameter is passed to reminder as its ida
                // argument.
                if(remldone.equals("selesai")){
                    x   = reminder(dbname,remldone,idorder,null);
                    hsl = lapor.ilapor(x);
                    hket = "<b>Akta - Reminder - Finish :</b> "+tgladm+"/"+nomoradm+"/"+aktaadm+"/"+remldate;
                    his.tambah(dbname,hket,namauser);
                } else if(remldone.equals("batal")){
                    x   = reminder(dbname,remldone,idorder,null);
                    hsl = lapor.ilapor(x);
                    hket = "<b>Akta - Reminder - Cancel :</b> "+tgladm+"/"+nomoradm+"/"+aktaadm+"/"+remldate;
                    his.tambah(dbname,hket,namauser);
                }
            }
        } catch(Exception e){
            System.out.println("Cannot Execute Properly");
            hsl = lapor.ilapor(0);
        }
        return hsl;
    }

    /**
     * "aktif" selects reminders with a date and no status, by reminder date; any other ktgr
     * selects those with a status, by status date. The array length comes from SizeRow on the same
     * SQL, run before the rows are read. The seventh value, selisih, is the number of days from
     * today to the reminder, negative once it has passed.
     */
    public String[][] listReminder(String dbname, String ktgr)throws SQLException,ClassNotFoundException{
        if(ktgr.equals("aktif")){
            qry="SELECT idadm, nomor, to_char(tgl,'DD-MM-YYYY'), akta, idorder,  to_char(tglreminder,'DD-MM-YYYY'), (tglreminder-current_date) AS selisih, statusreminder  FROM admnotariil WHERE tglreminder IS NOT NULL AND statusreminder IS NULL ORDER BY tglreminder asc";
        } else {
            qry="SELECT idadm, nomor, to_char(tgl,'DD-MM-YYYY'), akta, idorder,  to_char(tglreminder,'DD-MM-YYYY'), (tglreminder-current_date) AS selisih, statusreminder  FROM admnotariil WHERE tglreminder IS NOT NULL AND statusreminder IS NOT NULL ORDER BY statusreminder asc";
        }
        String[][] rows = new String[koneksi.SizeRow(dbname,qry)][7];
        String[] row=null;
        int in=0;
        ResultSet rset=koneksi.listData(dbname,qry);
        while (rset.next()) {
            row=new String[]{rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4), rset.getString(5), rset.getString(6), rset.getString(7), rset.getString(8)};
            rows[in]=row;
            in++;
        }
        return rows;
    }
    /**
     * "mulai" sets tglreminder to tgl, "batal" clears both reminder columns, and any other ktgr,
     * such as "selesai", sets statusreminder to today. v starts with only ida, which fits the
     * single placeholder of the last two queries, and "mulai" replaces it to bind tgl first.
     */
    public int reminder(String dbname, String ktgr, String ida, String tgl)throws SQLException,ClassNotFoundException{
        Object[] v={ida};
        if(ktgr.equals("mulai")){
            qry="UPDATE admnotariil SET tglreminder=? WHERE idadm=?"; v=new Object[]{tgl,ida};
        } else if(ktgr.equals("batal")){
            qry="UPDATE admnotariil SET tglreminder = NULL, statusreminder = NULL WHERE idadm=?";
        } else {
            qry="UPDATE admnotariil SET statusreminder=CURRENT_DATE WHERE idadm=?";
        }
        x=koneksi.updateData(dbname,qry,v);
        return x;
    }
    /**
     * Joins one pnotifyakta(...) call per open reminder that is due in 30 days or fewer, including
     * overdue ones, nearest first. Each call gets nomor, date, akta and the class from warnaText,
     * and the result is an empty string when no reminder qualifies.
     */
    public String listReminder(String dbname)throws SQLException,ClassNotFoundException{
        String a="",b="";
        qry="SELECT * FROM (SELECT nomor, to_char(tgl,'DD-MM-YYYY'), akta, (tglreminder - CURRENT_DATE) AS sls FROM admnotariil WHERE tglreminder IS NOT NULL AND statusreminder IS NULL) a WHERE sls <=30 ORDER BY sls";
        ResultSet rset=koneksi.listData(dbname,qry);
        while (rset.next()) {
            String nom=rset.getString(1);
            String tgl=rset.getString(2);
            String akta=rset.getString(3);
            a="pnotifyakta('"+nom+"','"+tgl+"','"+akta+"','"+warnaText(rset.getInt(4))+"'); ";
            b+=a;
        }
        return b;
    }
    /**
     * Days left map to a class: below 0 gives default, 0 danger, 1 to 3 warning-400, 4 to 30
     * success, and above 30 default. So 2 gives warning-400 and 10 gives success.
     */
    public String warnaText(int s){
        String hsl="";
        if(s < 0){
            hsl = "default";
        } else if(s == 0){
            hsl = "danger";
        } else if(s <=3){
            hsl = "warning-400";
        } else if(s <=30){
            hsl = "success";
        } else {
            hsl = "default";
        }
        return hsl;
    }
    
}
