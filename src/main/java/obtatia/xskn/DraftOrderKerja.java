/*
 * Manages rows of the draftorder table and the draftkerja rows that belong to each of them,
 * through one request entry point and a set of SQL helpers. doPost reads form parameters, picks
 * one action from the sync flag, the tomb value or idkdc, calls the matching helper and writes a
 * line through History. Helpers run their statements through the shared connDb instance and store
 * their outcome in the field x, which doPost returns, so the value left by the last helper call
 * becomes the result. The sync path fetches orders and their items as JSON through XSAPI and
 * inserts only ids not yet present locally.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import obtatia.api.XSAPI;
import obtatia.db.connDb;
import obtatia.db.table.History;

public class DraftOrderKerja {
    /**
     * Only prints a fixed string; the request-driven work starts at doPost.
     */
    public static void main(String[] args) {
        System.out.println("ObtaTia");
    }
    /**
     * Shared by all queries: listData returns a ResultSet and updateData returns the int each
     * helper stores in x.
     */
    connDb koneksi = new connDb();
    /**
     * Receives one entry per handled action in doPost, built from an HTML-tagged text and the user
     * name.
     */
    History his = new History();
    XSAPI xsapi = new XSAPI();
    /**
     * Result of the last helper call; doPost returns it, so a branch that calls no helper returns
     * whatever an earlier call left here.
     */
    int x = 0;
    /**
     * Holds the last statement built by listOrder, listOrder1, hapusOrder, gantiOrder, tambahOrder
     * or gantiKerja.
     */
    String query = "";
    /**
     * Returns the chosen helper's result, or 0 when anything inside throws, including a
     * NullPointerException from a missing parameter such as ndo.
     */
    public int doPost(HttpServletRequest request, String namauser, String dbname) throws SQLException, ClassNotFoundException, ServletException {
        try{
            String tomb = request.getParameter("tomb");
            String ido = request.getParameter("ido");
            String ndo = request.getParameter("ndo");
            String eid = request.getParameter("eid");
            String sync = request.getParameter("sync");
            // baru / edit draft kerja
            String kerja = request.getParameter("kerja");
            String ktgr1 = request.getParameter("ktgr1");
            String ptgs = request.getParameter("ptgs");
            String tglm = request.getParameter("tglm");
            String tgls = request.getParameter("tgls");
            String ide = request.getParameter("ide");
            String idkdc = request.getParameter("idkdc");
            // sync is checked first, so a request carrying it ignores tomb and idkdc; x is set to
            // 1 however many rows syncServer inserted, unless it throws.
            if (sync != null) {
                syncServer(dbname);
                x = 1;
            } else if (tomb != null) {
                if (tomb.equals("Tambah Draft Order")) {
                    // Quotes are stripped and the name upper-cased before the duplicate check in
                    // tambahOrder, so names differing only by case or quotes count as the same.
                    ndo = ndo.replace("'","").toUpperCase();
                    x = tambahOrder(dbname, ndo);
                    String hket = "<b>Draft Order - Baru :</b> " + ndo;
                    // The history entry is written even when tambahOrder found a duplicate and
                    // inserted nothing.
                    his.tambah(dbname, hket, namauser);
                } else if (tomb.equals("Ganti Draft Order")) {
                    ndo = ndo.replace("'","").toUpperCase();
                    // eid is the id of the order being renamed; ndo is its new name.
                    x = gantiOrder(dbname, eid, ndo);
                    String hket = "<b>Draft Order - Ganti :</b> " + ndo;
                    his.tambah(dbname, hket, namauser);
                } else if (tomb.equals("Hapus Draft Order")) {
                    String idhs = request.getParameter("idhs");
                    String nmh = request.getParameter("nmh");
                    // idhs carries the order id here, while nmh only feeds the log text.
                    x = hapusOrder(dbname, idhs);
                    String hket = "<b>Draft Order - hapus :</b> : " + nmh;
                    his.tambah(dbname, hket, namauser);
                } else if (tomb.equals("Hapus Semua Draft Order")) {
                    String idhs = request.getParameter("idhs");
                    String nmh = request.getParameter("nmh");
                    // Removes the order's draftkerja rows as well as the order row itself.
                    x = hapusOrderKerja(dbname, idhs);
                    String hket = "<b>Draft Order - hapus semua :</b> : " + nmh;
                    his.tambah(dbname, hket, namauser);
                } else if (tomb.equals("Tambah Draft Kerja")) {
                    // An empty or missing kerja skips both the insert and the log entry.
                    if (kerja != null && kerja.length() != 0) {
                        kerja = kerja.replace("'","").trim();
                        x = tambahKerja(dbname, ido, kerja, ktgr1, ptgs, tglm, tgls);
                        String hket = "<b>Draft Kerja - Baru :</b> " + ndo + "/" + kerja + "/" + ktgr1 + "/petugas:" + ptgs + "/tgl mulai: " + tglm + "/tgl selesai: " + tgls;
                        his.tambah(dbname, hket, namauser);
                    }
                } else if (tomb.equals("Hapus Draft Kerja")) {
                    String idhs = request.getParameter("idhs");
                    // The item id is upper-cased, but the order id ido is passed as sent.
                    idhs = idhs.toUpperCase();
                    x = hapusKerja(dbname, ido, idhs);
                    String hket = "<b>Draft Kerja - Hapus :</b> " + ndo + "/" + idhs;
                    his.tambah(dbname, hket, namauser);
                } else if (tomb.equals("Ganti Kerja")) {
                    String pke = request.getParameter("pke");
                    String pk1 = request.getParameter("pk1");
                    // A single space in kerja or tgls counts as empty; tglm is not checked.
                    if (kerja != null && kerja.length() != 0 && !kerja.equals (" ") && tgls != null && !tgls.equals (" ")) {
                        kerja = kerja.replace("'","").trim();
                        tgls = tgls.replace("'","");
                        // pk1 is the current rank and pke the target rank; gantiKerjaNom parses
                        // both as int, so a non-numeric value throws and doPost returns 0.
                        x = gantiKerja(dbname, ido, ide, kerja, pk1, pke, ktgr1, ptgs, tglm, tgls);
                        String hket = "<b>Draft Kerja - Ganti :</b> " + ndo + " /" + kerja + " /urut: " + pk1 + "-" + pke + " /" + ktgr1 + " /petugas: " + ptgs + " /tgl mulai: " + tglm + " /tgl selesai: " + tgls;
                        his.tambah(dbname, hket, namauser);
                    }
                } else if (tomb.equals("Ganti Petugas")) {
                    String ptge = request.getParameter("ptge");
                    String[] eptgs = request.getParameterValues("eptgs");
                    if (eptgs != null && eptgs.length != 0 && ptge != null) {
                        // Every selected item gets the same ptge; x ends as the result for the
                        // last item only.
                        for (int p=0;p<eptgs.length;p++){
                            x = gantiKerjaPetugas(dbname, ido, eptgs[p], ptge);
                        }
                        String hket = "<b>Draft Kerja - Ganti :</b> Petugas/" + ptge;
                        his.tambah(dbname, hket, namauser);
                    }
                }
            } else if (idkdc != null) {
                    // Copies every draftkerja row of order idkdc into order ido.
                    x = copyKerja(dbname, ido, idkdc);
                    String hket = "<b>Draft Kerja - Baru - SERVER :</b> Step 2: " + ido + "/" + ndo;
                    his.tambah(dbname, hket, namauser);
            }
            } catch (Exception e){
                System.out.println("Cannot Execute Properly");
                x = 0;
            }
        return x;
    }
    public ResultSet listOrder(String dbname) throws SQLException, ClassNotFoundException {
        // The third column is a correlated count of draftkerja rows for each order; no filter is
        // applied, so orders without items are listed too.
        query = "SELECT iddraftorder, draftorder, (SELECT COUNT(*) FROM draftkerja WHERE draftorder=iddraftorder) FROM draftorder ORDER BY draftorder asc";
        ResultSet rset = koneksi.listData(dbname, query);
        return rset;
    }
    public ResultSet listOrder1(String dbname) throws SQLException, ClassNotFoundException {
        // Same three columns as listOrder, but the IN filter drops orders that have no draftkerja
        // rows.
        query = "SELECT iddraftorder, draftorder, (SELECT COUNT(*) FROM draftkerja WHERE draftorder=draftorder.iddraftorder) FROM draftorder WHERE iddraftorder IN (SELECT draftorder FROM draftkerja) ORDER BY draftorder asc";
        ResultSet rset = koneksi.listData(dbname, query);
        return rset;
    }
    public int hapusOrder(String dbname, String ido) throws SQLException, ClassNotFoundException {
        query = "DELETE FROM draftorder WHERE iddraftorder=?";
        // Deletes only the order row; its draftkerja rows stay, unlike in hapusOrderKerja.
        x = koneksi.updateData(dbname, query, ido.toUpperCase());
        return x;
    }
    public int gantiOrder(String dbname, String ido, String nm) throws SQLException, ClassNotFoundException {
        // Cek nama MO
        query = "SELECT COUNT(*), (SELECT COUNT(*)+1 FROM draftorder) FROM draftorder WHERE draftorder='" + nm + "'";
        ResultSet myc = koneksi.listData(dbname, query);
        myc.next();
        // A rename to a name already taken is skipped and x keeps its previous value.
        if(myc.getInt(1) == 0) {
            x = koneksi.updateData(dbname, "UPDATE draftorder SET draftorder=? WHERE iddraftorder=?", nm, ido.toUpperCase());
        }
        return x;
    }
    public int tambahOrder(String dbname, String nm) throws SQLException, ClassNotFoundException {
        nm = nm.trim();
        // Cek nama MO
        query = "SELECT COUNT(*), (SELECT COUNT(*)+1 FROM draftorder) FROM draftorder WHERE draftorder='" + nm + "'";
        ResultSet myc = koneksi.listData(dbname, query);
        myc.next();
        if(myc.getInt(1) == 0) {
            // Example: with 4 orders and name "AB CD", the row count plus one gives 5, removing
            // spaces and '+' gives "ABCD", %.3s keeps "ABC" and the name length is 5, so the id is
            // "DO5ABC5".
            String iddo = "DO" + myc.getString(2) + String.format("%.3s", nm.replace(" ","").replace("+","")) + nm.length();
            // Columns are id, name and a literal 0, in table order.
            x = koneksi.updateData(dbname, "INSERT INTO draftorder VALUES ('" + iddo + "','" + nm + "',0)");
        }
        return x;
    }
    public ResultSet listKerja(String dbname, String ido) throws SQLException, ClassNotFoundException {
        // Rows come ordered by rank; the extra last column is the profil name for the petugas nik,
        // and copyKerja reads this result by column position.
        ResultSet rset = koneksi.listData(dbname, "SELECT *, (SELECT nama FROM profil WHERE nik=petugas) FROM draftkerja WHERE draftorder=? ORDER BY peringkat asc", ido);
        return rset;
    }
    public String[] detail(String dbname, String draftorder, String draftkerja) throws SQLException, ClassNotFoundException{
        String row[] = null;
        ResultSet rset = koneksi.listData(dbname, "SELECT peringkat, "+
        " kerja, "+
        " kategori, "+
        " petugas, "+
        " tglmulai, "+
        " tglselesai "+
        " FROM draftkerja WHERE draftorder='" + draftorder + "'"+
        " AND iddraftkerja='" + draftkerja + "'");
        // Assumes a matching row exists; with none, reading the columns throws.
        rset.next();
        row = new String[] {
            rset.getString(1),
            rset.getString(2),
            rset.getString(3),
            rset.getString(4),
            rset.getString(5),
            rset.getString(6)
        };
        return row;
    }
    public int countlistKerja(String dbname, String ido) throws SQLException, ClassNotFoundException {
            // The order id is upper-cased before matching, unlike in countmulaiKerja.
            ResultSet rset = koneksi.listData(dbname, "SELECT COUNT(*) FROM draftkerja WHERE draftorder='" + ido.toUpperCase() + "'");
        rset.next();

        x = rset.getInt(1);
        return x;
    }
    public int countmulaiKerja(String dbname, String ido, String mulai) throws SQLException, ClassNotFoundException {
        // Counts the order's items whose tglmulai equals mulai exactly.
        ResultSet rset = koneksi.listData(dbname,
        "SELECT COUNT(*) FROM draftkerja " +
        "WHERE draftorder='" + ido + "'"+
        " AND tglmulai='" + mulai + "'"
        );
        rset.next();

        x = rset.getInt(1);
        return x;
    }
    public int hapusKerja(String dbname, String ido, String idh) throws SQLException, ClassNotFoundException {
        // Both the item id and the order must match; ranks of the remaining items are left as they
        // are.
        x = koneksi.updateData(dbname, 
        "DELETE FROM draftkerja " +
        "WHERE iddraftkerja=? AND draftorder=?", idh, ido);
        return x;
    }
    public int gantiKerja(String dbname, String ido, String ide, String nm, String sip1, String sip2, String ktgr, String ptgs, String tglm, String tgls) throws SQLException, ClassNotFoundException {
        // Moves the rank first; the other fields are written only when that final rank update
        // returned 1.
        int x1 = gantiKerjaNom (dbname, ido, ide, sip1, sip2);
        if (x1==1){
            query = "UPDATE draftkerja SET " +
            "kerja=?, "+
            "kategori=?, "+
            "petugas=?, "+
            "tglmulai=?, "+
            "tglselesai=? "+
            "WHERE iddraftkerja=? AND draftorder=?"; 
            // Arguments bind in SET order, followed by the item id and the order id for the WHERE
            // clause.
            x = koneksi.updateData(dbname, query, nm, ktgr, ptgs, tglm, tgls, ide, ido);
        }
        return x;
    }
    public int gantiKerjaNom(String dbname, String ido, String ide, String sip1, String sip2) throws SQLException, ClassNotFoundException {
        // sip1 is the current rank and sip2 the target; a value that does not parse as int throws
        // NumberFormatException to the caller.
        int ip1 = Integer.parseInt (sip1);
        int ip2 = Integer.parseInt (sip2);
        int sa = 0;
        // geser peringkat yang berada di antara posisi lama dan posisi baru
        if (ip1 < ip2 ) {
            for (int sl=ip1+1; sl<=ip2; sl++) {
            sa=sl-1;
            koneksi.updateData(dbname, "UPDATE draftkerja SET peringkat='" + sa + "' WHERE peringkat='" + sl + "' AND draftorder=?", ido);
            }
        }
        else if (ip2 < ip1 ) {
            // Moving up, e.g. from 5 to 2: ranks 4, 3 and 2 become 5, 4 and 3; the loop runs
            // downward so a row just shifted is not matched again by the next step.
            for ( int sl=ip1-1; sl>=ip2; sl--) {
            sa=sl+1;
            koneksi.updateData(dbname, "UPDATE draftkerja SET peringkat='" + sa + "' WHERE peringkat='" + sl + "' AND draftorder=?", ido);
            }
        }
        // Puts the moved item at the target rank; when both ranks are equal this is the only
        // update.
        x = koneksi.updateData(dbname, "UPDATE draftkerja SET peringkat='" + ip2 + "' WHERE iddraftkerja=? AND draftorder=?", ide, ido);
        return x;

    }
    public int gantiKerjaPetugas(String dbname, String ido, String ide, String nm) throws SQLException, ClassNotFoundException {
        x = koneksi.updateData(dbname, "UPDATE draftkerja SET petugas=? WHERE iddraftkerja=? AND draftorder=?", nm, ide, ido);
        return x;
    }
    public int tambahKerja(String dbname, String ido, String kerja, String ktgr1, String ptgs, String tglm, String tgls) throws SQLException, ClassNotFoundException {
        // The id is the current timestamp formatted YYMMDDHH24MISS and the rank is the order's
        // item count plus one; ido is bound twice, for the count and for the draftorder column.
        x = koneksi.updateData(dbname, "INSERT INTO draftkerja VALUES (to_char(current_timestamp,'YYMMDDHH24MISS'),(SELECT COUNT(*)+1 FROM draftkerja WHERE draftorder=?),?,?,?,?,?,?)", ido, kerja, ido, ktgr1, ptgs, tglm, tgls);
        return x;
    }
    public int copyKerja(String dbname, String ido, String ido1) throws SQLException, ClassNotFoundException {
        // Source items come in rank order, so each appended copy gets the next rank and the
        // relative order is kept.
        ResultSet myvp = listKerja(dbname, ido1.toUpperCase());
        while (myvp.next()) {
            String iddk = myvp.getString(1);
            // Generating unique ID
            ResultSet myc = koneksi.listData(dbname, "SELECT to_char(current_timestamp,'YYMMDDHH24MISS') FROM login");
            myc.next();
            // The new id joins the target order id, the source item id and a timestamp, so copies
            // made within the same second still differ by source id.
            String idki = ido + iddk + myc.getString(1); 
            // Columns 3, 5, 6, 7 and 8 of listKerja are kerja, kategori, petugas, tglmulai and
            // tglselesai, matching the insert order used in tambahKerja.
            x = koneksi.updateData(dbname, "INSERT INTO draftkerja VALUES (?,(SELECT COUNT(*)+1 FROM draftkerja WHERE draftorder=?),?,?,?,?,?,?)", idki, ido, myvp.getString(3), ido, myvp.getString(5), myvp.getString(6), myvp.getString(7), myvp.getString(8));
        }
        return x;
    }
    public int hapusOrderKerja(String dbname, String ido) throws SQLException, ClassNotFoundException {
        // Items are removed first; x reports only the deletion of the order row.
        koneksi.updateData(dbname, "DELETE FROM draftkerja WHERE draftorder=?", ido.toUpperCase());
        x = koneksi.updateData(dbname, "DELETE FROM draftorder WHERE iddraftorder=?", ido.toUpperCase());
        return x;
    }
    // --- Sync Server - Start ---
    public int cekDraftOrder(String dbname, String id) throws SQLException, ClassNotFoundException{
        // Returns how many orders have this id, so 0 means the id is not yet stored.
        ResultSet rset = koneksi.listData(dbname, "SELECT "+
        " COUNT(*) "+
        " FROM draftorder WHERE iddraftorder='" + id + "'");
            rset.next();
            x = rset.getInt(1);
        return x;
    }
    public void tambahDraftOrder(String dbname, String id, String nm) throws SQLException, ClassNotFoundException{
        int ic = cekDraftOrder(dbname,id);
        if(ic == 0) {
            // Inserts only when the id is absent; the result of updateData0 is not kept.
            koneksi.updateData0(dbname, "INSERT INTO draftorder VALUES ('" + id + "','" + nm.trim() + "',0)");
        }
    }    
    public int cekDraftKerja(String dbname, String ido, String idkerja) throws SQLException, ClassNotFoundException{
        ResultSet rset = koneksi.listData(dbname, "SELECT "+
        " COUNT(*) "+
        " FROM draftkerja WHERE iddraftkerja='" + idkerja + "'"+
        " AND draftorder='" + ido + "'");
            rset.next();
            x = rset.getInt(1);
        return x;
    }
    public void tambahDraftKerja(String dbname, String ido, String idkerja, String peringkat, String kerja, String ktgr, String tglm, String tgls) throws SQLException, ClassNotFoundException{
        // An item already stored under the same id and order is skipped, so local edits are never
        // overwritten by a sync.
        int ic = cekDraftKerja(dbname,ido,idkerja);
        if(ic == 0) {
            // petugas is always stored as "00000" for synced items; columns follow the same order
            // as tambahKerja.
            koneksi.updateData0(dbname, "INSERT INTO draftkerja VALUES ('"
                + idkerja + "','"
                + peringkat + "','"
                + kerja + "','"
                + ido + "','"
                + ktgr + "','"
                + "00000" + "','"
                + tglm + "','"
                + tgls + "'"
                + ")");
        }
    }
    
    public void syncServer (String dbname) throws SQLException, ClassNotFoundException {
        // One request fetches all orders, then one more request per order fetches its items before
        // they are inserted.
        String[][] draft_order = APIdraftorder();
        for (int ir = 0; ir < draft_order.length ; ir++){
            tambahDraftOrder(dbname,draft_order[ir][0],draft_order[ir][1]);
            String[][] draft_kerja = APIdraftkerja(draft_order[ir][0]);
            for(int ik = 0; ik < draft_kerja.length ; ik++){
                tambahDraftKerja(dbname,
                    draft_order[ir][0],
                    draft_kerja[ik][0],
                    draft_kerja[ik][1],
                    draft_kerja[ik][2],
                    draft_kerja[ik][3],
                    draft_kerja[ik][4],
                    draft_kerja[ik][5]
                );
            }
        }
    }
    
    public String[][] APIdraftorder() throws SQLException, ClassNotFoundException {
        String buffer = "";
        String ApiUrl = "http://api.example/xs/required/class/api/server/xskn.jsp";
        String data = "ids=" + "xskn";
        data += "&draftorder=" + "1";
        // Sends the form-encoded parameters through xsapi.Buffer and expects a JSON array of
        // objects with iddraftorder and draftorder keys.
        buffer = xsapi.Buffer(ApiUrl, data);    
        // Get data from JSON
        JSONArray jsonArray = (JSONArray) JSONValue.parse(buffer);
        String rows[][] = null;
        // One two-string row per array element, in reply order; a missing key leaves null in that
        // slot.
        rows = new String [jsonArray.size()][2];
        String row[] = null;
        for(int i=0;i<jsonArray.size();i++){  
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            // Variable API
            String iddraftorder = (String) jsonObject.get ("iddraftorder");
            String draftorder = (String) jsonObject.get ("draftorder");
            row = new String [] {
                iddraftorder,
                draftorder
            };
            rows[i] = row;
        }
        return rows;
    }
    
    public String[][] APIdraftkerja(String ido) throws SQLException, ClassNotFoundException {
        String buffer = "";
        String ApiUrl = "http://api.example/xs/required/class/api/server/xskn.jsp";
        String data = "ids=" + "xskn";
        // Adds the order id to the same parameters used for the order list.
        data += "&iddraftorder=" + ido;
        data += "&draftorder=" + "1";
        buffer = xsapi.Buffer(ApiUrl, data);    
        // Get data from JSON
        JSONArray jsonArray = (JSONArray) JSONValue.parse(buffer);
        String rows[][] = null;
        // The inner length 2 is never used, since each slot is replaced below by a six-element
        // array.
        rows = new String [jsonArray.size()][2];
        String row[] = null;
        for(int i=0;i<jsonArray.size();i++){  
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            // Variable API
            String idkerja = (String) jsonObject.get ("idkerja");
            String peringkat = (String) jsonObject.get ("peringkat");
            String kerja = (String) jsonObject.get ("kerja");
            String ktgr = (String) jsonObject.get ("ktgr");
            String mulai = (String) jsonObject.get ("mulai");
            String target = (String) jsonObject.get ("target");
            // Index order is id, rank, kerja, ktgr, mulai and target, which syncServer passes on
            // as rank, text, category, start and end dates.
            row = new String[]{
            idkerja,
            peringkat,
            kerja,
            ktgr,
            mulai,
            target
        };
        rows[i] = row;
            }
        return rows;
    }
    // --- Sync Server - End ---
}
