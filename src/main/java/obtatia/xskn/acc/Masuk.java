/*
 * Records incoming payment receipts (kwitansibayar) for an order and keeps the matching acc and
 * journal rows, plus titip rows when jenisp is "pajak", in step with them. doPost reads request
 * parameters and dispatches on "tomb" to tambah, ganti, hapus or batal. It turns the int returned
 * by updateData into a message through lapor.ilapor and logs an HTML history line through
 * his.tambah. The read methods detail, inv, list, listReport and IsiKwitansi return query results
 * for display. The instance fields x and hsl are shared by these methods and keep the last result
 * between calls on the same instance.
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

public class Masuk extends connDb
{
    /**
     * his receives one history line per action in doPost, built from the user name and an
     * HTML-escaped description.
     */
    History his=new History();
    Lapor lapor=new Lapor();
    /**
     * acc is called after each insert (transAcc) and after each delete or cancel (aksiJournal with
     * "hapus-id"), always with the receipt id.
     */
    Acc acc=new Acc();
    
    /**
     * Holds the last value returned by updateData. tambah, ganti, hapus, batal and doPost all
     * overwrite it, so it is only meaningful right after one of those calls.
     */
    int x=0;
    String qry="";
    String hsl="";
    
    public static void main(String args[])
    {
        System.out.println("ObtaTia");
    }
    
    /**
     * A null or empty date becomes the literal "today". PostgreSQL accepts this as a date input,
     * so the SQL below stores the current date.
     */
    public String cekTglSkrg(String tgl)
    {
        if(tgl == null || tgl.equals("")) tgl="today";
        return tgl;
    }
    
    /**
     * Maps "tunai" to "T" and any other non-null value to "R". The letter is written into the last
     * column of the acc row in tambah.
     */
    public String Jenis2(String jenis)
    {
        if(jenis != null)
        {
            if(jenis.equals("tunai")) hsl="T";
            else hsl="R";
        }
        return hsl;
    }
    
    /**
     * Doubles each single quote so the value stays inside a SQL string literal, for example O'Neil
     * becomes O''Neil. A null comes back as null, and Java concatenation then puts the text null
     * between the quotes.
     */
    private static String sqlStr(String s)
    {
        return s == null ? null : s.replace("'", "''");
    }
    
    /**
     * Creates one receipt. Two queries build the receipt number and the order description, then
     * one multi-statement update inserts the rows, and transAcc is called with the same id. The
     * timestamp from the first query serves as the id of every row written here, which ganti,
     * hapus and batal later rely on.
     */
    public int tambah(String dbname,String ido, String namauser, String jenis, String tgl, String angka, String ket, String jenisp, String nm, String kasbesarkecil) throws SQLException, ClassNotFoundException
    {
        tgl=cekTglSkrg(tgl);
        String jenis2=Jenis2(jenis);
        
        //nomor
        ResultSet rset=listData(dbname,"SELECT to_char(current_timestamp,'YYMMDDHH24MISS'), "
                                      + "(SELECT CONCAT(to_char(DATE('"+sqlStr(tgl)+"'),'YY'),'-',"
                                      + "CASE "
                                      + "WHEN n<10 THEN CONCAT('00',n) "
                                      + "WHEN n<100 THEN CONCAT('0',n) "
                                      + "ELSE CONCAT(n) END"
                                      + ") "
                                      + "FROM (SELECT COALESCE(MAX(CAST(SUBSTRING(nokwitansibayar FROM 4) AS int)),0)+1 AS n FROM kwitansibayar "
                                      + "WHERE extract(YEAR FROM tgl)=extract(YEAR FROM DATE('"+sqlStr(tgl)+"'))) AS nomor)");
        // Column 1 is the current timestamp as YYMMDDHH24MISS and becomes the id. Column 2 is the
        // receipt number: the two-digit year of tgl, a dash, then one more than the highest serial
        // in that year. The serial is read from the fourth character of nokwitansibayar onward and
        // padded to three digits. Example: if the highest number that year is YY-041, the result
        // is YY-042. With no receipt that year the result is YY-001, and 1000 is left unpadded.
        rset.next();
       
        //untuk masuk ke acc
        ResultSet myacck=listData(dbname,"SELECT nomor, to_char(tgl,'DD-MM-YYYY'), nama, "
                                       + "(SELECT nokwitansi FROM kwitansi WHERE idorder='"+sqlStr(ido)+"' AND COALESCE(status,'y')='y' LIMIT 1), "
                                       + "(SELECT nama FROM kategoricust WHERE idkategoricust=kategori) "
                                       + "FROM orderkerja WHERE idorder='"+sqlStr(ido)+"'");
        // Columns are the order nomor, its date as DD-MM-YYYY, the customer name, the first active
        // kwitansi number and the category name. If the order does not exist, next() returns false
        // and getString throws, which doPost catches.
        myacck.next();
        // HTML description stored in acc and passed to transAcc. The user-entered nm, jenisp and
        // ket go through XSHelp.html, while the order fields are inserted as read from the
        // database.
        String ktra="<b>KWITANSI MASUK:</b> #"+rset.getString(2)+
                    " #"+new XSHelp().html(nm)+
                    " #"+new XSHelp().html(jenisp)+
                    " #"+new XSHelp().html(ket)+"<br>"+
                   " <b>ORDER:</b> #"+myacck.getString(1)+
                    " #"+myacck.getString(2)+
                    " #"+myacck.getString(5)+
                    " #"+myacck.getString(3);
        
        
        // A null jenisp throws a NullPointerException here, before anything is written.
        if(jenisp.equals("pajak"))
        {
            // The three INSERTs go to updateData as one semicolon-separated string. The amount has
            // its dots removed, so "1.250.000" is stored as 1250000. The acc row is type 'D',
            // carries the nik whose profil name equals namauser, and repeats the id in its seventh
            // column.
            x=updateData(dbname,"INSERT INTO kwitansibayar (idkwitansibayar, idorder, jenis, tgl, nilai, waktu, keterangan, nama, jenisp, nokwitansibayar) "
                           + "VALUES ('"+sqlStr(rset.getString(1))+"','"+sqlStr(ido)+"','"+sqlStr(jenis)+"', '"+sqlStr(tgl)+"', '"+sqlStr(angka.replace(".",""))+"', current_timestamp, '"+sqlStr(ket)+"', '"+sqlStr(nm)+"', '"+sqlStr(jenisp)+"', '"+sqlStr(rset.getString(2))+"'); "
                           + "INSERT INTO titip VALUES ('"+sqlStr(rset.getString(1))+"','"+sqlStr(ido)+"','"+sqlStr(jenis)+"', '"+sqlStr(tgl)+"','"+sqlStr(angka.replace(".",""))+"',current_timestamp,'"+sqlStr(ket)+"','"+sqlStr(nm)+"','tin'); "
                           + "INSERT INTO acc VALUES ('"+sqlStr(rset.getString(1))+"', '"+sqlStr(tgl)+"', 'D','"+sqlStr(ktra)+"','"+sqlStr(angka.replace(".",""))+"',(SELECT nik FROM profil WHERE nama = '"+sqlStr(namauser)+"'),'"+sqlStr(rset.getString(1))+"',current_timestamp, '"+sqlStr(jenis2)+"')");
        }
        else
        {
            // Same as the pajak branch but without the titip row.
            x=updateData(dbname,"INSERT INTO kwitansibayar (idkwitansibayar, idorder, jenis, tgl, nilai, waktu, keterangan, nama, jenisp, nokwitansibayar) "
                           + "VALUES ('"+sqlStr(rset.getString(1))+"','"+sqlStr(ido)+"','"+sqlStr(jenis)+"', '"+sqlStr(tgl)+"', '"+sqlStr(angka.replace(".",""))+"', current_timestamp, '"+sqlStr(ket)+"', '"+sqlStr(nm)+"', '"+sqlStr(jenisp)+"', '"+sqlStr(rset.getString(2))+"'); "
                           + "INSERT INTO acc VALUES ('"+sqlStr(rset.getString(1))+"', '"+sqlStr(tgl)+"', 'D','"+sqlStr(ktra)+"','"+sqlStr(angka.replace(".",""))+"',(SELECT nik FROM profil WHERE nama = '"+sqlStr(namauser)+"'),'"+sqlStr(rset.getString(1))+"',current_timestamp, '"+sqlStr(jenis2)+"')");
        }
        // Runs whatever x was, so it also runs when the insert reports zero rows.
        acc.transAcc(dbname, "masuk", jenisp, kasbesarkecil, rset.getString(1), tgl, ktra, angka.replace(".",""),namauser);
        return x;
    }
    
    /**
     * Edits an existing receipt. jenisp is read from the stored row rather than from the request,
     * and it decides whether titip is updated too. acc and journal only get the new amount and
     * date, so the ktra text written by tambah keeps the old values.
     */
    public int ganti(String dbname,String ido, String idkw, String jenis, String tgl, String angka, String ket, String nm) throws SQLException, ClassNotFoundException
    {
        tgl=cekTglSkrg(tgl);
        ResultSet rset=listData(dbname,"SELECT jenisp FROM kwitansibayar WHERE idkwitansibayar='"+sqlStr(idkw)+"' AND idorder='"+sqlStr(ido)+"'");
        // No matching receipt makes next() return false, and getString then throws.
        rset.next();
        String jenisp=rset.getString(1);
        if(jenisp.equals("pajak")) 
        {
                 // titip, acc and journal are matched on idtitip, idacc and idtrans equal to idkw,
                 // because tambah gave every row the same id.
                 x=updateData(dbname,"UPDATE kwitansibayar SET jenis='"+sqlStr(jenis)+"', nilai='"+sqlStr(angka.replace(".",""))+"', waktu=current_timestamp, keterangan='"+sqlStr(ket)+"', nama='"+sqlStr(nm)+"', tgl='"+sqlStr(tgl)+"' WHERE idkwitansibayar='"+sqlStr(idkw)+"' AND idorder='"+sqlStr(ido)+"'; "
                 + "UPDATE titip SET jenis='"+sqlStr(jenis)+"', nilai='"+sqlStr(angka.replace(".",""))+"',waktu=current_timestamp , keterangan='"+sqlStr(ket)+"', nama='"+sqlStr(nm)+"', tgl='"+sqlStr(tgl)+"' WHERE idtitip='"+sqlStr(idkw)+"' AND idorder='"+sqlStr(ido)+"'; "
                 + "UPDATE acc SET nilai='"+sqlStr(angka.replace(".",""))+"', tgl='"+sqlStr(tgl)+"' WHERE idacc='"+sqlStr(idkw)+"'; "
                 + "UPDATE journal SET nilai='"+sqlStr(angka.replace(".",""))+"', tgl='"+sqlStr(tgl)+"' WHERE idtrans='"+sqlStr(idkw)+"'");
        }
        else
        {
            x=updateData(dbname,"UPDATE kwitansibayar SET jenis='"+sqlStr(jenis)+"', nilai='"+sqlStr(angka.replace(".",""))+"', waktu=current_timestamp, keterangan='"+sqlStr(ket)+"', nama='"+sqlStr(nm)+"', tgl='"+sqlStr(tgl)+"' WHERE idkwitansibayar='"+sqlStr(idkw)+"' AND idorder='"+sqlStr(ido)+"';"+
                                "UPDATE acc SET nilai='"+sqlStr(angka.replace(".",""))+"', tgl='"+sqlStr(tgl)+"' WHERE idacc='"+sqlStr(idkw)+"'; "
                                + "UPDATE journal SET nilai='"+sqlStr(angka.replace(".",""))+"', tgl='"+sqlStr(tgl)+"' WHERE idtrans='"+sqlStr(idkw)+"'");
        }
        return x;
    }
    
    /**
     * Returns nine strings in this order: number, date as MM/DD/YYYY, name, remark or empty,
     * amount, status (null read as 'y'), jenis, idorder and date as DD/MM/YYYY. The amount pattern
     * groups by thousands and pads with leading spaces.
     */
    public String[] detail(String dbname,String idi) throws SQLException, ClassNotFoundException
    {
        String[] row=null;
        ResultSet rset=listData(dbname,"SELECT nokwitansibayar, "
                                        + "to_char(tgl,'MM/DD/YYYY'), "
                                        + "nama, "
                                        + "COALESCE(keterangan,''), "
                                        + "to_char(nilai,'999,999,999,999,999')AS jml, "
                                        + "COALESCE(status,'y'), "
                                        + "jenis, "
                                        + "idorder, "
                                        + "to_char(tgl,'DD/MM/YYYY') "
                                        + "FROM kwitansibayar WHERE idkwitansibayar='"+sqlStr(idi)+"'");
        // If idi matches no row, getString throws instead of row staying null.
        rset.next();
            row=new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4), rset.getString(5), rset.getString(6),rset.getString(7),rset.getString(8),rset.getString(9)};
        return row;
    }
    
    /**
     * Active kwitansi numbers of the order, sorted on the number with every non-digit run removed,
     * so "KW-012/A" sorts as "012".
     */
    public ResultSet inv(String dbname,String ido) throws SQLException, ClassNotFoundException
    {
        ResultSet rset=listData(dbname,"SELECT nokwitansi FROM kwitansi WHERE "				+ "idorder='"+sqlStr(ido)+"' AND COALESCE(status,'y') = 'y' ORDER BY REGEXP_REPLACE(nokwitansi,'[^0-9]+','', 'g')");
        return rset;
    }
    
    /**
     * Deletes acc rows whose cek equals idkw, then the receipt, and the titip row for pajak.
     * jenisp comes from the request, not from the stored row.
     */
    public int hapus(String dbname,String ido, String idkw,String jenisp) throws SQLException, ClassNotFoundException
    {
        if(jenisp.equals("pajak"))
        {
        x=updateData(dbname,"DELETE FROM acc WHERE cek='"+sqlStr(idkw)+"'; DELETE FROM kwitansibayar WHERE idkwitansibayar='"+sqlStr(idkw)+"' AND idorder='"+sqlStr(ido)+"'; DELETE FROM titip WHERE idtitip='"+sqlStr(idkw)+"' AND idorder='"+sqlStr(ido)+"'"); 
        }
        else
        {
            x=updateData(dbname,"DELETE FROM acc WHERE cek='"+sqlStr(idkw)+"'; DELETE FROM kwitansibayar WHERE idkwitansibayar='"+sqlStr(idkw)+"' AND idorder='"+sqlStr(ido)+"'");
        }
        acc.aksiJournal(dbname,"hapus-id",null,null,idkw,null,null,null,null);
        return x;
    }
    
    /**
     * Unlike hapus, the receipt stays and only its status changes, while its acc rows are still
     * deleted. Reports read a null status as 'y', and the "jumlah" totals count only 'y'.
     */
    public int batal(String dbname,String ido, String idkw, String jenisp, String status)  throws SQLException, ClassNotFoundException
    {
        if(jenisp.equals("pajak"))
        {
            x=updateData(dbname,"DELETE FROM acc WHERE cek='"+sqlStr(idkw)+"'; UPDATE kwitansibayar SET status='"+sqlStr(status)+"' WHERE idkwitansibayar='"+sqlStr(idkw)+"' AND idorder='"+sqlStr(ido)+"'; UPDATE titip SET status='"+sqlStr(status)+"' WHERE idtitip='"+sqlStr(idkw)+"' AND idorder='"+sqlStr(ido)+"'"); 
        }
        else
        {
            x=updateData(dbname,"DELETE FROM acc WHERE cek='"+sqlStr(idkw)+"'; UPDATE kwitansibayar SET status='"+sqlStr(status)+"' WHERE idkwitansibayar='"+sqlStr(idkw)+"' AND idorder='"+sqlStr(ido)+"'");
        }
        acc.aksiJournal(dbname,"hapus-id",null,null,idkw,null,null,null,null);
        return x;
    }
    
    /**
     * One row per receipt of the order, ordered by id. Because the id is a timestamp string, this
     * is creation order. The rekening subqueries resolve jenis as an account id. The notaris
     * kwihapus flag, defaulting to 'n', is the same in every row.
     */
    public ResultSet list(String dbname,String ido) throws SQLException, ClassNotFoundException
    {
        ResultSet rset=listData(dbname,"SELECT idkwitansibayar,"
        + " to_char(tgl,'DD Month YYYY'), "
        + "to_char(nilai,'999,999,999,999,999')AS jml, "
        + "keterangan, "
        + "nama, "
        + "jenisp, "
        + "jenis, "
        + "(SELECT rekening FROM rekening WHERE idrekening=kwitansibayar.jenis), "
        + "(SELECT nama FROM rekening WHERE idrekening=kwitansibayar.jenis), "
        + "(SELECT norek FROM rekening WHERE idrekening=kwitansibayar.jenis), "
        + "COALESCE(status,'y'), "
        + "nokwitansibayar, "
        + "(SELECT COALESCE(kwihapus,'n') FROM notaris), "
        + "to_char(tgl,'MM/DD/YYYY') "
        + "FROM kwitansibayar WHERE idorder='"+sqlStr(ido)+"' ORDER BY idkwitansibayar, tgl");
        return rset;
    }
    
    /**
     * ktgr "jumlah" returns a single formatted total of active receipts, and any other value
     * returns detail rows joined to orderkerja, cancelled ones included. bl "0" selects the whole
     * year th, in which case tg is ignored. Otherwise tg "0" selects the whole month. Example: bl
     * "3" with tg "0" selects month 3 of th. A null ktgr, bl or tg throws.
     */
    public ResultSet listReport(String dbname,String ktgr,String th, String bl, String tg) throws SQLException, ClassNotFoundException
    {
        String qry="";
        if(ktgr.equals("jumlah"))
        {
            if(bl.equals("0"))
            {
                qry="SELECT to_char(SUM(nilai),'999,999,999,999,999') FROM kwitansibayar "
                            + "WHERE extract(YEAR FROM kwitansibayar.tgl)='"+sqlStr(th)+"' AND COALESCE(kwitansibayar.status,'y') = 'y'";
            }
            else
            {
                if(tg.equals("0"))
                {
                    qry="SELECT to_char(SUM(nilai),'999,999,999,999,999') FROM kwitansibayar "
                        +"WHERE extract(YEAR FROM kwitansibayar.tgl)='"+sqlStr(th)+"' AND extract(MONTH FROM kwitansibayar.tgl)='"+sqlStr(bl)+"' AND COALESCE(kwitansibayar.status,'y') = 'y'";
                }
                else
                {
                    qry="SELECT to_char(SUM(nilai),'999,999,999,999,999') FROM kwitansibayar "
                       +"WHERE extract(YEAR FROM kwitansibayar.tgl)='"+sqlStr(th)+"' AND extract(MONTH FROM kwitansibayar.tgl)='"+sqlStr(bl)+"' AND extract(DAY FROM kwitansibayar.tgl)='"+sqlStr(tg)+"' AND COALESCE(kwitansibayar.status,'y') = 'y'";
                }
            }
        }
        else
        {
            if(bl.equals("0"))
            {
                qry="SELECT kwitansibayar.idkwitansibayar, to_char(kwitansibayar.tgl,'DD Month YYYY'), kwitansibayar.jenis, "
                        + "to_char(kwitansibayar.nilai,'999,999,999,999,999'), "
                        + "orderkerja.nama, orderkerja.keterangan, "
                        + "(SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), "
                        + "kwitansibayar.nokwitansibayar, "
                        + "COALESCE(kwitansibayar.status,'y'), "
                        + "(SELECT rekening FROM rekening WHERE idrekening=jenis), "
                        + "kwitansibayar.idorder "
                        + "FROM kwitansibayar INNER JOIN orderkerja ON kwitansibayar.idorder=orderkerja.idorder WHERE extract(YEAR FROM kwitansibayar.tgl)='"+sqlStr(th)+"' ORDER BY kwitansibayar.tgl";
            }
            else
            {
                if(tg.equals("0"))
                {
                    qry="SELECT kwitansibayar.idkwitansibayar, to_char(kwitansibayar.tgl,'DD Month YYYY'), kwitansibayar.jenis, "
                        + "to_char(kwitansibayar.nilai,'999,999,999,999,999'), "
                        + "orderkerja.nama, orderkerja.keterangan, "
                        + "(SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), "
                        + "kwitansibayar.nokwitansibayar, "
                        + "COALESCE(kwitansibayar.status,'y'), "
                        + "(SELECT rekening FROM rekening WHERE idrekening=jenis), "
                        + "kwitansibayar.idorder "
                        + "FROM kwitansibayar INNER JOIN orderkerja ON kwitansibayar.idorder=orderkerja.idorder WHERE "
                        + "extract(YEAR FROM kwitansibayar.tgl)='"+sqlStr(th)+"' AND extract(MONTH FROM kwitansibayar.tgl)='"+sqlStr(bl)+"' ORDER BY kwitansibayar.tgl";
                }
                else
                {
                    qry="SELECT kwitansibayar.idkwitansibayar, to_char(kwitansibayar.tgl,'DD Month YYYY'), kwitansibayar.jenis, "
                                    + "to_char(kwitansibayar.nilai,'999,999,999,999,999'), "
                                    + "orderkerja.nama, orderkerja.keterangan, "
                                    + "(SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), "
                                    + "kwitansibayar.nokwitansibayar, "
                                    + "COALESCE(kwitansibayar.status,'y'), "
                                    + "(SELECT rekening FROM rekening WHERE idrekening=jenis), "
                                    + "kwitansibayar.idorder "
                                    + "FROM kwitansibayar INNER JOIN orderkerja ON kwitansibayar.idorder=orderkerja.idorder WHERE "
                                    + "extract(YEAR FROM kwitansibayar.tgl)='"+sqlStr(th)+"' AND extract(MONTH FROM kwitansibayar.tgl)='"+sqlStr(bl)+"' AND extract(DAY FROM kwitansibayar.tgl)='"+sqlStr(tg)+"' ORDER BY kwitansibayar.tgl";
                }
            }
        }
        // Only one of the six branches has set qry by this point.
        ResultSet rset=listData(dbname,qry);
        return rset;
    }
    
    /**
     * Joins the kerja values of the order in peringkat order, with ", " between items and ". "
     * after the last. Example: A, B, C gives "A, B, C. ". An order with no kerja rows gives "".
     */
    public String IsiKwitansi(String dbname,String ido) throws SQLException, ClassNotFoundException
    {
        String hsl0="";
        String hsl="";
        String tanda="";
        int in=0;
        ResultSet cek=listData(dbname,"SELECT COUNT(*) FROM kerja WHERE idorder='"+sqlStr(ido)+"'");
        cek.next();
        if(cek.getInt(1)>0)
        {
            ResultSet rset=listData(dbname,"SELECT kerja, jkerja FROM kerja WHERE idorder='"+sqlStr(ido)+"' ORDER BY peringkat");
            while(rset.next())
            {
                in++;
                // The count from the first query marks the last row, so the full stop goes after
                // it.
                if(in==cek.getInt(1)) tanda=". ";
                else tanda=", ";
                hsl0=rset.getString(1)+tanda;
                hsl=hsl+hsl0;
            }
            rset.close();
            return hsl;
        }
        else return hsl;
    }
    
    //Post
    public String doPost(HttpServletRequest request, String namauser,String dbname) throws SQLException, ClassNotFoundException, ServletException
    {
        // Acts only when ido is given, tabstatus is "bayar" and tomb is non-null. In every other
        // case nothing runs and the current hsl field is returned.
        try
            {
                String ido=request.getParameter("ido");
                String tomb=request.getParameter("tomb");
                String tabstatus=request.getParameter("tabstatus");
                String idkw=request.getParameter("idkw");
                String nokw=request.getParameter("nokw");
                if(ido != null && tabstatus != null && tabstatus.equals("bayar"))
                {
                    if(tomb != null)
                    {
                           // jenisp is read for every action, but only hapus, batal and tambah use
                           // it.
                           String jenisp=request.getParameter("jenisp");
                           if(tomb.equals("hapus"))
                           {
                                // The history line is written after the action whatever count it
                                // returned.
                                x=hapus(dbname,ido,idkw,jenisp);
                                hsl=lapor.ilapor(x);
                                String hket="<b>ACCOUNTING :</b> KWITANSI MASUK: hapus: "+new XSHelp().html(ido)+"/"+new XSHelp().html(nokw);
                                his.tambah(dbname,hket,namauser);
                           }
                           else if(tomb.equals("batal"))
                           {
                                String status=request.getParameter("status");
                                x=batal(dbname,ido,idkw,jenisp,status);
                                hsl=lapor.ilapor(x);
                                String hket="<b>ACCOUNTING :</b> KWITANSI MASUK: Batal: "+new XSHelp().html(ido)+"/"+new XSHelp().html(nokw);
                                his.tambah(dbname,hket,namauser);
                           }
                           else
                           {
                                // tambah and ganti require non-empty nm, ket and angka. If one is
                                // missing, nothing is written or logged.
                                String nm=request.getParameter("nm");
                                String ket=request.getParameter("ket");
                                String angka=request.getParameter("angka");
                                String jenis=request.getParameter("jenis");
                                String tgl=request.getParameter("tgl");
                                String kasbesarkecil=request.getParameter("kasbesarkecil");
                                if(nm != null && ket != null && angka != null && nm.length() != 0 && ket.length() != 0 && angka.length() != 0 && !nm.equals("") && !ket.equals("") && !angka.equals(""))
                                {
                                    // Apostrophes are removed from the name and remark here,
                                    // although sqlStr would also have doubled them.
                                    nm = nm.replace("'", "");
                                    ket = ket.replace("'", "");
                                    // Any tomb value other than hapus, batal, tambah or ganti does
                                    // nothing.
                                    if(tomb.equals("tambah"))
                                    {
                                        x=tambah(dbname,ido, namauser, jenis, tgl, angka, ket, jenisp, nm, kasbesarkecil);
                                        hsl=lapor.ilapor(x);
                                       String hket="<b>ACCOUNTING :</b> KWITANSI MASUK: Baru: "+new XSHelp().html(ido);
                                       his.tambah(dbname,hket,namauser);
                                    }
                                    else if(tomb.equals("ganti"))
                                    {
                                        x=ganti(dbname,ido, idkw, jenis, tgl, angka, ket, nm);
                                        hsl=lapor.ilapor(x);
                                        String hket="<b>ACCOUNTING :</b> KWITANSI MASUK: Ganti: "+new XSHelp().html(ido)+"/"+new XSHelp().html(nokw);
                                        his.tambah(dbname,hket,namauser);
                                    }
                                }
                           }
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception from the calls above, including a NullPointerException from a null
                // jenisp or a missing row, ends here. The result is then reported as ilapor(0).
                System.out.println("Cannot Execute Properly");
                hsl=lapor.ilapor(0);
            }
        return hsl;
    }
}
