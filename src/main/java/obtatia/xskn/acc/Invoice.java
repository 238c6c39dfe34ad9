/*
 * Reads and writes kwitansi rows and their kwitansiisi item rows by building SQL strings, with
 * each value passed through sq, and running them through the inherited listData, updateData and
 * updateData0. The two request handlers, doPostInvIsi and doPostInv, read servlet parameters and
 * pick one action from which parameters are present. They call the matching data method, turn its
 * int into text through lapor.ilapor, and log a line through History. The item methods keep
 * kwitansi.jumlah in step by adding or subtracting in the same statement string, while
 * tambahIsiInvDraft recomputes it as a sum. The instance fields x and hsl hold the latest result
 * and are overwritten by each call, so one instance's calls share them.
 */
package obtatia.xskn.acc;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.connDb;
import obtatia.db.table.History;
import obtatia.design.material.Lapor;

/**
 * Inherits its database access from connDb; each method takes dbname and passes it on unchanged to
 * those calls.
 */
public class Invoice extends connDb{
    History his=new History();    
    Lapor lapor =new Lapor();
    /**
     * x and hsl are written by most methods and then returned, so they only keep the result of the
     * latest call. The field qry is used only by listInvDraft, because listReport declares its own
     * local qry.
     */
    int x=0;String qry="",hsl="";  
    
    /**
     * Prints a fixed string and touches no database.
     */
    public static void main(String[] args) {

        System.out.println("ObtaTia");
      
    }    
    
    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, for example
     * O'Neil becomes O''Neil. A null comes back as null, and string concatenation then writes it
     * as the text null.
     */
    private static String sq(String s){
        return s==null?null:s.replace("'","''");
    }
    
    /**
     * Returns how many kwitansi rows carry this id and also stores it in x. COUNT(*) always yields
     * exactly one row, so next() needs no check here.
     */
    public int cekInv(String dbname ,String idkw)throws SQLException,ClassNotFoundException{        
        ResultSet rset=listData(dbname,"SELECT COUNT(*) FROM kwitansi WHERE idkwitansi='"+sq(idkw)+"'");     
        rset.next();
         x=rset.getInt(1);
        return x;
    }   
    
    /**
     * Creates an invoice and returns its new id. The id is the current timestamp as
     * YYMMDDHH24MISSUS (to the microsecond). The number is the two year digits, a dash and this
     * year's row count plus one, padded to three digits, counted by the insert itself. For example,
     * 12 rows this year give 013, and 1000 is written without padding.
     */
    public String tambah(String dbname, String ido, String namauser)throws SQLException,ClassNotFoundException{        
        // id from the current timestamp; the number, YY-NNN counted within the current year, is taken in the insert
        ResultSet rset=listData(dbname,"SELECT to_char(current_timestamp,'YYMMDDHH24MISSUS')");
        // A SELECT with no FROM returns a single row, so the cursor must be moved onto it before
        // reading.
        rset.next();
        
        // The same timestamp string is reused as idkwitansi in the insert below, so the returned
        // id matches the stored row.
        hsl=rset.getString(1);    
        // The aggregate SELECT over this year's kwitansi rows yields one row even when none match,
        // so the first invoice of a year gets count 0 plus 1, written as YY-001. penerima comes
        // from the order's nama and petugas from the profil whose nama equals namauser, and either
        // is NULL when nothing matches. jumlah and diskon both start at 0.
        updateData0(dbname, "INSERT INTO kwitansi (idkwitansi, nokwitansi, tgl, kategori, penerima, petugas, jumlah, waktu, idorder, diskon) SELECT '"+rset.getString(1)+"', CONCAT(to_char(CURRENT_DATE,'YY'),'-',CASE WHEN COUNT(*)+1<10 THEN CONCAT('00',COUNT(*)+1) WHEN COUNT(*)+1<100 THEN CONCAT('0',COUNT(*)+1) ELSE CONCAT(COUNT(*)+1) END), "
                                +"CURRENT_DATE, 'produk_hukum', (SELECT nama FROM orderkerja WHERE idorder='"+sq(ido)+"'), (SELECT nik FROM profil WHERE nama='"+sq(namauser)+"'), '0',current_timestamp,'"+sq(ido)+"', '0' FROM kwitansi WHERE extract(YEAR FROM tgl)=extract(YEAR FROM CURRENT_DATE)");
        
        // The result of the insert is not read, so the id is returned whether or not a row was
        // written.
        return hsl;
    }    
    
    /**
     * Returns twelve strings in this order: nokwitansi, tgl as MM/DD/YYYY, penerima, the petugas
     * name, keterangan or empty, then jumlah, diskon and jumlah minus diskon as grouped numbers.
     * After those come status (defaulting to y), rekening (which may be null), notaris.invnoganti
     * (defaulting to n) and tgl as DD/MM/YYYY. The result of next() is not checked, so an id with
     * no row makes the getString calls throw SQLException.
     */
    public String[] InvDetail(String dbname, String idi)throws SQLException,ClassNotFoundException{ String [] row=null;        
        ResultSet rset=listData(dbname,"SELECT nokwitansi, to_char(tgl,'MM/DD/YYYY'), penerima, (SELECT nama FROM profil WHERE nik=petugas), COALESCE(keterangan,''), to_char(jumlah,'999,999,999,999,999')AS jml, to_char(diskon,'999,999,999,999,999'), to_char(jumlah-diskon,'999,999,999,999,999'), COALESCE(status,'y'), rekening, (SELECT COALESCE(invnoganti,'n') FROM notaris), to_char(tgl,'DD/MM/YYYY') FROM kwitansi WHERE idkwitansi='"+sq(idi)+"'");
        rset.next();
        row=new String[]{rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4), rset.getString(5), rset.getString(6), rset.getString(7), rset.getString(8), rset.getString(9), rset.getString(10), rset.getString(11), rset.getString(12)};
            
        return row;
    }
    
    /**
     * Returns the open ResultSet for the caller to read and close. Its columns are item, nilai as
     * a grouped number, peringkat and item2, in ascending peringkat order.
     */
    public ResultSet InvIsi(String dbname, String idi)throws SQLException,ClassNotFoundException{                
        ResultSet rset=listData(dbname,"SELECT item, to_char(nilai,'999,999,999,999,999')AS jml, peringkat, item2 FROM kwitansiisi WHERE kwitansi='"+sq(idi)+"' ORDER BY peringkat");
    
        return rset;
    } 
    
    // UBAH ===================================================================
    public int gantiInv( String dbname ,String idkw, String nokw, String nama, String ket, String rek, String tgl)throws SQLException,ClassNotFoundException{
        // nama, ket and tgl are always written, and rekening becomes SQL NULL when rek is null.
        // tgl is sent as quoted text, so the database must be able to read its format as a date.
        x= updateData(dbname,"UPDATE kwitansi SET penerima='"+sq(nama)+"', keterangan='"+sq(ket)+"', rekening="+(rek==null?"NULL":"'"+sq(rek)+"'")+", tgl='"+sq(tgl)+"' WHERE idkwitansi='"+sq(idkw)+"'");
        return x;
    }
    
    /**
     * Replaces only nokwitansi, with the text exactly as given. Nothing checks whether another row
     * already uses that number.
     */
    public int gantiNoInv(String dbname, String idkw,String nokw)throws SQLException,ClassNotFoundException{
        // UPDATE KWITANSI         
        x=updateData(dbname,"UPDATE kwitansi SET nokwitansi='"+sq(nokw)+"' WHERE idkwitansi='"+sq(idkw)+"'");
        return x;
    }
    
    /**
     * Stores status as given. Elsewhere a NULL status reads as y, and only y rows count toward the
     * listReport totals.
     */
    public int gantiStatusInv(String dbname ,String idkw, String status)throws SQLException,ClassNotFoundException{        
        // Update status
        x=updateData(dbname, "UPDATE kwitansi SET status='"+sq(status)+"' WHERE idkwitansi='"+sq(idkw)+"'");
        return x;
    }
    
    // HAPUS ==================================================================
    public int hapusInv( String dbname , String idkw)throws SQLException,ClassNotFoundException{
        // Counts the items first so that an invoice without items gets a single DELETE statement.
        ResultSet rset=listData(dbname,"SELECT COUNT(*) FROM kwitansiisi WHERE kwitansi='"+sq(idkw)+"'");
        rset.next();
        if (rset.getInt(1)==0){
            x=updateData(dbname,"DELETE FROM kwitansi WHERE idkwitansi='"+sq(idkw)+"'");
        }else{
            // Items are deleted before the kwitansi row in one statement string, so no kwitansiisi
            // row is left with a removed kwitansi id.
            x=updateData(dbname,"DELETE FROM kwitansiisi WHERE kwitansi='"+sq(idkw)+"'; DELETE FROM kwitansi WHERE idkwitansi='"+sq(idkw)+"'");
        }        
            return x;
    }
    
    // TAMBAH =================================================================
    public int tambahIsiInv(String dbname, String idkw, String item, String nil)throws SQLException,ClassNotFoundException{        
        // Dots are stripped from the value, so 1.500.000 becomes 1500000. The item gets peringkat
        // one above the highest the invoice has. The same value is added to jumlah, and the
        // last column stores the timestamp text that hapusIsiInv later matches as item2.
        x=updateData(dbname,"INSERT INTO kwitansiisi VALUES ('"+sq(idkw)+"','"+sq(item)+"',(SELECT COALESCE(MAX(peringkat),0)+1 FROM kwitansiisi WHERE kwitansi='"+sq(idkw)+"'),'"+sq(nil.replace(".",""))+"',current_timestamp, to_char(current_timestamp,'YYMMDDHH24MISS')); "
                                +"UPDATE kwitansi SET jumlah=jumlah+'"+sq(nil.replace(".",""))+"' WHERE idkwitansi='"+sq(idkw)+"'");
        // nil must not be null, because replace is called on it. doPostInvIsi checks this before
        // calling.
        return x;
    }   
    
    /**
     * Subtracts the caller-supplied old value nil0, updates the item at this peringkat, then adds
     * the new value. For example, jumlah 500000 with nil0 200000 and nil 300.000 becomes 500000 −
     * 200000 + 300000 = 600000. nil0 is used as given, so it must already be plain digits. If no
     * item matches peringkat, jumlah still changes by nil minus nil0.
     */
    public int gantiIsiInv(String dbname ,String idkw, String item, String nil, String peringkat, String nil0)throws SQLException,ClassNotFoundException{        
        x=updateData(dbname,"UPDATE kwitansi SET jumlah=jumlah-'"+sq(nil0)+"' WHERE idkwitansi='"+sq(idkw)+"';"
                                +"UPDATE kwitansiisi SET item = '"+sq(item)+"', nilai = '"+sq(nil.replace(".", ""))+"' WHERE kwitansi = '"+sq(idkw)+"' AND peringkat = '"+sq(peringkat)+"';"
                                +"UPDATE kwitansi SET jumlah=jumlah+'"+sq(nil.replace(".",""))+"' WHERE idkwitansi='"+sq(idkw)+"'");
        return x;
    }    
    
    public int hapusIsiInv( String dbname , String idkw, String prk, String idh)throws SQLException,ClassNotFoundException{
        // The subtraction runs before the DELETE because its subquery reads nilai from the row
        // about to be removed. When no row matches peringkat and item2, COALESCE gives 0, so
        // jumlah stays the same and nothing is deleted.
        x=updateData(dbname,"UPDATE kwitansi SET jumlah=jumlah-COALESCE((SELECT nilai FROM kwitansiisi WHERE kwitansi='"+sq(idkw)+"' AND peringkat='"+sq(prk)+"' AND item2='"+sq(idh)+"'),0) WHERE idkwitansi='"+sq(idkw)+"'; "
                                +"DELETE FROM kwitansiisi WHERE kwitansi='"+sq(idkw)+"' AND peringkat='"+sq(prk)+"' AND item2='"+sq(idh)+"'");
        return x;
    }
    
    // DISKON
    public int DiscInv(String dbname , String idkw, String nild)throws SQLException,ClassNotFoundException{        
        // Replaces diskon instead of adding to it. The detail, list and report queries subtract it
        // from jumlah.
        x=updateData(dbname,"UPDATE kwitansi SET diskon='"+sq(nild)+"' WHERE idkwitansi='"+sq(idkw)+"'");
        return x;
    }      
    
    // REPORT =================================================================
    public ResultSet list(String dbname,String ido)throws SQLException,ClassNotFoundException{         
        // Sorts by the digits left in nokwitansi, for example 24-013 becomes 24013, and then by
        // tgl. The stripped value is text, so the order is by character rather than by number.
        ResultSet rset=listData(dbname,"SELECT idkwitansi, nokwitansi, to_char(tgl,'DD Month YYYY'), penerima, (SELECT nama FROM profil WHERE nik=petugas), to_char(COALESCE(jumlah-diskon,'0'),'999,999,999,999,999'), idorder, COALESCE(status,'y') FROM kwitansi WHERE idorder='"+sq(ido)+"' ORDER BY REGEXP_REPLACE(nokwitansi,'[^0-9]+','', 'g'), tgl");    
        return rset;
    }
    
    /**
     * When ktgr is "jumlah", returns a single row with the sum of jumlah minus diskon over rows
     * whose status is y. Otherwise it returns invoice rows joined to orderkerja, whatever their
     * status. A bl of "0" means the whole year th, and a tg of "0" means the whole month. tg is
     * only looked at when bl is not "0".
     */
    public ResultSet listReport(String dbname, String ktgr, String th, String bl, String tg)throws SQLException,ClassNotFoundException{         
        String qry="", sbln="";
        int ibln=0, ithn=0;
        if (ktgr.equals("jumlah")){
            // th must parse as an int in the "jumlah" branch, otherwise parseInt throws
            // NumberFormatException and the method ends with it.
            ithn=Integer.parseInt(th);
            if (!bl.equals("0")){
                if (bl.equals("12")){
                    sbln="01";
                    ithn++;
                }else{
                    ibln=Integer.parseInt(bl)+1;
                    sbln=Integer.toString(ibln);
                }
            }else{
                ithn++;
            }
            if (!bl.equals("0")){
                if (tg.equals("0")){
                    // Month total; the COALESCE makes a NULL status count as y. With no matching
                    // rows, SUM is NULL and jd is NULL.
                    qry="SELECT to_char(SUM(jumlah-diskon),'999,999,999,999,999') AS jd FROM kwitansi WHERE extract(MONTH FROM tgl)='"+sq(bl)+"' AND extract(YEAR FROM tgl)='"+sq(th)+"' AND COALESCE(kwitansi.status,'y') = 'y'";
                }else{
                    qry="SELECT to_char(SUM(jumlah-diskon),'999,999,999,999,999') AS jd FROM kwitansi WHERE extract(MONTH FROM tgl)='"+sq(bl)+"' AND extract(YEAR FROM tgl)='"+sq(th)+"' AND extract(DAY FROM tgl)='"+sq(tg)+"' AND COALESCE(kwitansi.status,'y') = 'y'";
                }
            }else{
                // Year total for th across all months.
                qry="SELECT to_char(SUM(jumlah-diskon),'999,999,999,999,999') AS jd FROM kwitansi WHERE extract(YEAR FROM tgl)='"+sq(th)+"' AND COALESCE(kwitansi.status,'y') = 'y'";
            }
        }else{
            if (bl.equals("0")){
                // The twelve columns are idkwitansi, nokwitansi, the long date, penerima, petugas
                // nik, petugas name, net amount, waktu, idorder, customer category name, status,
                // and the order's petugas name. The INNER JOIN drops kwitansi rows whose idorder
                // has no orderkerja row.
                qry="SELECT idkwitansi, nokwitansi, to_char(kwitansi.tgl,'DD Month YYYY'), kwitansi.penerima, kwitansi.petugas, (SELECT nama FROM profil WHERE nik=kwitansi.petugas), to_char(jumlah-diskon,'999,999,999,999,999'), kwitansi.waktu, kwitansi.idorder, (SELECT nama FROM kategoricust WHERE idkategoricust = orderkerja.kategori), COALESCE(kwitansi.status,'y'), (SELECT nama FROM profil WHERE nik=orderkerja.petugas) FROM kwitansi INNER JOIN orderkerja ON kwitansi.idorder=orderkerja.idorder WHERE extract(YEAR FROM kwitansi.tgl)='"+sq(th)+"' ORDER BY kwitansi.tgl, idkwitansi";    
            }else{
                if (tg.equals("0")){
                    qry="SELECT idkwitansi, nokwitansi, to_char(kwitansi.tgl,'DD Month YYYY'), kwitansi.penerima, kwitansi.petugas, (SELECT nama FROM profil WHERE nik=kwitansi.petugas), to_char(jumlah-diskon,'999,999,999,999,999'), kwitansi.waktu, kwitansi.idorder, (SELECT nama FROM kategoricust WHERE idkategoricust = orderkerja.kategori), COALESCE(kwitansi.status,'y'), (SELECT nama FROM profil WHERE nik=orderkerja.petugas) FROM kwitansi INNER JOIN orderkerja ON kwitansi.idorder=orderkerja.idorder WHERE extract(YEAR FROM kwitansi.tgl)='"+sq(th)+"' AND extract(MONTH FROM kwitansi.tgl)='"+sq(bl)+"' ORDER BY kwitansi.tgl, idkwitansi";    
                }else{
                    qry="SELECT idkwitansi, nokwitansi, to_char(kwitansi.tgl,'DD Month YYYY'), kwitansi.penerima, kwitansi.petugas, (SELECT nama FROM profil WHERE nik=kwitansi.petugas), to_char(jumlah-diskon,'999,999,999,999,999'), kwitansi.waktu, kwitansi.idorder, (SELECT nama FROM kategoricust WHERE idkategoricust = orderkerja.kategori), COALESCE(kwitansi.status,'y'), (SELECT nama FROM profil WHERE nik=orderkerja.petugas) FROM kwitansi INNER JOIN orderkerja ON kwitansi.idorder=orderkerja.idorder WHERE extract(YEAR FROM kwitansi.tgl)='"+sq(th)+"' AND extract(MONTH FROM kwitansi.tgl)='"+sq(bl)+"' AND extract(DAY FROM kwitansi.tgl)='"+sq(tg)+"' ORDER BY kwitansi.tgl, idkwitansi";    
                }    
            }   
        }   
        ResultSet rset=listData(dbname,qry);
        return rset;
    }
    
    /**
     * Copies each kerja row of order ido into invoice idkw as an item worth 0, in kerja's
     * peringkat order. Nothing happens when the order has no kerja rows.
     */
    public void tambahIsiInv2(String dbname, String ido, String idkw)throws SQLException,ClassNotFoundException{        
        ResultSet cek=listData(dbname,"SELECT COUNT(*) FROM kerja WHERE idorder='"+sq(ido)+"'");
        cek.next(); if (cek.getInt(1)>0){
            ResultSet rset=listData(dbname,"SELECT kerja, jkerja FROM kerja WHERE idorder='"+sq(ido)+"' ORDER BY peringkat");
            while (rset.next()){       
            // Each insert computes MAX(peringkat)+1 again, so copied items are appended after any
            // items already on the invoice and numbered one after another.
            updateData0(dbname,"INSERT INTO kwitansiisi VALUES ('"+sq(idkw)+"','"+sq(rset.getString(1))+"',(SELECT COALESCE(MAX(peringkat),0)+1 FROM kwitansiisi WHERE kwitansi='"+sq(idkw)+"'),'0',current_timestamp, to_char(current_timestamp,'YYMMDDHH24MISS'))");            
            }    
            
            // Sets jumlah to 0 outright rather than adding to it, whatever items the invoice held
            // before.
            updateData0(dbname,"UPDATE kwitansi SET jumlah='0' WHERE idkwitansi='"+sq(idkw)+"'");
            rset.close();
        }     
    }
    
    /**
     * Creates the invoice and logs it to history. On any exception a message is printed and null
     * (no invoice) is returned.
     */
    public String InvAdd(String dbname, String ido, String namauser)throws SQLException, ClassNotFoundException{
        try{
            hsl=tambah(dbname, ido, namauser);
            
            // The history line records both the order id and the new invoice id.
            String hket="<b>ACCOUNTING :</b> INVOICE: Baru: "+ido+"/"+hsl;
            his.tambah(dbname, hket, namauser);
        } catch (Exception e){System.out.println("Cannot Execute Properly"); hsl=null;}
        return hsl;
    }
    
    public String doPostInvIsi(HttpServletRequest request, String namauser, String dbname)throws ServletException,SQLException,ClassNotFoundException{   
        // Nothing assigns hsl when no branch below runs, so the return value is whatever the field
        // last held.
        String idkw, idh, nild="", draft="", nil="", nil0="", nil1="", item, tomb, ndd, idd, prk, peringkat, hket;
        
        try{
            idkw=request.getParameter("idkw");     
            if (idkw!=null){
                idh=request.getParameter("idh");
                nild=request.getParameter("nild");
                tomb=request.getParameter("tomb");
                draft=request.getParameter("draft");
                
                // With tomb present, a non-empty item selects TAMBAH or GANTI, and otherwise a
                // non-empty nild sets the discount. Without tomb, draft takes priority over idh.
                // So a discount applies only when tomb is sent and item is empty.
                if (tomb!=null){      
                    item=request.getParameter("item");                
                    if (item!=null&&(item.length()!=0)&&(!item.equals(""))){
                        // Quotes are removed from item here, on top of the escaping in sq, so the
                        // stored item never contains a quote.
                        item=item.replace("'","");

                        if (tomb.equals("TAMBAH")){
                            nil=request.getParameter("nil");
                            // A missing or empty nil skips the insert and the log, leaving hsl
                            // unchanged.
                            if (nil!=null&&(nil.length()!=0)&&(!nil.equals(""))){
                                x=tambahIsiInv(dbname, idkw, item, nil);
                                hsl=lapor.ilapor(x);
            
                                hket="<b>INVOICE-Isi Baru :</b> : id_kwitansi("+idkw+")/"+item+"/"+nil;
                                his.tambah(dbname,hket,namauser);
                            }
                        } else if (tomb.equals("GANTI")){
                            nil1=request.getParameter("nil1");  
                            if (nil1!=null&&(nil1.length()!=0)&&(!nil1.equals("")))                        
                            {
                                // nil0 and peringkat are passed on without checks, so the old
                                // value must come from the form as plain digits.
                                nil0=request.getParameter("nil0");
                                peringkat=request.getParameter("peringkat");
                                x=gantiIsiInv(dbname ,idkw, item, nil1, peringkat, nil0);
                                hsl=lapor.ilapor(x);

                                hket="<b>INVOICE-Isi Ganti :</b> : id_kwitansi("+idkw+")/"+item+"/"+nil1;
                                his.tambah(dbname,hket,namauser);
                            }
                        }

                    } else if (nild!=null&&(nild.length()!=0)&&(!nild.equals(""))){ 
                        // Strips commas, dots and spaces, so "1,500.000" becomes 1500000 before it
                        // is stored as diskon.
                        nild=nild.replace(",","").replace(".","").replace(" ","");
                        x=DiscInv(dbname ,idkw,nild);
                        hsl=lapor.ilapor(x);

                        hket="<b>INVOICE-Diskon :</b> : id_kwitansi ("+idkw+")/"+nild;
                        his.tambah(dbname,hket,namauser);
                    }
                                    
                } else if (draft!=null){
                    // The draft parameter is only tested for presence. idd selects the
                    // draft_invoice_item rows, and ndd is used only in the log text.
                    idd=request.getParameter("idd");
                    ndd=request.getParameter("ndd");
                    
                    x=tambahIsiInvDraft(dbname, idkw, idd);
                    hsl=lapor.ilapor(x);

                    hket="<b>INVOICE-Item From Draft Invoice :</b> : id_kwitansi ("+idkw+")/"+ndd;
                    his.tambah(dbname,hket,namauser);
                    
                } else if (idh!=null){                              
                    // idh is matched against item2, the timestamp text stored when the item was
                    // added, together with peringkat prk.
                    prk=request.getParameter("prk");
                    
                    x=hapusIsiInv(dbname, idkw, prk, idh);
                    hsl=lapor.ilapor(x);

                    hket="<b>INVOICE-Isi Hapus :</b> : id_kwitansi ("+idkw+")";
                    his.tambah(dbname,hket,namauser);
                }
            }
        } catch (Exception e) {System.out.println("Cannot Execute Properly"); hsl=lapor.ilapor(0);}
        return hsl;
    }
    
    public String doPostInv(HttpServletRequest request, String namauser, String dbname)throws ServletException,SQLException,ClassNotFoundException{
        String idkw, tomb, nokw, status, tgl, nama, ket, rek, hket;
        
        try{
            idkw=request.getParameter("idkw");     
            tomb=request.getParameter("tomb");
            status=request.getParameter("status");
            nokw=request.getParameter("nokw");
            if (idkw!=null){
                // "ganti" needs a non-empty nama and a non-null ket. Otherwise hsl becomes
                // ilapor(0) and nothing is written.
                if (tomb!=null && tomb.equals("ganti")){
                    tgl=request.getParameter("tgl");     
                    nama=request.getParameter("nama");
                    ket=request.getParameter("ket");
                    rek=request.getParameter("rek");
                    
                    if (nama!=null&&ket!=null&&(nama.length()!=0)){
                        nama=nama.replace("'","");
                        ket=ket.replace("'","");
                        // An empty rek becomes null, so gantiInv writes SQL NULL for rekening.
                        if (rek.equals("")) {rek=null;}
                        
                        x=gantiInv (dbname, idkw, nokw, nama, ket, rek, tgl);
                        hsl=lapor.ilapor(x);
                        hket="<b>INVOICE-Ganti :</b> : "+nokw+"/"+tgl+"/"+nama+"/"+ket;
                        his.tambah(dbname,hket,namauser);
                        
                    } else {
                        hsl=lapor.ilapor(0);
                    }                    
                } 
                // This starts a separate if chain after the "ganti" check. Since tomb holds a
                // single value, at most one of the actions runs.
                if (tomb!=null && tomb.equals("ganti-nomor")){
                    if (nokw!=null&&(nokw.length()!=0)){
                        nokw=nokw.replace("'","");

                        x=gantiNoInv(dbname, idkw, nokw);
                        hsl=lapor.ilapor(x);
                        hket="<b>INVOICE-Ganti Nomor:</b> : "+nokw;
                        his.tambah(dbname,hket,namauser);
                    
                    } else {
                        hsl=lapor.ilapor(0);
                    }                    
                
                } else if (tomb!=null && tomb.equals("hapus")){
                    
                    x=hapusInv(dbname, idkw);
                    hsl=lapor.ilapor(x);
                    // nokw in the log comes from the request, not from the deleted row, so it may
                    // be null.
                    hket="<b>INVOICE-Hapus :</b> : "+nokw;
                    his.tambah(dbname,hket,namauser);
                    
                } else if (tomb!=null && tomb.equals("batal")){
                    // status is stored exactly as sent. Only the value y, or NULL, keeps the
                    // invoice in the listReport totals.
                    x=gantiStatusInv(dbname,idkw,status);
                    hsl=lapor.ilapor(x);
                    hket="<b>INVOICE-Status :</b> : "+nokw+"/"+status;
                    his.tambah(dbname,hket,namauser);
                }
            }
        } catch (Exception e) {System.out.println("Cannot Execute Properly"); hsl=lapor.ilapor(0);}
        return hsl;
    }
    
    // DRAFT
    public String[][] listInvDraft (String dbname)throws SQLException, ClassNotFoundException{	
        qry="SELECT iddraft, COALESCE(draft,'') FROM draft_invoice ORDER BY frek";
        // The array is sized by SizeRow run on the same query and then filled row by row in frek
        // order. Each entry holds iddraft and the draft text, empty when NULL.
        String[][] rows=new String[SizeRow(dbname,qry)][2]; String[] row=null; int in=0;
            
        ResultSet rset=listData(dbname,qry);
        while(rset.next()){
            row=new String[]{rset.getString(1), rset.getString(2)};
    	rows[in]=row; in++;            
	}        
	return rows;        
    }
    
    /**
     * Copies draft idd's items with their nilai into invoice idkw, in the draft's peringkat order,
     * and returns the result of the jumlah update.
     */
    public int tambahIsiInvDraft(String dbname, String idkw, String idd)throws SQLException,ClassNotFoundException{        
        ResultSet cek=listData(dbname,"SELECT COUNT(*) FROM draft_invoice_item WHERE invoice='"+sq(idd)+"'");
        cek.next(); if (cek.getInt(1)>0){
            ResultSet rset=listData(dbname,"SELECT item, nilai FROM draft_invoice_item WHERE invoice='"+sq(idd)+"' ORDER BY peringkat");
            while (rset.next()){       
                // As in tambahIsiInv2, each insert takes MAX(peringkat)+1, so the draft items
                // follow the existing ones.
                updateData0(dbname,"INSERT INTO kwitansiisi VALUES ('"+sq(idkw)+"','"+sq(rset.getString(1))+"',(SELECT COALESCE(MAX(peringkat),0)+1 FROM kwitansiisi WHERE kwitansi='"+sq(idkw)+"'), '"+sq(rset.getString(2))+"', current_timestamp, to_char(current_timestamp,'YYMMDDHH24MISS'))");
            }
            rset.close();
        }       
        
        // Recomputes jumlah as the sum of all items (0 when there are none) rather than adding to
        // it. This runs even when the draft had no items.
        x= updateData(dbname,"UPDATE kwitansi SET jumlah=COALESCE((SELECT SUM(nilai) FROM kwitansiisi WHERE kwitansi='"+sq(idkw)+"'),0) WHERE idkwitansi='"+sq(idkw)+"'");
        return x;
    }
}
