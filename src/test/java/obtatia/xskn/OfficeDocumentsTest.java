/*
 * Drives the office-document pages through Start as a staff member signed in by TestApp, then
 * checks the JSON answers against the rows the database holds. Each test works on rows of its own,
 * marked 4B in ids and names, so other tests do not disturb its counts. doPost answers are
 * compared either with the counts 1L and 0L or with the page messages OK and FAIL, depending on
 * the page. Rows a test needs beforehand are inserted directly with TestApp.exec, and TestApp.one
 * and rows read back a single value or a list of rows.
 */
package obtatia.xskn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Draft orders, follow-ups, documents, receipts, covernotes, SKMHT, stamp duty and price offers through the start. */
public class OfficeDocumentsTest {

    /**
     * The texts Lapor.ilapor gives for a count of one or more and for none.
     */
    static final String OK = "<br>Data berhasil disimpan !!!";
    static final String FAIL = "<br>Data gagal disimpan !!!";

    /**
     * Inserts an order whose id and number are both ido, dated today, with the address Jl. Dok 4,
     * the note "ket " plus the id, and staff 9001; later tests read these values back. The values
     * are pasted into the SQL, so the name must not contain an apostrophe.
     */
    static void order(String ido, String nama) throws Exception {
        TestApp.exec("INSERT INTO orderkerja (idorder, nomor, tgl, nama, alamat, keterangan, petugas) VALUES ('" + ido
                + "','" + ido + "',CURRENT_DATE,'" + nama + "','Jl. Dok 4','ket " + ido + "','9001')");
    }

    /** The row of a JSON list of rows whose first column is id. */
    static List<?> row(TestApp.Answer a, String id) {
        // Fails the test with NoSuchElementException when no row has that id.
        return (List<?>) ((List<?>) a.json()).stream().filter(r -> id.equals(((List<?>) r).get(0))).findFirst().get();
    }

    /** Ids made from the time to the second: wait for the next second. */
    static void nextSecond() throws InterruptedException {
        // More than a second, so the next time-based id differs.
        Thread.sleep(1100);
    }

    @Test
    public void draftOrdersAndTheirWorkItems() throws Exception {
        // Gives a client already signed in as the staff member stored as 9001 and shown by name as
        // Tester, as the assertions below expect.
        TestApp app = TestApp.signedIn();
        assertEquals(1L, app.post("/DraftOrderKerja/doPost", "tomb", "Tambah Draft Order", "ndo", "d4b akta hibah").json());
        // The name was sent in lower case, and it is stored and looked up in upper case.
        String ido = TestApp.one("SELECT iddraftorder FROM draftorder WHERE draftorder='D4B AKTA HIBAH'");
        // The expected id is DO followed by the name's first characters and its length, 14 for D4B
        // AKTA HIBAH; the two-letter name further down ends in D42 the same way.
        assertTrue(ido.startsWith("DO") && ido.endsWith("D4B14"));
        // A name that differs only in case counts as taken and is answered with 0.
        assertEquals(0L, app.post("/DraftOrderKerja/doPost", "tomb", "Tambah Draft Order", "ndo", "D4B Akta Hibah").json());
        assertEquals(1L, app.post("/DraftOrderKerja/doPost", "tomb", "Ganti Draft Order", "eid", ido, "ndo", "d4b hibah").json());
        assertEquals("D4B HIBAH", TestApp.one("SELECT draftorder FROM draftorder WHERE iddraftorder='" + ido + "'"));

        // The start tglorder and the end 3 are stored as the text given.
        assertEquals(1L, app.post("/DraftOrderKerja/doPost", "tomb", "Tambah Draft Kerja", "ido", ido, "ndo", "D4B HIBAH",
                "kerja", "Cek sertifikat", "ktgr1", "bpn", "ptgs", "9001", "tglm", "tglorder", "tgls", "3").json());
        nextSecond();
        assertEquals(1L, app.post("/DraftOrderKerja/doPost", "tomb", "Tambah Draft Kerja", "ido", ido, "ndo", "D4B HIBAH",
                "kerja", "Bayar pajak", "ktgr1", "pajak", "ptgs", "9001", "tglm", "tglorder", "tgls", "5").json());
        List<?> kerja = (List<?>) app.get("/DraftOrderKerja/listKerja", "ido", ido).json();
        assertEquals(2, kerja.size());
        // Columns 1 to 8 of an item are its rank, work, order id, category, staff id, start, end
        // and the staff's name.
        assertEquals(Arrays.asList("1", "Cek sertifikat", ido, "bpn", "9001", "tglorder", "3", "Tester"),
                ((List<?>) kerja.get(0)).subList(1, 9));
        String id1 = (String) ((List<?>) kerja.get(0)).get(0), id2 = (String) ((List<?>) kerja.get(1)).get(0);
        assertEquals(2L, app.get("/DraftOrderKerja/countlistKerja", "ido", ido).json());
        // Counts the items whose start is tglorder, which both items are.
        assertEquals(2L, app.get("/DraftOrderKerja/countmulaiKerja", "ido", ido, "mulai", "tglorder").json());
        // detail answers a single row as a flat list, without ids or the staff name.
        assertEquals(Arrays.asList("2", "Bayar pajak", "pajak", "9001", "tglorder", "5"),
                app.get("/DraftOrderKerja/detail", "draftorder", ido, "draftkerja", id2).json());

        // pk1 is the item's current rank and pke its new one. Moving id2 from rank 2 to rank 1
        // pushes id1 down to rank 2, and the work, start and end of id2 are replaced, as the next
        // check shows.
        assertEquals(1L, app.post("/DraftOrderKerja/doPost", "tomb", "Ganti Kerja", "ido", ido, "ide", id2, "kerja", "Bayar BPHTB",
                "pk1", "2", "pke", "1", "ktgr1", "pajak", "ptgs", "9001", "tglm", "2", "tgls", "7").json());
        assertEquals(Arrays.asList(Arrays.asList(id2, "1", "Bayar BPHTB", "2", "7"), Arrays.asList(id1, "2", "Cek sertifikat", "tglorder", "3")),
                TestApp.rows("SELECT iddraftkerja, peringkat, kerja, tglmulai, tglselesai FROM draftkerja WHERE draftorder='" + ido + "' ORDER BY peringkat"));
        // eptgs is sent twice, and both items get staff 9002.
        assertEquals(1L, app.post("/DraftOrderKerja/doPost", "tomb", "Ganti Petugas", "ido", ido, "ptge", "9002",
                "eptgs", id1, "eptgs", id2).json());
        assertEquals("2", TestApp.one("SELECT COUNT(*) FROM draftkerja WHERE draftorder='" + ido + "' AND petugas='9002'"));

        assertEquals(1L, app.post("/DraftOrderKerja/doPost", "tomb", "Tambah Draft Order", "ndo", "d4b salinan").json());
        String ido2 = TestApp.one("SELECT iddraftorder FROM draftorder WHERE draftorder='D4B SALINAN'");
        // With no tomb given, idkdc copies the items of draft ido into ido2, including their ranks
        // and staff.
        assertEquals(1L, app.post("/DraftOrderKerja/doPost", "ido", ido2, "ndo", "D4B SALINAN", "idkdc", ido).json());
        assertEquals(Arrays.asList(Arrays.asList("1", "Bayar BPHTB", "9002"), Arrays.asList("2", "Cek sertifikat", "9002")),
                TestApp.rows("SELECT peringkat, kerja, petugas FROM draftkerja WHERE draftorder='" + ido2 + "' ORDER BY peringkat"));
        // Each row of listOrder1 holds an id, a name and an item count.
        assertTrue(app.get("/DraftOrderKerja/listOrder1").body.contains("[\"" + ido2 + "\",\"D4B SALINAN\",\"2\"]"));

        // After one of the two items is removed, listOrder counts 1.
        assertEquals(1L, app.post("/DraftOrderKerja/doPost", "tomb", "Hapus Draft Kerja", "ido", ido, "ndo", "D4B HIBAH", "idhs", id1).json());
        assertTrue(app.get("/DraftOrderKerja/listOrder").body.contains("[\"" + ido + "\",\"D4B HIBAH\",\"1\"]"));
        // Removes ido2's items and, as the count of D4B drafts at the end shows, ido2 itself.
        assertEquals(1L, app.post("/DraftOrderKerja/doPost", "tomb", "Hapus Semua Draft Order", "idhs", ido2, "nmh", "D4B SALINAN").json());
        assertEquals("0", TestApp.one("SELECT COUNT(*) FROM draftkerja WHERE draftorder='" + ido2 + "'"));
        assertEquals(1L, app.post("/DraftOrderKerja/doPost", "tomb", "Hapus Draft Order", "idhs", ido, "nmh", "D4B HIBAH").json());
        assertEquals("0", TestApp.one("SELECT COUNT(*) FROM draftorder WHERE draftorder LIKE 'D4B%'"));

        // a name of two letters; an id and a category with an apostrophe; a bad number is a failure
        assertEquals(1L, app.post("/DraftOrderKerja/doPost", "tomb", "Tambah Draft Order", "ndo", "d4").json());
        // This id also ends in the name and its length, 2.
        assertTrue(TestApp.one("SELECT iddraftorder FROM draftorder WHERE draftorder='D4'").endsWith("D42"));
        // A draft whose id holds an apostrophe, written doubled in the SQL text.
        TestApp.exec("INSERT INTO draftorder VALUES ('DOD4B''S','D4B KUTIP',0)");
        assertEquals(1L, app.post("/DraftOrderKerja/doPost", "tomb", "Tambah Draft Kerja", "ido", "DOD4B'S", "ndo", "D4B KUTIP",
                "kerja", "Cek", "ktgr1", "Ma'ruf", "ptgs", "9001", "tglm", "tglorder", "tgls", "3").json());
        String idq = TestApp.one("SELECT iddraftkerja FROM draftkerja WHERE draftorder='DOD4B''S'");
        assertEquals(1L, app.post("/DraftOrderKerja/doPost", "tomb", "Ganti Kerja", "ido", "DOD4B'S", "ide", idq, "kerja", "Cek",
                "pk1", "1", "pke", "1", "ktgr1", "Ma'ruf", "ptgs", "9001", "tglm", "1", "tgls", "4").json());
        // A day count that is not a number gives 0, and the row keeps its values, as the check
        // after the staff change shows: the category, staff 9002, start 1 and end 4.
        assertEquals(0L, app.post("/DraftOrderKerja/doPost", "tomb", "Ganti Kerja", "ido", "DOD4B'S", "ide", idq, "kerja", "Cek",
                "pk1", "1", "pke", "1", "ktgr1", "Ma'ruf", "ptgs", "9001", "tglm", "1", "tgls", "empat").json());
        assertEquals(1L, app.post("/DraftOrderKerja/doPost", "tomb", "Ganti Petugas", "ido", "DOD4B'S", "ptge", "9002", "eptgs", idq).json());
        assertEquals("Ma'ruf|9002|1|4", TestApp.one("SELECT CONCAT_WS('|', kategori, petugas, tglmulai, tglselesai) FROM draftkerja WHERE draftorder='DOD4B''S'"));
        assertEquals(1L, app.post("/DraftOrderKerja/doPost", "tomb", "Hapus Draft Kerja", "ido", "DOD4B'S", "ndo", "D4B KUTIP", "idhs", idq).json());
        assertEquals(1L, app.post("/DraftOrderKerja/doPost", "tomb", "Hapus Draft Order", "idhs", "DOD4B'S", "nmh", "D4B KUTIP").json());
        assertEquals("0", TestApp.one("SELECT COUNT(*) FROM draftorder WHERE draftorder LIKE 'D4B%'"));
    }

    @Test
    public void followUpsOfAWorkItem() throws Exception {
        TestApp app = TestApp.signedIn();
        order("F4B1", "Fitri");
        // A work item of order F4B1 with jkerja J4B, which the office report shows.
        TestApp.exec("INSERT INTO kerja (idkerja, peringkat, kerja, idorder, jkerja) VALUES ('F4BK1',1,'Cek sertifikat','F4B1','J4B')");
        // Today's date as MM/DD/YYYY, the form that listUser and reportKantor take.
        String today = TestApp.one("SELECT to_char(current_date,'MM/DD/YYYY')");
        assertEquals(1L, app.post("/FollowUp/doPost", "tomb", "tambah", "ido", "F4B1", "idk", "F4BK1", "nmk", "Cek sertifikat", "ket", "Telepon BPN").json());
        String idf = TestApp.one("SELECT idfollowup FROM followup WHERE idorder='F4B1'");
        // The follow-up keeps the order, the item, the note and the signed-in staff id as
        // petugas1.
        assertEquals(Arrays.asList("F4B1", "F4BK1", "Telepon BPN", "9001"),
                TestApp.rows("SELECT idorder, idkerja, ket, petugas1 FROM followup WHERE idfollowup='" + idf + "'").get(0));
        // ceklist counts the follow-ups of that order and item.
        assertEquals(1L, app.get("/FollowUp/ceklist", "ido", "F4B1", "idk", "F4BK1").json());
        List<?> row = (List<?>) ((List<?>) app.get("/FollowUp/list", "ido", "F4B1", "idk", "F4BK1").json()).get(0);
        assertEquals(Arrays.asList(idf, "F4B1", "F4BK1", "Telepon BPN", "Tester"), row.subList(0, 5));
        List<?> user = row(app.get("/FollowUp/listUser", "tg", today), "9001");
        // Columns 2 and 5 of the staff row are counts, checked as at least 1 rather than exactly.
        assertTrue(Integer.parseInt((String) user.get(2)) >= 1 && Integer.parseInt((String) user.get(5)) >= 1);
        String report = app.get("/FollowUp/reportKantor", "ktgr", "followup", "idp", "9001", "tgl", today).body;
        // A followup report row holds the follow-up id, order, item, note, the item's work,
        // jkerja, the order's number and the customer.
        assertTrue(report, report.contains("[\"" + idf + "\",\"F4B1\",\"F4BK1\",\"Telepon BPN\",\"Cek sertifikat\",\"J4B\",\"F4B1\",\"Fitri\""));
        assertTrue(app.get("/FollowUp/reportKantor", "ktgr", "orderin", "idp", "9001", "tgl", today).body.contains("[\"F4B1\",\"F4B1\""));
        // The follow-up is removed by idf, and the order's count goes back to 0.
        assertEquals(1L, app.post("/FollowUp/doPost", "tomb", "hapus", "ido", "F4B1", "idk", "F4BK1", "idf", idf).json());
        assertEquals("0", TestApp.one("SELECT COUNT(*) FROM followup WHERE idorder='F4B1'"));
        // markup in the note is escaped in the history
        assertEquals(1L, app.post("/FollowUp/doPost", "tomb", "tambah", "ido", "F4B1", "idk", "F4BK1", "nmk", "Cek sertifikat", "ket", "BPN & <notaris>").json());
        // The note is stored as typed; only the history text escapes &, < and >.
        assertEquals("BPN & <notaris>", TestApp.one("SELECT ket FROM followup WHERE idorder='F4B1'"));
        assertEquals("1", TestApp.one("SELECT COUNT(*) FROM history WHERE keterangan='<b>ORDER</b>/FollowUp | Tambah: F4B1/Cek sertifikat/BPN &amp; &lt;notaris&gt;'"));
    }

    @Test
    public void documentsAndTheirHandover() throws Exception {
        TestApp app = TestApp.signedIn();
        order("B4B1", "Bagus");
        // A second staff member, 9402, who signs in as pen4b, with the password kept as its md5
        // hash.
        TestApp.exec("INSERT INTO profil VALUES ('9402','Penerima4b','-','-'); INSERT INTO login VALUES ('9402','pen4b',md5('p4b'),'staff')");
        assertEquals(1L, app.post("/Berkas/tambah", "ido", "B4B1", "bks", "B4BKTP", "nbks", "KTP penjual").json());
        // The same document added again within the same second is refused with 0.
        assertEquals(0L, app.post("/Berkas/tambah", "ido", "B4B1", "bks", "B4BKTP", "nbks", "KTP penjual").json());
        nextSecond();
        // A second later the same code is accepted again, under another name.
        assertEquals(1L, app.post("/Berkas/tambah", "ido", "B4B1", "bks", "B4BKTP", "nbks", "KTP pembeli").json());
        assertEquals(2L, app.get("/Berkas/listkerjacek", "ido", "B4B1", "kerja", "B4BKTP").json());
        // The names of the order's documents of that kind, in name order, as raw JSON text.
        assertEquals("[[\"KTP pembeli\"],[\"KTP penjual\"]]", app.get("/Berkas/listkerja", "ido", "B4B1", "kerja", "B4BKTP").body);
        assertEquals(2, ((List<?>) app.get("/Berkas/listkerja1", "kerja", "B4BKTP").json()).size());
        List<?> mine = (List<?>) app.get("/Berkas/listkerjanama", "ido", "B4B1").json();
        assertEquals(2, mine.size());
        // Column 4 of listkerjanama holds the signed-in staff id, 9001.
        assertEquals("9001", ((List<?>) mine.get(0)).get(4));
        String b1 = TestApp.one("SELECT idberkas FROM berkas WHERE nama='KTP penjual' AND idorder='B4B1'");
        String b2 = TestApp.one("SELECT idberkas FROM berkas WHERE nama='KTP pembeli' AND idorder='B4B1'");

        // Hands b1 and b2 (sbk is sent twice) to 9402; the order id may arrive in lower case.
        assertEquals(OK, app.post("/Berkas/doPost", "ido", "b4b1", "sbk", b1, "sbk", b2, "ptgs", "9402").json());
        String ids = TestApp.one("SELECT idserahterima FROM serahterima WHERE idorder='B4B1'");
        // A handover id is the order id in upper case followed by twelve digits.
        assertTrue(ids, ids.matches("B4B1\\d{12}"));
        // The giver is 9001 and the receiver 9402, and there is no receipt date until the receiver
        // accepts.
        assertEquals(Arrays.asList("9001", "9402", null), TestApp.rows("SELECT ptgsserah, ptgsterima, tglterima FROM serahterima WHERE idserahterima='" + ids + "'").get(0));
        // The documents are numbered in the order they were sent.
        assertEquals(Arrays.asList(Arrays.asList("1", "KTP penjual", b1), Arrays.asList("2", "KTP pembeli", b2)),
                app.get("/Berkas/listSerahterima", "ids", ids).json());
        List<?> st = (List<?>) ((List<?>) app.get("/Berkas/listSerahterimaOrder", "ido", "B4B1").json()).get(0);
        assertEquals(Arrays.asList(ids, "Tester", null), Arrays.asList(st.get(0), st.get(2), st.get(3)));
        // Once handed over, neither document is listed as held any more.
        assertEquals("[]", app.get("/Berkas/listkerjanama", "ido", "B4B1").body);

        TestApp rec = new TestApp();
        // A separate client signs in as the receiver, so the receiver's session gives the staff
        // id.
        assertEquals(200, rec.post("/login", "uname", "pen4b", "pwd", "p4b").status);
        // One handover is waiting for this receiver.
        assertEquals(1L, rec.get("/Berkas/cekBerkasUser").json());
        List<?> waiting = (List<?>) ((List<?>) rec.get("/Berkas/listBerkasUser").json()).get(0);
        assertEquals(Arrays.asList("B4B1", "Tester", "Bagus"), Arrays.asList(waiting.get(0), waiting.get(2), waiting.get(3)));
        assertEquals(OK, rec.post("/Berkas/doPost", "ido", "B4B1", "trm", ids, "sbk", b1).json());
        // After only b1 is accepted, the handover's document rows hold b1 alone, placed with 9402,
        // and the document itself moves to 9402.
        assertEquals(Arrays.asList(Arrays.asList(b1, "9402")), TestApp.rows("SELECT idberkas, posisi FROM serahterimaberkas WHERE idserahterima='" + ids + "'"));
        assertEquals("9402", TestApp.one("SELECT posisi FROM berkas WHERE idberkas='" + b1 + "'"));
        assertTrue(TestApp.one("SELECT tglterima FROM serahterima WHERE idserahterima='" + ids + "'") != null);
        // Nothing waits any more once the handover has a receipt date.
        assertEquals(0L, rec.get("/Berkas/cekBerkasUser").json());

        // hps with trm undoes the receipt: the date is cleared and the handover's document row
        // goes back to the giver, 9001.
        assertEquals(OK, rec.post("/Berkas/doPost", "ido", "B4B1", "hps", "1", "trm", ids).json());
        assertEquals(Arrays.asList(null, "9001"), TestApp.rows("SELECT s.tglterima, b.posisi FROM serahterima s, serahterimaberkas b "
                + "WHERE s.idserahterima=b.idserahterima AND s.idserahterima='" + ids + "'").get(0));
        // hps with str, sent by the giver, deletes the handover.
        assertEquals(OK, app.post("/Berkas/doPost", "ido", "B4B1", "hps", "1", "str", ids).json());
        assertEquals("0", TestApp.one("SELECT COUNT(*) FROM serahterima WHERE idorder='B4B1'"));
        // hapus removes a single document by idh.
        assertEquals(1L, app.post("/Berkas/hapus", "idh", b2).json());
        assertEquals("1", TestApp.one("SELECT COUNT(*) FROM berkas WHERE idorder='B4B1'"));
        TestApp.exec("INSERT INTO profil VALUES ('9403','Ma''ruf4b','-','-'); INSERT INTO login VALUES ('9403','maruf4b',md5('m4b'),'staff')");
        TestApp mar = new TestApp();
        assertEquals(200, mar.post("/login", "uname", "maruf4b", "pwd", "m4b").status);
        // A staff member whose name holds an apostrophe can hand over, and the giver is taken from
        // that session.
        assertEquals(OK, mar.post("/Berkas/doPost", "ido", "B4B1", "sbk", b1, "ptgs", "9001").json());
        assertEquals("9403", TestApp.one("SELECT ptgsserah FROM serahterima WHERE idorder='B4B1'"));
    }

    @Test
    public void documentReceipts() throws Exception {
        TestApp app = TestApp.signedIn();
        order("T4B1", "Toni");
        String yy = TestApp.one("SELECT to_char(current_date,'YY')");
        // Receipt numbers begin with the two-digit year and a dash.
        assertTrue(((String) app.get("/TTBerkas/NomorTT").json()).startsWith(yy + "-"));
        assertEquals(OK, app.post("/TTBerkas/doPost", "ido", "T4B1", "tomb", "submit", "nom", "T4B-001", "tgl", "03/15/2026",
                "ktg", "masuk", "nmp", "Toni", "ket", "Sertifikat asli").json());
        String idt = TestApp.one("SELECT idttb FROM ttb WHERE idorder='T4B1'");
        // The date goes in as MM/DD/YYYY and reads back from the database as yyyy-MM-dd.
        assertEquals(Arrays.asList("masuk", "T4B-001", "2026-03-15", "Toni", "Sertifikat asli", "9001"),
                TestApp.rows("SELECT ktgr, nom, tgl, nama, ket, ptgs FROM ttb WHERE idttb='" + idt + "'").get(0));
        // detail shows the date as DD/MM/YYYY and the staff by name, with empty texts for a
        // receipt not yet taken.
        assertEquals(Arrays.asList("masuk", "T4B-001", "15/03/2026", "Toni", "Sertifikat asli", "Tester", "", ""),
                app.get("/TTBerkas/detail", "idt", idt).json());
        List<?> ord = (List<?>) app.get("/TTBerkas/detailOrder", "ido", "T4B1").json();
        // Columns 2 to 5 of the order are the customer, the address, the note and a null.
        assertEquals(Arrays.asList("Toni", "Jl. Dok 4", "ket T4B1", null), ord.subList(2, 6));
        assertEquals(OK, app.post("/TTBerkas/doPost", "ido", "T4B1", "idt", idt, "tomb", "ganti", "nom", "T4B-002", "tgl", "03/16/2026",
                "ktg", "keluar", "nmp", "Toni S", "ket", "Salinan akta").json());
        List<?> row = (List<?>) ((List<?>) app.get("/TTBerkas/listOrder", "ido", "T4B1").json()).get(0);
        // A listOrder row also carries the date as MM/DD/YYYY at index 9 and a null at index 10.
        assertEquals(Arrays.asList(idt, "keluar", "T4B-002", "16/03/2026", "Toni S", "Salinan akta", "Tester", "", "", "03/16/2026", null), row);
        // diterima stores tgl as the receipt date and nmp as the receiver.
        assertEquals(OK, app.post("/TTBerkas/doPost", "ido", "T4B1", "idt", idt, "tomb", "diterima", "nom", "T4B-002", "tgl", "03/20/2026",
                "nmp", "Rina").json());
        assertEquals(Arrays.asList("2026-03-20", "Rina"), TestApp.rows("SELECT tglterima, penerima FROM ttb WHERE idttb='" + idt + "'").get(0));
        // Listed by year and month 3, the row carries the receipt date, the receiver, the date, a
        // null and the order id.
        assertEquals(Arrays.asList("20/03/2026", "Rina", "03/16/2026", null, "T4B1"), row(app.get("/TTBerkas/listOrderAll", "thn", "2026", "bln", "3"), idt).subList(7, 12));
        // Month 0 still finds the row.
        assertEquals("T4B1", row(app.get("/TTBerkas/listOrderAll", "thn", "2026", "bln", "0"), idt).get(11));
        assertEquals(OK, app.post("/TTBerkas/doPost", "ido", "T4B1", "idt", idt, "tomb", "hapus", "nom", "T4B-002", "tgl", "03/20/2026",
                "nmp", "Rina").json());
        assertEquals("0", TestApp.one("SELECT COUNT(*) FROM ttb WHERE idorder='T4B1'"));
    }

    @Test
    public void covernotes() throws Exception {
        TestApp app = TestApp.signedIn();
        order("C4B1", "Citra");
        // Name and value pairs passed as the varargs of post; the order id goes in lower case.
        String[] cn = {"ido", "c4b1", "nmc", "CN/01/2026", "tgl", "03/01/2026", "tgls", "06/01/2026"};
        assertEquals(OK, app.post("/Covernote/doPost", cn).json());
        // The expected id is the order id in upper case followed by the number without its
        // slashes.
        String id = "C4B1CN012026";
        assertEquals(Arrays.asList("2026-03-01", "CN/01/2026", "2026-06-01", "C4B1", null),
                TestApp.rows("SELECT tgl, nomor, tglselesai, idorder, status FROM covernote WHERE idcovernote='" + id + "'").get(0));
        // cov1 answers rows of two numbers and the id; cov2 lists the covernote until idc sets a
        // status.
        assertEquals(Arrays.asList(Arrays.asList("1", "1", id)), app.get("/Covernote/list", "ido", "C4B1", "cov", "cov1").json());
        assertEquals(id, ((List<?>) ((List<?>) app.get("/Covernote/list", "ido", "C4B1", "cov", "cov2").json()).get(0)).get(0));
        List<?> all = row(app.get("/Covernote/listAll", "thk", "2026", "blk", "3"), id);
        assertEquals(Arrays.asList("C4B1", "Citra", null, "ket C4B1", null), all.subList(5, 10));

        // idc sets a status, btl clears it and idhc deletes the covernote, and each is answered
        // OK.
        assertEquals(OK, app.post("/Covernote/doPost", "ido", "C4B1", "nmc", "CN/01/2026", "tgl", "03/01/2026", "tgls", "06/01/2026", "idc", id).json());
        assertTrue(TestApp.one("SELECT status FROM covernote WHERE idcovernote='" + id + "'") != null);
        assertEquals("[]", app.get("/Covernote/list", "ido", "C4B1", "cov", "cov2").body);
        assertEquals(OK, app.post("/Covernote/doPost", "ido", "C4B1", "nmc", "CN/01/2026", "tgl", "03/01/2026", "tgls", "06/01/2026", "btl", id).json());
        assertEquals(null, TestApp.one("SELECT status FROM covernote WHERE idcovernote='" + id + "'"));
        assertEquals(OK, app.post("/Covernote/doPost", "ido", "C4B1", "nmc", "CN/01/2026", "tgl", "03/01/2026", "tgls", "06/01/2026", "idhc", id).json());
        assertEquals("0", TestApp.one("SELECT COUNT(*) FROM covernote WHERE idorder='C4B1'"));
        assertEquals(OK, app.post("/Covernote/doPost", "ido", "C4B1", "nmc", "CN Ma'ruf <2>", "tgl", "03/02/2026", "tgls", "06/02/2026").json());
        // In the history, the apostrophe becomes &#39; and the angle brackets become &lt; and
        // &gt;.
        assertEquals("<b>COVERNOTE - Baru :</b> C4B1/tgl: 03/02/2026/no: CN Ma&#39;ruf &lt;2&gt;/tgl selesai: 06/02/2026",
                TestApp.one("SELECT keterangan FROM history WHERE keterangan LIKE '%CN Ma&#39;ruf &lt;2&gt;%'"));
    }

    @Test
    public void skmht() throws Exception {
        TestApp app = TestApp.signedIn();
        order("S4B1", "Sari");
        // Dates are given as MM/DD/YYYY and the number as it is.
        assertEquals(OK, app.post("/SKMHT/doPost", "ido", "S4B1", "tomb", "tambah", "tgl", "03/01/2026", "nom", "S4B/1", "tgl1", "04/01/2026").json());
        String ids = TestApp.one("SELECT idskmht FROM skmht WHERE idorder='S4B1'");
        // cek answers 1 here and 0 after status-selesai.
        assertEquals(1L, app.get("/SKMHT/cek", "ido", "S4B1").json());
        assertEquals("Sari", ((List<?>) app.get("/SKMHT/detailOrder", "ido", "S4B1").json()).get(2));
        assertEquals(OK, app.post("/SKMHT/doPost", "ido", "S4B1", "ids", ids, "tomb", "ganti", "tgl", "03/02/2026", "nom", "S4B/2", "tgl1", "04/02/2026").json());
        List<?> row = (List<?>) ((List<?>) app.get("/SKMHT/list", "ido", "S4B1").json()).get(0);
        // Each date comes twice, as stored (yyyy-MM-dd) and as DD/MM/YYYY.
        assertEquals(Arrays.asList(ids, "2026-03-02", "02/03/2026", "S4B/2", "2026-04-02", "02/04/2026"), row.subList(0, 6));
        assertEquals("S4B/2", ((List<?>) app.get("/SKMHT/list1", "ido", "S4B1").json()).get(1));
        assertEquals(Arrays.asList("02/03/2026", "S4B/2", "02/04/2026"), row(app.get("/SKMHT/listall"), ids).subList(1, 4));
        assertEquals(OK, app.post("/SKMHT/doPost", "ido", "S4B1", "ids", ids, "tomb", "status-selesai", "tgl", "-", "tgl1", "-").json());
        assertEquals(0L, app.get("/SKMHT/cek", "ido", "S4B1").json());
        // status-batal sets the status back to null.
        assertEquals(OK, app.post("/SKMHT/doPost", "ido", "S4B1", "ids", ids, "tomb", "status-batal", "tgl", "-", "tgl1", "-").json());
        assertEquals(null, TestApp.one("SELECT status FROM skmht WHERE idskmht='" + ids + "'"));
        assertEquals(OK, app.post("/SKMHT/doPost", "ido", "S4B1", "ids", ids, "tomb", "hapus", "tgl", "-", "tgl1", "-").json());
        assertEquals("0", TestApp.one("SELECT COUNT(*) FROM skmht WHERE idorder='S4B1'"));
        assertEquals(OK, app.post("/SKMHT/doPost", "ido", "S4B1", "tomb", "tambah", "tgl", "03/03/2026", "nom", "S4B/Ma'ruf <3>", "tgl1", "04/03/2026").json());
        assertEquals("<b>SKMHT :</b> tambah: 03/03/2026/S4B/Ma&#39;ruf &lt;3&gt;/04/03/2026", TestApp.one("SELECT keterangan FROM history WHERE keterangan LIKE '%Ma&#39;ruf &lt;3&gt;%'"));
        // An impossible date, February 30, is answered with FAIL.
        assertEquals(FAIL, app.post("/SKMHT/doPost", "ido", "S4B1", "tomb", "tambah", "tgl", "02/30/2026", "nom", "S4B/4", "tgl1", "04/04/2026").json());
    }

    @Test
    public void stampDutyStock() throws Exception {
        TestApp app = TestApp.signedIn();
        // The stock is read first, so the check below holds whatever other rows exist.
        long stok = (Long) app.get("/Materai/stok").json();
        // The type m is taken as M, and the amount 1,000 with its comma as 1000.
        assertEquals(OK, app.post("/Materai/doPost", "jenis", "m", "tgl", "02/10/2031", "angka", "1,000", "ptgs", "9001", "ket", "Beli M4B").json());
        nextSecond();
        assertEquals(OK, app.post("/Materai/doPost", "jenis", "K", "tgl", "02/11/2031", "angka", "250", "ptgs", "9001", "ket", "Pakai M4B").json());
        // 1000 in and 250 out raise the stock by 750.
        assertEquals(stok + 750, app.get("/Materai/stok").json());
        // rekap for February 2031 gives the total in and the total out.
        assertEquals(Arrays.asList("1000", "250"), app.get("/Materai/rekap", "th", "2031", "bl", "2").json());
        List<?> list = (List<?>) app.get("/Materai/list", "th", "2031", "bl", "2").json();
        assertEquals(Arrays.asList("M", "Tester", "Beli M4B", "1000"), ((List<?>) list.get(0)).subList(2, 6));
        String idh = (String) ((List<?>) list.get(1)).get(0);
        // Deletes the out row by idh, after which the year's sum of qty is 1000.
        assertEquals(OK, app.post("/Materai/doPost", "idh", idh, "nmh", "Pakai M4B", "qty", "250", "jns", "K").json());
        assertEquals("1000", TestApp.one("SELECT SUM(qty) FROM materai WHERE extract(YEAR FROM tgl)=2031"));
        nextSecond();
        assertEquals(OK, app.post("/Materai/doPost", "jenis", "M", "tgl", "02/12/2031", "angka", "5", "ptgs", "9001", "ket", "M4B R&D <5>").json());
        // The history text escapes the note, so & and < > become entities.
        assertEquals("<b>MATERAI :</b> : 02/12/2031/M/9001/M4B R&amp;D &lt;5&gt;/5", TestApp.one("SELECT keterangan FROM history WHERE keterangan LIKE '%M4B R&amp;D%'"));
        // February 30 is refused with FAIL.
        assertEquals(FAIL, app.post("/Materai/doPost", "jenis", "M", "tgl", "02/30/2031", "angka", "5", "ptgs", "9001", "ket", "M4B Salah").json());
    }

    @Test
    public void priceOffers() throws Exception {
        TestApp app = TestApp.signedIn();
        TestApp.exec("INSERT INTO draftorder VALUES ('DOP4B','P4B JUAL BELI',0); INSERT INTO draftkerja VALUES "
                + "('P4BK1',1,'Akta jual beli','DOP4B','akta','9001','tglorder',3), ('P4BK2',2,'Balik nama','DOP4B','bpn','9001','tglorder',30)");
        // A new offer id of twelve characters.
        String idp = (String) app.get("/PenawaranHarga/idPenawaran").json();
        assertEquals(12, idp.length());
        assertTrue(app.get("/PenawaranHarga/listOrder1").body.contains("[\"DOP4B\",\"P4B JUAL BELI\",\"2\"]"));
        assertEquals(2, ((List<?>) app.get("/PenawaranHarga/listKerja", "ido", "DOP4B").json()).size());
        // No offer with that id exists yet.
        assertEquals(0L, app.get("/PenawaranHarga/cekPenawaran", "idp", idp).json());
        // baru with draft DOP4B creates the offer and copies the draft's items, each with a value
        // of 0.
        assertEquals(OK, app.post("/PenawaranHarga/doPost", "idp", idp, "baru", "2", "idd", "DOP4B", "nmd", "P4B JUAL BELI").json());
        assertEquals(1L, app.get("/PenawaranHarga/cekPenawaran", "idp", idp).json());
        assertEquals(Arrays.asList(Arrays.asList("1", "P4BK1", "Akta jual beli", "0"), Arrays.asList("2", "P4BK2", "Balik nama", "0")),
                TestApp.rows("SELECT peringkat, iditem, item, nilai FROM penawaranharga_item WHERE idpenawaran='" + idp + "' ORDER BY peringkat"));

        // Values use dots for thousands, so 500.000 is five hundred thousand, and the new item
        // takes rank 3.
        assertEquals(OK, app.post("/PenawaranHarga/doPost", "idp", idp, "tomb", "itemtambah", "item", "Cek sertifikat", "nil1", "500.000", "nmp", "").json());
        assertEquals(OK, app.post("/PenawaranHarga/doPost", "idp", idp, "tomb", "itemganti", "iditem", "P4BK1", "item", "Akta jual beli", "nil1", "2.500.000").json());
        // Removes P4BK2. The ranks are not closed up, so the items left hold ranks 1 and 3.
        assertEquals(OK, app.post("/PenawaranHarga/doPost", "idp", idp, "tomb", "itemhapus", "iditem", "P4BK2", "item", "Balik nama", "nil1", "0").json());
        // The name is stored without its outer spaces, as the detail below shows.
        assertEquals(OK, app.post("/PenawaranHarga/doPost", "idp", idp, "tomb", "ganti", "nmp", " Bapak P4B ").json());
        assertEquals(2L, app.get("/PenawaranHarga/jumlahItem", "idp", idp).json());
        // 2,500,000 plus 500,000 gives 3,000,000, written with commas; the answer is trimmed
        // before comparing.
        assertEquals("3,000,000", ((String) app.get("/PenawaranHarga/jumlahnilaiItem", "idp", idp).json()).trim());
        assertEquals(Arrays.asList(Arrays.asList("P4BK1", "Akta jual beli", "2,500,000"), Arrays.asList(
                TestApp.one("SELECT iditem FROM penawaranharga_item WHERE idpenawaran='" + idp + "' AND peringkat=3"), "Cek sertifikat", "500,000")),
                app.get("/PenawaranHarga/listItem", "idp", idp).json());
        List<?> detail = (List<?>) app.get("/PenawaranHarga/detailPenawaran", "idp", idp).json();
        assertEquals(Arrays.asList("Bapak P4B", "Tester"), detail.subList(1, 3));
        List<?> offer = row(app.get("/PenawaranHarga/listPenawaran"), idp);
        // Columns 3 and 4 of the offer list hold the name and the total.
        assertEquals(Arrays.asList("Bapak P4B", "3,000,000"), offer.subList(3, 5));
        // apostrophes in an item and a name, markup escaped in the history; an offer deleted with its items
        nextSecond();
        assertEquals(OK, app.post("/PenawaranHarga/doPost", "idp", idp, "tomb", "itemtambah", "item", "Kuasa Ma'ruf", "nil1", "100.000", "nmp", "").json());
        String idi = TestApp.one("SELECT iditem FROM penawaranharga_item WHERE idpenawaran='" + idp + "' AND item='Kuasa Ma''ruf'");
        assertEquals(OK, app.post("/PenawaranHarga/doPost", "idp", idp, "tomb", "itemganti", "iditem", idi, "item", "Kuasa & <surat>", "nil1", "150.000").json());
        // The history keeps the new item name escaped and the value as it was sent.
        assertEquals("1", TestApp.one("SELECT COUNT(*) FROM history WHERE keterangan='<b>PENAWARAN - item - ganti : </b>Kuasa &amp; &lt;surat&gt;/150.000'"));
        assertEquals(OK, app.post("/PenawaranHarga/doPost", "idp", idp, "tomb", "ganti", "nmp", "Bapak Ma'ruf").json());
        assertEquals("Bapak Ma'ruf", TestApp.one("SELECT nama FROM penawaranharga WHERE idpenawaran='" + idp + "'"));
        // Deletes the offer together with its items, so both counts are 0.
        assertEquals(1L, app.post("/PenawaranHarga/penawaran", "ktgr", "hapus", "idp", idp).json());
        assertEquals("0|0", TestApp.one("SELECT CONCAT_WS('|', (SELECT COUNT(*) FROM penawaranharga WHERE idpenawaran='" + idp
                + "'), (SELECT COUNT(*) FROM penawaranharga_item WHERE idpenawaran='" + idp + "'))"));
    }

    @Test
    public void emptyRequiredFieldsAreRefused() throws Exception {
        TestApp app = TestApp.signedIn();
        // Materai answers FAIL to an empty date and stores nothing.
        assertEquals(FAIL, app.post("/Materai/doPost", "jenis", "M", "tgl", "", "angka", "10", "ptgs", "9001", "ket", "Kosong M4B").json());
        assertEquals("0", TestApp.one("SELECT COUNT(*) FROM materai WHERE keterangan='Kosong M4B'"));
        // TTBerkas with an empty number and SKMHT with an empty date answer an empty text instead
        // of a message, and nothing is stored for order E4B1.
        assertEquals("", app.post("/TTBerkas/doPost", "ido", "E4B1", "tomb", "submit", "nom", "", "tgl", "03/15/2026",
                "ktg", "masuk", "nmp", "Eko", "ket", "x").json());
        assertEquals("", app.post("/SKMHT/doPost", "ido", "E4B1", "tomb", "tambah", "tgl", "", "nom", "E4B", "tgl1", "04/01/2026").json());
        assertEquals("0", TestApp.one("SELECT (SELECT COUNT(*) FROM ttb WHERE idorder='E4B1')+(SELECT COUNT(*) FROM skmht WHERE idorder='E4B1')"));
    }

    @Test
    public void aCovernoteOfTheSameDateIsRefused() throws Exception {
        TestApp app = TestApp.signedIn();
        // The first covernote of order C4B2 is stored with the id C4B2CN-A.
        assertEquals(OK, app.post("/Covernote/doPost", "ido", "C4B2", "nmc", "CN-A", "tgl", "05/01/2026", "tgls", "08/01/2026").json());
        // A second covernote of the same order with the same date gets this message, and only the
        // first row stays.
        assertEquals("<br>Tanggal Covernote tidak boleh sama dengan tanggal covernote sebelumnya !!!",
                app.post("/Covernote/doPost", "ido", "C4B2", "nmc", "CN-B", "tgl", "05/01/2026", "tgls", "09/01/2026").json());
        assertEquals(Arrays.asList(Arrays.asList("C4B2CN-A", "CN-A")), TestApp.rows("SELECT idcovernote, nomor FROM covernote WHERE idorder='C4B2'"));
    }
}
