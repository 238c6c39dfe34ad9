/*
 * Builds SQL text over the orderkerja table and its kwitansi, kwitansibayar, biaya and titip rows,
 * runs it through the inherited connDb listData or updateData, and returns a count, an update
 * result or a ResultSet for the caller to read by column position. Every caller value placed
 * inside a quoted literal passes through esc first. Money columns add up only rows whose status is
 * null or 'y', default to 0 where no rows exist, and come back as comma-grouped text from to_char.
 * The fields x and qry are overwritten by each call, and lunas writes its History entry after
 * running its update.
 */
package obtatia.xskn.acc;

import java.sql.ResultSet;
import java.sql.SQLException;

import obtatia.db.connDb;
import obtatia.db.table.History;

/**
 * Mengatur operasi transaksi Order Kerja
 */
public class Order extends connDb{
    /**
     * Used only by lunas to record each payment status change for the given user.
     */
    History his = new History();
    /**
     * Holds the int result of the most recent belumlunas or lunas call.
     */
    int x=0;
    /**
     * qry keeps the SQL text last built by listjumlah or list.
     */
    String qry="",hsl="";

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
        // Doubles every single quote so the value cannot end the surrounding '...' literal, e.g.
        // O'Neil becomes O''Neil; a null input is returned as null, which string concatenation
        // then writes as the word null.
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * Mengetahui jumlah order belum lunas
     * @param dbname
     * @return jumlah order belum lunas
     * @throws SQLException, ClassNotFoundException
     */
    public int belumlunas(String dbname) throws SQLException, ClassNotFoundException{
        // An order counts as unpaid when bayar is null or 'proses', the same rule that listjumlah
        // and list apply when kwi is set and orderktgr is null.
        ResultSet rset = super.listData(dbname, "SELECT COUNT(*) AS jml FROM orderkerja WHERE bayar is null OR bayar='proses'");
        // COUNT(*) always yields exactly one row, so the result of next() is not checked.
        rset.next();
        x=rset.getInt(1);
        return x;
    }

    /**
     * Mengubah status order lunas/belum
     * @param dbname
     * @param ido
     * @param lunas
     * @param namauser
     * @return hasil operasi update.
     * hasil operasi jika >=1 maka berhasil.
     * @throws SQLException, ClassNotFoundException
     */
    public int lunas(String dbname, String ido, String lunas, String namauser) throws SQLException, ClassNotFoundException{
        // Whatever bayar text the caller passes is stored as is; the result is updateData's return
        // value, which the javadoc treats as success when it is 1 or more.
        x = super.updateData(dbname, "UPDATE orderkerja SET bayar='"+esc(lunas)+"' WHERE idorder='"+esc(ido)+"'");
        // The log text uses the raw ido and lunas values, e.g. ido A1 and lunas 'lunas' give "...
        // Lunas :</b> : A1/lunas", and it is written whatever the update returned.
        String hket = "<b>ACCOUNTING - KWITANSI - Lunas :</b> : "+ido+"/"+lunas;
        his.tambah(dbname, hket, namauser);
        return x;
    }

    /**
     * Berisi detail order kerja
     * @param dbname
     * @param ido
     * @return
     * - idorder
     * - nomor
     * - tgl
     * - nama
     * - alamat
     * - keterangan
     * - petugas
     * - jumlah
     * - bayar
     * - kategori
     * @throws SQLException, ClassNotFoundException
     */
    public ResultSet detailOrder(String dbname, String ido) throws SQLException, ClassNotFoundException{
        // Returns 15 columns in this order: idorder, nomor, tgl, nama, alamat, keterangan, staff
        // name, invoiced, paid, bayar, invoiced minus paid, biaya, invoiced minus biaya, category
        // name and today's date as MM/DD/YYYY. Invoiced is the sum of jumlah-diskon from kwitansi.
        // For example, one kwitansi of 1000 with a diskon of 100 and payments of 400 give invoiced
        // 900, paid 400 and remainder 500.
        ResultSet rset = super.listData(dbname,
                "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, keterangan,"
                + " (SELECT nama FROM profil WHERE nik=petugas),"
                + " to_char(COALESCE((SELECT SUM(jumlah-diskon) FROM kwitansi WHERE idorder=orderkerja.idorder AND COALESCE(status,'y')='y'),'0'),'999,999,999,999,999'),"
                + " to_char(COALESCE((SELECT SUM(nilai) FROM kwitansibayar WHERE idorder=orderkerja.idorder AND COALESCE(status,'y')='y'),'0'),'999,999,999,999,999'), bayar,"
                + " to_char(COALESCE((SELECT SUM(jumlah-diskon) FROM kwitansi WHERE idorder=orderkerja.idorder AND COALESCE(status,'y')='y')-(SELECT COALESCE(SUM(nilai),'0') FROM kwitansibayar WHERE idorder=orderkerja.idorder AND COALESCE(status,'y')='y'),'0'),'999,999,999,999,999'),"
                + " to_char(COALESCE((SELECT SUM(nilai) FROM biaya WHERE idorder=orderkerja.idorder AND COALESCE(status,'y')='y'),'0'),'999,999,999,999,999'),"
                + " to_char(COALESCE((SELECT SUM(jumlah-diskon) FROM kwitansi WHERE idorder=orderkerja.idorder AND COALESCE(status,'y')='y')-(SELECT COALESCE(SUM(nilai),'0') FROM biaya WHERE idorder=orderkerja.idorder AND COALESCE(status,'y')='y'),'0'),'999,999,999,999,999'),"
                + " (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori),"
                + " to_char(CURRENT_DATE,'MM/DD/YYYY')"
                + " FROM orderkerja WHERE idorder='"+esc(ido)+"'");
        return rset;
    }

    /**
     * Berisi pekerjaan pada order kerja
     * @param dbname
     * @param ido
     * @return
     * - idkerja
     * - kerja
     * - kategori
     * @throws SQLException, ClassNotFoundException
     */
    public ResultSet kerjaOrder(String dbname, String ido) throws SQLException, ClassNotFoundException{
        // Work items come back in peringkat order.
        ResultSet rset = super.listData(dbname,
                "SELECT idkerja, kerja, kategori FROM kerja WHERE idorder='"+esc(ido)+"' ORDER BY peringkat");
        return rset;
    }

    /**
     * Mengatur List orderan kerja dengan fitur cari, berdasarkan kategori, tanggal atau pencapaian waktu tertentu
     * @param dbname
     * @param cari
     * @param kwi
     * @param ktc
     * @param th
     * @param bl
     * @param orderktgr
     * null : berdasar pada belum lunas
     * selesai : berdasarkan tanggal selesai
     * mulaiproses : berdasarkan tanggal order dan belum selesai
     * mulaiselesai : berdasarkan tanggal order dan telah selesai
     * lainnya : berdasarkan tanggal order
     * @return jumlah nilai order<br>
     * - nilaitotal<br>
     * - bayar<br>
     * - biaya<br>
     * - titip
     * @throws SQLException, ClassNotFoundException
     */
    public ResultSet listjumlah(String dbname, String cari, String kwi, String ktc, String th, String bl, String orderktgr) throws SQLException, ClassNotFoundException{
        // In listjumlah, wh becomes a subquery that selects idorder values, and the same text is
        // reused inside every total below. wk adds a category filter only when ktc is set and is
        // not "all".
        String wh="", wk="";
        if(ktc!=null){
            if(!ktc.equals("all")){
                wk = "AND orderkerja.kategori='"+esc(ktc)+"' ";
            }else{
                wk = "";
            }
        }
        if(cari!=null){
            // Uppercasing cari and comparing it with UPPER(column) inside %...% makes this a
            // case-insensitive substring match on nomor, nama, category name or keterangan; this
            // branch takes priority over kwi and ignores wk and the date arguments.
            cari=cari.toUpperCase();
            wh = "SELECT idorder FROM orderkerja "
                + "WHERE UPPER(orderkerja.nomor) LIKE '%"+esc(cari)+"%' OR "
                + "UPPER(orderkerja.nama) LIKE '%"+esc(cari)+"%' OR "
                + "orderkerja.kategori IN (SELECT idkategoricust FROM kategoricust WHERE UPPER(nama) LIKE '%"+esc(cari)+"%') OR "
                + "UPPER(orderkerja.keterangan) LIKE '%"+esc(cari)+"%' ";
        }else if(kwi!=null){
            // orderktgr chooses the period filter; if it is null, the unpaid rule at the end of
            // this branch applies instead.
            if(orderktgr!=null){
                if(orderktgr.equals("selesai")){
                    // bl "0" means the whole year th; any other value also restricts the month. In
                    // this branch th and bl must be non-null, because bl.equals throws a
                    // NullPointerException on null.
                    if(bl.equals("0")){
                        wh = "SELECT idorder FROM orderkerja "
                                + "WHERE extract(YEAR FROM tglselesai)='"+esc(th)+"' "+wk;
                    }else{
                        wh = "SELECT idorder FROM orderkerja "
                                + "WHERE extract(YEAR FROM tglselesai)='"+esc(th)+"' AND "
                                + "extract(MONTH FROM tglselesai)='"+esc(bl)+"' "+wk;
                    }
                }else if(orderktgr.equals("mulaiproses")){
                    // mulaiproses selects orders placed in the period that have neither tglselesai
                    // nor status set.
                    if(bl.equals("0")){
                        wh = "SELECT idorder FROM orderkerja "
                                + "WHERE extract(YEAR FROM tgl)='"+esc(th)+"' AND tglselesai IS NULL AND status IS NULL "+wk;
                    }else{
                        wh = "SELECT idorder FROM orderkerja "
                                + "WHERE extract(YEAR FROM tgl)='"+esc(th)+"' AND extract(MONTH FROM tgl)='"+esc(bl)+"' AND tglselesai IS NULL AND status IS NULL "+wk;
                    }
                }else if(orderktgr.equals("mulaiselesai")){
                    // mulaiselesai selects orders placed in the period that already have a
                    // tglselesai.
                    if(bl.equals("0")){
                        wh = "SELECT idorder FROM orderkerja "
                                + "WHERE extract(YEAR FROM tgl)='"+esc(th)+"' AND tglselesai IS NOT NULL "+wk;
                    }else{
                        wh = "SELECT idorder FROM orderkerja "
                                + "WHERE extract(YEAR FROM tgl)='"+esc(th)+"' AND extract(MONTH FROM tgl)='"+esc(bl)+"' AND tglselesai IS NOT NULL "+wk;
                    }
                }else{
                    // Any other orderktgr value filters on the order date tgl alone.
                    if(bl.equals("0")){
                        wh = "SELECT idorder FROM orderkerja "
                                + "WHERE extract(YEAR FROM tgl)='"+esc(th)+"' "+wk;
                    }else{
                        wh = "SELECT idorder FROM orderkerja "
                                + "WHERE extract(YEAR FROM tgl)='"+esc(th)+"' AND extract(MONTH FROM tgl)='"+esc(bl)+"' "+wk;
                    }
                }
            }else{
                // The unpaid filter ignores th, bl and ktc.
                wh = "SELECT idorder FROM orderkerja WHERE bayar is null OR bayar='proses' ";
            }
        }

        // Produces one row of four text columns: invoiced, paid, biaya and the titip balance. The
        // titip balance is the sum of tin minus the sum of tout, e.g. 500 in and 200 out give 300.
        // The tin sum has no COALESCE, so when there are no tin rows the balance is null.
        qry = "SELECT to_char(COALESCE((SELECT SUM(jumlah-diskon) FROM kwitansi WHERE idorder IN ("+wh+") AND COALESCE(kwitansi.status,'y') = 'y'),'0'),'999,999,999,999,999'), "
                + "to_char(COALESCE((SELECT SUM(nilai) FROM kwitansibayar WHERE idorder IN ("+wh+") AND COALESCE(kwitansibayar.status,'y') = 'y'),'0'),'999,999,999,999,999'), "
                + "to_char(COALESCE((SELECT SUM(nilai) FROM biaya WHERE idorder IN ("+wh+") AND COALESCE(biaya.status,'y') = 'y'),'0'),'999,999,999,999,999'), "
                + "to_char(((SELECT SUM(nilai) FROM titip WHERE idorder IN ("+wh+") AND kategori='tin' AND COALESCE(titip.status,'y') = 'y')-"
                + "(SELECT COALESCE(SUM(nilai),'0') FROM titip WHERE idorder IN ("+wh+") AND kategori='tout' AND COALESCE(titip.status,'y') = 'y')),'999,999,999,999,999')";
        
        ResultSet rset = super.listData(dbname, qry);
        return rset;
    }

    /**
     * Mengatur List orderan kerja dengan fitur cari, berdasarkan kategori, tanggal atau pencapaian waktu tertentu
     * @param dbname
     * @param cari
     * @param kwi
     * @param ktc
     * @param th
     * @param bl
     * @param orderktgr
     * null : berdasar pada belum lunas
     * selesai : berdasarkan tanggal selesai
     * mulaiproses : berdasarkan tanggal order dan belum selesai
     * mulaiselesai : berdasarkan tanggal order dan telah selesai
     * lainnya : berdasarkan tanggal order
     * @return 
     * - idorder <br>
     * - nomor <br>
     * - tgl <br>
     * - orderkerja.nama <br>
     * - (current_date-tgl) AS selisih <br>
     * - (SELECT nama FROM profil WHERE nik=petugas) <br>
     * - ditagihkan <br>
     * - sudahbayar <br>
     * - bayar <br>
     * - biaya <br>
     * - (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori) <br>
     * - nilaititip <br>
     * - orderkerja.keterangan <br>
     * - orderkerja.tglselesai
     * @throws SQLException, ClassNotFoundException
     */
    public ResultSet list(String dbname, String cari, String kwi, String ktc, String th, String bl, String orderktgr) throws SQLException, ClassNotFoundException{
        // list uses the same branch rules as listjumlah, but here wh is a bare WHERE condition on
        // orderkerja rather than an idorder subquery.
        String wh="", ob="", wk="";
        if(ktc!=null){
            if(!ktc.equals("all")){
                wk = "AND orderkerja.kategori='"+esc(ktc)+"' ";
            }else{
                wk = "";
            }
        }
        if(cari!=null){
            cari=cari.toUpperCase();
            // The four OR terms are left without parentheses, and no wk is appended in this
            // branch.
            wh = "UPPER(orderkerja.nomor) LIKE '%"+esc(cari)+"%' OR "
                + "UPPER(orderkerja.nama) LIKE '%"+esc(cari)+"%' OR "
                + "orderkerja.kategori IN (SELECT idkategoricust FROM kategoricust WHERE UPPER(nama) LIKE '%"+esc(cari)+"%') OR "
                + "UPPER(orderkerja.keterangan) LIKE '%"+esc(cari)+"%' ";
        }else if(kwi!=null){
            if(orderktgr!=null){
                if(orderktgr.equals("selesai")){
                    if(bl.equals("0")){
                        wh = "extract(YEAR FROM tglselesai)='"+esc(th)+"' "+wk;
                    }else{
                        wh = "extract(YEAR FROM tglselesai)='"+esc(th)+"' AND "
                                + "extract(MONTH FROM tglselesai)='"+esc(bl)+"' "+wk;
                    }
                }else if(orderktgr.equals("mulaiproses")){
                    if(bl.equals("0")){
                        wh = "extract(YEAR FROM tgl)='"+esc(th)+"' AND tglselesai IS NULL AND status IS NULL "+wk;
                    }else{
                        wh = "extract(YEAR FROM tgl)='"+esc(th)+"' AND extract(MONTH FROM tgl)='"+esc(bl)+"' AND tglselesai IS NULL AND status IS NULL "+wk;
                    }
                }else if(orderktgr.equals("mulaiselesai")){
                    if(bl.equals("0")){
                        wh = "extract(YEAR FROM tgl)='"+esc(th)+"' AND tglselesai IS NOT NULL "+wk;
                    }else{
                        wh = "extract(YEAR FROM tgl)='"+esc(th)+"' AND extract(MONTH FROM tgl)='"+esc(bl)+"' AND tglselesai IS NOT NULL "+wk;
                    }
                }else{
                    if(bl.equals("0")){
                        wh = "extract(YEAR FROM tgl)='"+esc(th)+"' "+wk;
                    }else{
                        wh = "extract(YEAR FROM tgl)='"+esc(th)+"' AND extract(MONTH FROM tgl)='"+esc(bl)+"' "+wk;
                    }
                }
                
            }else{
                // Same unpaid rule as belumlunas, with no period or category filter.
                wh = "bayar is null OR bayar='proses' ";   
            }
        }
        // The selesai view is sorted by completion date and every other view by order date, both
        // newest first; ties are then broken by category and customer name.
        if(orderktgr!=null && orderktgr.equals("selesai")){
            ob = "tglselesai DESC ";
        }else{
            ob = "tgl DESC ";
        }
        
        // Each row carries the per-order totals used by detailOrder plus selisih, which is
        // current_date minus tgl. A missing tglselesai is shown as an empty string instead of
        // null.
        qry = "SELECT idorder, nomor, "
                + "to_char(tgl,'DD Month YYYY'), orderkerja.nama, (current_date-tgl) AS selisih, "
                + "(SELECT nama FROM profil WHERE nik=petugas), "
                + "to_char(COALESCE((SELECT SUM(jumlah-diskon) FROM kwitansi WHERE idorder=orderkerja.idorder AND COALESCE(kwitansi.status,'y') = 'y'),'0'),'999,999,999,999,999'), "
                + "to_char(COALESCE((SELECT SUM(nilai) FROM kwitansibayar WHERE idorder=orderkerja.idorder AND COALESCE(kwitansibayar.status,'y') = 'y'),'0'),'999,999,999,999,999'), "
                + "bayar, "
                + "to_char(COALESCE((SELECT SUM(nilai) FROM biaya WHERE idorder=orderkerja.idorder AND COALESCE(biaya.status,'y') = 'y'),'0'),'999,999,999,999,999'), "
                + "(SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), "
                + "to_char(((SELECT SUM(nilai) FROM titip WHERE idorder=orderkerja.idorder AND kategori='tin' AND COALESCE(titip.status,'y') = 'y')-"
                + "(SELECT COALESCE(SUM(nilai),'0') FROM titip WHERE idorder=orderkerja.idorder AND kategori='tout' AND COALESCE(titip.status,'y') = 'y')),'999,999,999,999,999'), "
                + "orderkerja.keterangan, COALESCE(to_char(orderkerja.tglselesai,'DD Month YYYY'),'') "
                + "FROM orderkerja "
                + "WHERE "+wh+" "
                + "ORDER BY "+ob+", orderkerja.kategori, orderkerja.nama";
        ResultSet rset = super.listData(dbname, qry);
        return rset;
    }
    
    /**
     * With ktgr "jumlah" this returns one row holding the total outstanding amount; any other
     * value returns one row per order. Here an order is open when bayar is anything other than
     * 'lunas', so a null bayar counts as open. ktgr and ktc must be non-null, and the category is
     * matched case-insensitively.
     */
    public ResultSet listPiutang(String dbname, String ktgr, String ktc) throws SQLException, ClassNotFoundException{
        // This local qry hides the field, so listPiutang leaves the stored query text unchanged.
        String qry="";
        if(ktgr.equals("jumlah")){
            // The outer SUM adds each order's invoiced minus paid amount, e.g. open orders owing
            // 500 and 200 give 700. An order with no active kwitansi rows has a null difference,
            // which SUM skips.
            qry = "SELECT to_char(COALESCE(SUM((SELECT SUM(jumlah-diskon) "
                    + "FROM kwitansi WHERE idorder=orderkerja.idorder AND COALESCE(status,'y') = 'y')-"
                    + "(SELECT COALESCE(SUM(nilai),'0') FROM kwitansibayar WHERE idorder=orderkerja.idorder AND COALESCE(status,'y') = 'y')),'0'),'999,999,999,999,999') "
                    + "FROM orderkerja "
                    + "WHERE COALESCE(bayar,'n')!='lunas' AND UPPER(kategori)='"+esc(ktc.toUpperCase())+"'";
        }else{
            // Columns: idorder, nomor, tgl, nama, category name, keterangan, invoiced, paid and
            // outstanding, newest orders first.
            qry = "SELECT idorder, nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, "
                    + "(SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), "
                    + "orderkerja.keterangan, "
                    + "to_char(COALESCE((SELECT SUM(jumlah-diskon) FROM kwitansi WHERE idorder=orderkerja.idorder AND COALESCE(status,'y') = 'y'),'0'),'999,999,999,999,999'), "
                    + "to_char(COALESCE((SELECT SUM(nilai) FROM kwitansibayar WHERE idorder=orderkerja.idorder AND COALESCE(status,'y') = 'y'),'0'),'999,999,999,999,999'), "
                    + "to_char(COALESCE((SELECT SUM(jumlah-diskon) "
                    + "FROM kwitansi WHERE idorder=orderkerja.idorder AND COALESCE(status,'y') = 'y')-"
                    + "(SELECT COALESCE(SUM(nilai),'0') FROM kwitansibayar WHERE idorder=orderkerja.idorder AND COALESCE(status,'y') = 'y'),'0'),'999,999,999,999,999') "
                    + "FROM orderkerja "
                    + "WHERE COALESCE(bayar,'n')!='lunas' AND UPPER(kategori)='"+esc(ktc.toUpperCase())+"' "
                    + "ORDER BY tgl desc, orderkerja.kategori, orderkerja.nama";
        }
        
        ResultSet rset = listData(dbname, qry);
        return rset;
    }
}
