/*
 * Exercises the accounting endpoints under /acc over HTTP. Each test signs in, seeds orders,
 * invoices and linked rows by SQL, posts forms to the doPost handlers, and then checks the JSON
 * answer, the rows written to acc, journal, kwitansibayar, biaya and titip, and the list and
 * report endpoints. The helpers merge override pairs into default form fields, wait for a new
 * second before adding receipts whose ids come from the clock, and render journal lines as one
 * string so that a whole double entry is compared in a single assertion. All tests share one
 * database, so each uses its own order ids and C6 descriptions to find its rows.
 */
package obtatia.xskn.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import obtatia.xskn.TestApp;

/** Journal, cash book, receipts, receivables and deposits (J32-J35, J40, J41) through the start. */
public class CashTest {

    /**
     * The exact JSON strings the doPost handlers answer on success and on failure, leading <br>
     * included.
     */
    static final String OK = "<br>Data berhasil disimpan !!!";
    static final String FAIL = "<br>Data gagal disimpan !!!";

    static String one(String sql) throws Exception {
        return TestApp.one(sql);
    }

    /** The journal lines posted under a transaction id, as "idakun ktgrkas;" in account order. */
    static String lines(String idt) throws Exception {
        StringBuilder b = new StringBuilder();
        // Ordering by idakun as text puts 06 before 10 and 65, giving for example "06 debet;10
        // debet;65 kredit;"; a transaction with no lines gives the empty string.
        for (List<String> r : TestApp.rows("SELECT idakun||' '||ktgrkas FROM journal WHERE idtrans='" + idt + "' ORDER BY idakun")) {
            b.append(r.get(0)).append(';');
        }
        return b.toString();
    }

    /** The first row of a JSON answer, each value trimmed (to_char pads numbers). */
    static List<String> first(TestApp.Answer a) {
        List<String> row = new ArrayList<>();
        // The answer must be an array of arrays whose cells are strings or null; a number cell
        // would fail the String cast. Trimming turns a padded " 500,000" into "500,000".
        for (Object v : (List<?>) ((List<?>) a.json()).get(0)) {
            row.add(v == null ? null : ((String) v).trim());
        }
        return row;
    }

    /** An order of its own category with one invoice of that amount. */
    static void order(String ido, int invoice) throws Exception {
        // Each order gets its own category Kido, so listPiutang filtered by that category sees
        // only this order. Petugas 9001 is Tester's nik. The date literals are month first, the
        // way the database reads them, as the stored 2026-12-17 in j32 shows.
        TestApp.exec("INSERT INTO kategoricust VALUES ('K" + ido + "','Kat " + ido + "'); "
                + "INSERT INTO orderkerja (idorder, nomor, tgl, nama, kategori, petugas) VALUES ('" + ido + "','N/" + ido
                + "','12/01/2026','Klien " + ido + "','K" + ido + "','9001'); "
                + "INSERT INTO kwitansi (idkwitansi, nokwitansi, tgl, jumlah, diskon, idorder) VALUES ('I" + ido
                + "','INV-" + ido + "','12/01/2026'," + invoice + ",0,'" + ido + "')");
    }

    /** Receipt ids come from the clock to the second: wait for the next second before adding one. */
    static void pause() throws InterruptedException {
        // Sleeps to 20 ms past the next whole second: at 400 ms into a second it sleeps 620 ms and
        // wakes at 20 ms into the next.
        Thread.sleep(1020 - System.currentTimeMillis() % 1000);
    }

    /** The base parameters, those in more replacing or joining them. */
    static String[] with(String[] base, String... more) {
        List<String> all = new ArrayList<>(Arrays.asList(base));
        for (int i = 0; i < more.length; i += 2) {
            int at = all.indexOf(more[i]);
            // Only a match at an even index is a key; a match at an odd index is a value, so the
            // pair is appended instead. Example: base tomb=tambah with more tomb=ganti, idkw=X
            // gives tomb=ganti and an added idkw=X.
            if (at >= 0 && at % 2 == 0) {
                all.set(at + 1, more[i + 1]);
            } else {
                all.addAll(Arrays.asList(more[i], more[i + 1]));
            }
        }
        return all.toArray(new String[0]);
    }

    /**
     * Payment receipt form: tgl is month first, and angka uses dots as thousands separators, so
     * 400.000 is stored as 400000.
     */
    static Object masuk(TestApp app, String ido, String jenisp, String tgl, String angka, String kbk, String... more) throws Exception {
        return app.post("/acc/Masuk/doPost", with(new String[] {"ido", ido, "tabstatus", "bayar", "tomb", "tambah", "jenisp", jenisp,
            "nm", "Budi C6", "ket", "DP C6", "angka", angka, "jenis", "tunai", "tgl", tgl, "kasbesarkecil", kbk}, more)).json();
    }

    /**
     * Expense form: differs from masuk in tabstatus keluar, nm being a staff nik rather than a
     * name, and the amount going in angka1.
     */
    static Object keluar(TestApp app, String ido, String jenisp, String tgl, String angka, String kbk, String... more) throws Exception {
        return app.post("/acc/Keluar/doPost", with(new String[] {"ido", ido, "tabstatus", "keluar", "tomb", "tambah", "jenisp", jenisp,
            "nm", "9001", "ket", "Fee C6", "angka1", angka, "jenis", "tunai", "tgl", tgl, "kasbesarkecil", kbk}, more)).json();
    }

    /**
     * Cash book form; kasbesarkecil picks big or small cash, which decides the cash account the
     * journal lines hit.
     */
    static Object kas(TestApp app, String tgl, String jenis, String angka, String ket, String kbk) throws Exception {
        return app.post("/acc/Kas/doPost", "tgl", tgl, "jenis", jenis, "angka", angka, "ktg", "tunai", "ket", ket,
                "kasbesarkecil", kbk).json();
    }

    @Test
    public void j32ManualJournalEntry() throws Exception {
        TestApp app = TestApp.signedIn();
        // The journal row's petugas is the signed-in user's name, Tester, while acc rows store the
        // nik 9001.
        assertEquals(OK, app.post("/acc/Acc/doPost", "tomb", "tambah", "idt", "C6J1", "akn", "65", "tgl", "12/17/2026",
                "ket", "Jasa C6", "jml", "250000", "ktgrakn", "kredit").json());
        assertEquals(Arrays.asList("PENDAPATAN-PENDAPATAN", "C6J1", "65", "2026-12-17", "Jasa C6", "250000", "kredit", "Tester"),
                TestApp.rows("SELECT akun, idtrans, idakun, tgl, keterangan, nilai, ktgrkas, petugas FROM journal "
                        + "WHERE idjournal='C6J1-65'").get(0));
        assertEquals("1", one("SELECT COUNT(*) FROM history WHERE keterangan LIKE '<b>tambah-acc</b> : C6J1/PENDAPATAN%'"));
        // The same transaction and account produce the same idjournal, so a second add is refused.
        assertEquals(FAIL, app.post("/acc/Acc/doPost", "tomb", "tambah", "idt", "C6J1", "akn", "65", "tgl", "12/17/2026",
                "ket", "Jasa C6", "jml", "250000", "ktgrakn", "kredit").json());
        // Deletion passes the composed idjournal, transaction id plus dash plus account, in idt.
        assertEquals(OK, app.post("/acc/Acc/doPost", "tomb", "hapus", "idt", "C6J1-65", "akn", "65").json());
        assertEquals("0", one("SELECT COUNT(*) FROM journal WHERE idtrans='C6J1'"));
        assertEquals(10, ((List<?>) app.get("/acc/Acc/listJournal").json()).size());
        assertEquals("KASIR-KAS BESAR", app.get("/acc/Acc/namaJournal", "akun", "07").json());
        assertEquals("17 Desember 2026", app.get("/acc/Acc/TgBulanTh", "tg", "17/12/2026").json());
        assertEquals("12/17/2026", app.get("/acc/Acc/ConvertDateDMYtoMDY", "tgl", "17/12/2026").json());
    }

    @Test
    public void j33CashBook() throws Exception {
        TestApp app = TestApp.signedIn();
        // An empty date is refused, and so is a first field of 25, which cannot be a month.
        assertEquals(FAIL, app.post("/acc/Kas/doPost", "tgl", "", "angka", "1", "jenis", "D").json());
        assertEquals(FAIL, kas(app, "25/12/2017", "D", "1.000", "C6 tanggal", "besar"));
        assertEquals(OK, kas(app, "11/10/2017", "D", "500.000", "C6 setor", "besar"));
        assertEquals(OK, kas(app, "12/11/2017", "K", "150.000", "C6 listrik", "kecil"));
        String idk = one("SELECT idacc FROM acc WHERE keterangan='C6 listrik'");
        // The cash row stores the amount without separators, the nik as petugas, kategori T, and
        // its own id in cek.
        assertEquals(Arrays.asList("2017-12-11", "K", "150000", "9001", "T", idk),
                TestApp.rows("SELECT tgl, jenis, nilai, petugas, kategori, cek FROM acc WHERE idacc='" + idk + "'").get(0));
        assertTrue(app.get("/acc/Kas/list", "ktgr", "accout", "th", "2017", "bl", "12").body.contains("C6 listrik"));
        assertTrue(app.get("/acc/Kas/listReport", "ktgr", "kast", "th", "2017", "bl", "0", "tg", "0").body.contains("C6 setor"));
        // The opening balance for December is the 500,000 debit from the earlier month, with
        // nothing on the other side.
        assertEquals(Arrays.asList("500,000", "0"),
                first(app.get("/acc/Kas/listReportSaldoAwal", "ktgr", "kast", "th", "2017", "bl", "12", "tg", "0")));
        // A debit dated in the following year must not change the closing balance of the year's
        // December report.
        TestApp.exec("INSERT INTO acc (idacc, tgl, jenis, keterangan, nilai, kategori) VALUES ('C6-next', '2018-01-01', 'D', 'C6 next', 1000, 'T')");
        // Closing balance: 500,000 in minus 150,000 out gives 350,000; the same figure shows for
        // the whole year (bl 0) below.
        assertEquals(Arrays.asList("0", "0", "150,000", "0", "350,000", "0"),
                first(app.get("/acc/Kas/listReportSaldoAkhir", "ktgr", "kast", "th", "2017", "bl", "12", "tg", "0")));
        assertEquals("350,000", first(app.get("/acc/Kas/listReportSaldoAkhir", "ktgr", "kast", "th", "2017", "bl", "0", "tg", "0")).get(4));
        assertEquals(Arrays.asList("150,000"),
                first(app.get("/acc/Kas/listReportKeluar", "ktgr", "jumlah", "th", "2017", "bl", "12", "tg", "0")));
        assertEquals("pindahbesarkecil", app.get("/acc/Kas/jenist", "j", "I").json());
        // The small cash outflow posted three journal lines, the same pattern as the K kecil case
        // in transAccPostsBothCashesAndBothTransfers.
        assertEquals(3, lines(idk).split(";").length);
        // A post carrying idh deletes, taking the display forms of date and amount; it removes the
        // cash row and its journal lines and logs a history entry.
        assertEquals(OK, app.post("/acc/Kas/doPost", "idh", idk, "tglh", "11 Desember 2017", "keth", "C6 listrik", "nilaih", "150,000").json());
        assertEquals("0", one("SELECT COUNT(*) FROM acc WHERE idacc='" + idk + "'"));
        assertEquals("", lines(idk));
        assertEquals("1", one("SELECT COUNT(*) FROM history WHERE keterangan LIKE '<b>Kas-Keluar-Hapus :</b> : 11 Desember 2017/%'"));
    }

    @Test
    public void j34PaymentReceipt() throws Exception {
        TestApp app = TestApp.signedIn();
        order("C6O1", 1000000);
        // Jobs are listed by peringkat, which is why IsiKwitansi below reads "Akta, Balik nama. ".
        TestApp.exec("INSERT INTO kerja (idkerja, idorder, kerja, peringkat) VALUES ('1','C6O1','Akta',1),('2','C6O1','Balik nama',2)");
        pause();
        assertEquals(OK, masuk(app, "C6O1", "lain", "12/05/2026", "400.000", "kecil"));
        String id = one("SELECT idkwitansibayar FROM kwitansibayar WHERE idorder='C6O1'");
        assertEquals(Arrays.asList("2026-12-05", "400000", "lain", "Budi C6"),
                TestApp.rows("SELECT tgl, nilai, jenisp, nama FROM kwitansibayar WHERE idkwitansibayar='" + id + "'").get(0));
        assertEquals(Arrays.asList("D", "400000", "9001", "T"),
                TestApp.rows("SELECT jenis, nilai, petugas, kategori FROM acc WHERE idacc='" + id + "'").get(0));
        // Small cash posts account 06 where big cash posts 07; the receipt id is also the acc id
        // and the journal idtrans.
        assertEquals("06 debet;10 debet;65 kredit;", lines(id));
        List<?> d = (List<?>) app.get("/acc/Masuk/detail", "idi", id).json();
        // The receipt number is the two-digit year, a dash and three digits.
        assertTrue(((String) d.get(0)).matches("26-\\d{3}"));
        // Detail fields one to eight: date month first, name, note, formatted amount, y, payment
        // type, order, and date day first.
        assertEquals(Arrays.asList("12/05/2026", "Budi C6", "DP C6", "400,000", "y", "tunai", "C6O1", "05/12/2026"),
                trim(d.subList(1, 9)));
        assertTrue(app.get("/acc/Masuk/list", "ido", "C6O1").body.contains(id));
        assertEquals("[[\"INV-C6O1\"]]", app.get("/acc/Masuk/inv", "ido", "C6O1").body);
        assertEquals("Akta, Balik nama. ", app.get("/acc/Masuk/IsiKwitansi", "ido", "C6O1").json());
        assertTrue(app.get("/acc/Masuk/listReport", "ktgr", "list", "th", "2026", "bl", "12", "tg", "5").body.contains(id));
        // tomb ganti with idkw edits in place: acc, all three journal lines and the receipt take
        // the new amount and date.
        assertEquals(OK, masuk(app, "C6O1", "lain", "12/06/2026", "450.000", "kecil", "tomb", "ganti", "idkw", id));
        assertEquals("450000 2026-12-06", one("SELECT nilai||' '||tgl FROM acc WHERE idacc='" + id + "'"));
        assertEquals("3", one("SELECT COUNT(*) FROM journal WHERE idtrans='" + id + "' AND nilai=450000 AND tgl='12/06/2026'"));
        assertEquals("450000", one("SELECT nilai FROM kwitansibayar WHERE idkwitansibayar='" + id + "'"));
        assertEquals(FAIL, masuk(app, "C6O1", "lain", "25/12/2026", "1.000", "kecil"));
        // Each receipt in this year waits for a new second; receipt 02 is deleted after 03 is
        // added.
        for (String tg : new String[] {"02", "03", "04"}) {
            pause();
            assertEquals(OK, masuk(app, "C6O1", "lain", "01/" + tg + "/2031", "1.000", "kecil", "ket", "C6 no " + tg));
            if (tg.equals("03")) {
                assertEquals(OK, app.post("/acc/Masuk/doPost", "ido", "C6O1", "tabstatus", "bayar", "tomb", "hapus", "jenisp", "lain", "idkw",
                        one("SELECT idkwitansibayar FROM kwitansibayar WHERE keterangan='C6 no 02'")).json());
            }
        }
        // After the deletion, 03 keeps 31-002 and 04 gets 31-003, so the freed 31-001 is not
        // reused and no number repeats.
        assertEquals("31-002 31-003", one("SELECT string_agg(nokwitansibayar, ' ' ORDER BY tgl) FROM kwitansibayar WHERE extract(YEAR FROM tgl)=2031"));
    }

    /**
     * Same trimming as first, for a list that is not wrapped in an outer array.
     */
    static List<String> trim(List<?> values) {
        List<String> out = new ArrayList<>();
        for (Object v : values) {
            out.add(v == null ? null : ((String) v).trim());
        }
        return out;
    }

    @Test
    public void j35ExpenseReceipt() throws Exception {
        TestApp app = TestApp.signedIn();
        order("C6O2", 1000000);
        // The client name holds an apostrophe, doubled to write it in SQL.
        TestApp.exec("INSERT INTO kerja (idkerja, idorder, kerja, peringkat) VALUES ('1','C6O2','Akta',1); "
                + "UPDATE orderkerja SET nama='Ma''ruf C6' WHERE idorder='C6O2'");
        pause();
        assertEquals(OK, keluar(app, "C6O2", "marketing", "12/07/2026", "200.000", "besar", "ket", "Fee & PPh C6"));
        String id = one("SELECT idbiaya FROM biaya WHERE idorder='C6O2'");
        assertEquals(Arrays.asList("2026-12-07", "200000", "marketing", "9001"),
                TestApp.rows("SELECT tgl, nilai, jenisp, nama FROM biaya WHERE idbiaya='" + id + "'").get(0));
        assertEquals(Arrays.asList("K", "200000", "9001", "T"),
                TestApp.rows("SELECT jenis, nilai, petugas, kategori FROM acc WHERE idacc='" + id + "'").get(0));
        // A marketing expense from big cash credits 07 and 10 and debits 75.
        assertEquals("07 kredit;10 kredit;75 debet;", lines(id));
        // The stored note escapes & as &amp;, while the detail answer below shows the plain text.
        assertTrue(one("SELECT keterangan FROM acc WHERE idacc='" + id + "'").contains("#Fee &amp; PPh C6<br>"));
        List<?> d = (List<?>) app.get("/acc/Keluar/detail", "idi", id).json();
        assertEquals(Arrays.asList("12/07/2026", "Tester", "Fee & PPh C6", "200,000", "y", "tunai", "C6O2", "07/12/2026"), trim(d.subList(1, 9)));
        assertTrue(app.get("/acc/Keluar/list", "ido", "C6O2").body.contains(id));
        assertEquals("[[\"INV-C6O2\"]]", app.get("/acc/Keluar/inv", "ido", "C6O2").body);
        assertEquals("Akta. ", app.get("/acc/Keluar/IsiKwitansi", "ido", "C6O2").json());
        // The page's methods are also called directly with the database name, outside HTTP;
        // IsiKwitansi gives the same text as the endpoint.
        Keluar page = new Keluar();
        page.jumlahnilaiMarketing(TestApp.DB, "C6O2");
        assertEquals("Akta. ", page.IsiKwitansi(TestApp.DB, "C6O2"));
        assertTrue(app.get("/acc/Keluar/listReport", "ktgr", "list", "th", "2026", "bl", "12", "tg", "7").body.contains(id));
        assertEquals(1L, app.get("/acc/Keluar/jumlahItem", "ido", "C6O2").json());
        assertEquals(id, ((List<?>) ((List<?>) app.get("/acc/Keluar/listMarketing", "ido", "C6O2").json()).get(0)).get(0));
        assertEquals("200,000", ((String) app.get("/acc/Keluar/jumlahnilaiMarketing", "ido", "C6O2").json()).trim());
        assertEquals(OK, keluar(app, "C6O2", "marketing", "12/08/2026", "250.000", "besar", "tomb", "ganti", "idkw", id));
        assertEquals("250000 2026-12-08", one("SELECT nilai||' '||tgl FROM acc WHERE idacc='" + id + "'"));
        assertEquals("3", one("SELECT COUNT(*) FROM journal WHERE idtrans='" + id + "' AND nilai=250000 AND tgl='12/08/2026'"));
        assertEquals("250000", one("SELECT nilai FROM biaya WHERE idbiaya='" + id + "'"));
        // A day-first date is refused for expenses too.
        assertEquals(FAIL, keluar(app, "C6O2", "biaya", "25/12/2026", "1.000", "besar"));
        for (String tg : new String[] {"02", "03", "04"}) {
            pause();
            assertEquals(OK, keluar(app, "C6O2", "biaya", "01/" + tg + "/2031", "1.000", "besar", "ket", "C6 no " + tg));
            if (tg.equals("03")) {
                assertEquals(OK, app.post("/acc/Keluar/doPost", "ido", "C6O2", "tabstatus", "keluar", "tomb", "hapus", "jenisp", "biaya", "idkw",
                        one("SELECT idbiaya FROM biaya WHERE keterangan='C6 no 02'")).json());
            }
        }
        // Expense numbers follow the same per-year rule as receipt numbers above.
        assertEquals("31-002 31-003", one("SELECT string_agg(nobiaya, ' ' ORDER BY tgl) FROM biaya WHERE extract(YEAR FROM tgl)=2031"));
    }

    @Test
    public void j40Receivables() throws Exception {
        TestApp app = TestApp.signedIn();
        order("C6O4", 900000);
        TestApp.exec("INSERT INTO kerja (idkerja, idorder, kerja, peringkat) VALUES ('1','C6O4','Akta',1); "
                + "INSERT INTO kwitansibayar (idkwitansibayar, idorder, tgl, nilai) VALUES ('C6B4','C6O4','12/02/2026',300000); "
                + "INSERT INTO biaya (idbiaya, idorder, tgl, nilai) VALUES ('C6E4','C6O4','12/02/2026',100000); "
                + "INSERT INTO titip (idtitip, idorder, tgl, nilai, kategori) VALUES ('C6T4a','C6O4','12/02/2026',50000,'tin'),"
                + "('C6T4b','C6O4','12/03/2026',20000,'tout')");
        // The open count is read first because other tests' orders in the shared database count
        // too; marking this order paid must lower it by exactly one.
        long open = (Long) app.get("/acc/Order/belumlunas").json();
        List<String> d = first(app.get("/acc/Order/detailOrder", "ido", "C6O4"));
        // Invoice 900,000, paid 300,000 and balance 600,000 (900,000 minus 300,000), then the
        // 100,000 expense.
        assertEquals(Arrays.asList("900,000", "300,000", null, "600,000", "100,000", "800,000", "Kat C6O4"), d.subList(7, 14));
        assertEquals("[[\"1\",\"Akta\",null]]", app.get("/acc/Order/kerjaOrder", "ido", "C6O4").body);
        // Filters by this order's number across all categories for the year, every month (bl 0).
        String[] q = {"cari", "N/C6O4", "kwi", "", "ktc", "all", "th", "2026", "bl", "0", "orderktgr", ""};
        List<String> l = first(app.get("/acc/Order/list", q));
        // Column 11 is the net deposit: 50,000 in minus 20,000 out gives 30,000.
        assertEquals(Arrays.asList("C6O4", "900,000", "300,000", "100,000", "30,000"),
                Arrays.asList(l.get(0), l.get(6), l.get(7), l.get(9), l.get(11)));
        assertEquals(Arrays.asList("900,000", "300,000", "100,000", "30,000"), first(app.get("/acc/Order/listjumlah", q)));
        assertEquals(Arrays.asList("600,000"), first(app.get("/acc/Order/listPiutang", "ktgr", "jumlah", "ktc", "KC6O4")));
        assertEquals("600,000", first(app.get("/acc/Order/listPiutang", "ktgr", "list", "ktc", "KC6O4")).get(8));
        // Marking the order lunas removes it from the receivables list, which then answers an
        // empty array.
        assertEquals(1L, app.post("/acc/Order/lunas", "ido", "C6O4", "lunas", "lunas").json());
        assertEquals("lunas", one("SELECT bayar FROM orderkerja WHERE idorder='C6O4'"));
        assertEquals(open - 1, app.get("/acc/Order/belumlunas").json());
        assertEquals("[]", app.get("/acc/Order/listPiutang", "ktgr", "list", "ktc", "KC6O4").body);
    }

    @Test
    public void j41Deposits() throws Exception {
        TestApp app = TestApp.signedIn();
        order("C6O3", 1000000);
        pause();
        // A pajak receipt and a pajak expense each also add a deposit row, of category tin and
        // tout.
        assertEquals(OK, masuk(app, "C6O3", "pajak", "12/09/2026", "500.000", "besar"));
        pause();
        assertEquals(OK, keluar(app, "C6O3", "pajak", "12/10/2026", "200.000", "besar"));
        List<?> list = (List<?>) app.get("/acc/Titip/list", "ido", "C6O3").json();
        assertEquals(2, list.size());
        assertEquals(Arrays.asList("tin", "tout"), Arrays.asList(((List<?>) list.get(0)).get(6), ((List<?>) list.get(1)).get(6)));
        // Deposits in, out, and the unformatted difference: 500,000 minus 200,000 gives 300000.
        assertEquals(Arrays.asList("500,000", "200,000", "300000"), first(app.get("/acc/Titip/jml", "ido", "C6O3")));
    }

    @Test
    public void transAccPostsBothCashesAndBothTransfers() throws Exception {
        TestApp app = TestApp.signedIn();
        String[][] cases = {
            {"D", "besar", "07 debet;10 debet;"},
            {"D", "kecil", "06 debet;10 debet;"},
            {"K", "besar", "07 kredit;10 kredit;89 debet;"},
            {"K", "kecil", "06 kredit;10 kredit;89 debet;"},
            {"I", "besar", "06 debet;07 kredit;"},
            {"O", "besar", "06 kredit;07 debet;"}};
        for (int i = 0; i < cases.length; i++) {
            // Each case gets its own day of the same month and its own description, which are used
            // to find its row.
            assertEquals(OK, kas(app, "03/0" + (i + 1) + "/2018", cases[i][0], "10.000", "C6 trans " + i, cases[i][1]));
            String id = one("SELECT idacc FROM acc WHERE keterangan='C6 trans " + i + "'");
            assertEquals(cases[i][2], lines(id));
            // The total line count equals the count of lines with the expected amount, date, note
            // and petugas, so every line must match; the lines check above ensures there are lines
            // at all.
            assertEquals(one("SELECT COUNT(*) FROM journal WHERE idtrans='" + id + "'"), one("SELECT COUNT(*) FROM journal WHERE idtrans='"
                    + id + "' AND nilai=10000 AND tgl='03/0" + (i + 1) + "/2018' AND keterangan='C6 trans " + i + "' AND petugas='Tester'"));
        }
    }

    @Test
    public void deletingOrCancellingAReceiptRemovesItsJournalLines() throws Exception {
        TestApp app = TestApp.signedIn();
        order("C6O5", 1000000);
        pause();
        assertEquals(OK, masuk(app, "C6O5", "lain", "12/11/2026", "300.000", "besar"));
        String in = one("SELECT idkwitansibayar FROM kwitansibayar WHERE idorder='C6O5'");
        assertEquals("07 debet;10 debet;65 kredit;", lines(in));
        // Deleting a receipt removes its kwitansibayar row, its acc row and all its journal lines.
        assertEquals(OK, app.post("/acc/Masuk/doPost", "ido", "C6O5", "tabstatus", "bayar", "tomb", "hapus", "idkw", in,
                "jenisp", "lain", "nokw", "x").json());
        assertEquals("0", one("SELECT COUNT(*) FROM kwitansibayar WHERE idkwitansibayar='" + in + "'"));
        assertEquals("0", one("SELECT COUNT(*) FROM acc WHERE idacc='" + in + "'"));
        assertEquals("", lines(in));
        pause();
        assertEquals(OK, keluar(app, "C6O5", "pajak", "12/12/2026", "100.000", "kecil"));
        String out = one("SELECT idbiaya FROM biaya WHERE idorder='C6O5'");
        assertEquals("06 kredit;10 kredit;51 debet;", lines(out));
        // Cancelling with status n keeps the expense row and its linked deposit row (same id) but
        // marks both n, while the acc row and journal lines go.
        assertEquals(OK, app.post("/acc/Keluar/doPost", "ido", "C6O5", "tabstatus", "keluar", "tomb", "batal", "idkw", out,
                "jenisp", "pajak", "status", "n", "nokw", "x").json());
        assertEquals("n n", one("SELECT b.status||' '||t.status FROM biaya b, titip t WHERE b.idbiaya='" + out + "' AND t.idtitip=b.idbiaya"));
        assertEquals("0", one("SELECT COUNT(*) FROM acc WHERE idacc='" + out + "'"));
        assertEquals("", lines(out));
    }

    @Test
    public void aReceiptWithoutADateTakesToday() throws Exception {
        TestApp app = TestApp.signedIn();
        order("C6O6", 1000000);
        pause();
        // An empty date makes the receipt, its cash row and its three journal lines all take
        // today's date.
        assertEquals(OK, masuk(app, "C6O6", "lain", "", "100.000", "kecil"));
        String in = one("SELECT idkwitansibayar FROM kwitansibayar WHERE idorder='C6O6' AND tgl=CURRENT_DATE");
        assertEquals("1", one("SELECT COUNT(*) FROM acc WHERE idacc='" + in + "' AND tgl=CURRENT_DATE"));
        assertEquals("3", one("SELECT COUNT(*) FROM journal WHERE idtrans='" + in + "' AND tgl=CURRENT_DATE"));
        pause();
        assertEquals(OK, keluar(app, "C6O6", "lain", "", "50.000", "kecil"));
        String out = one("SELECT idbiaya FROM biaya WHERE idorder='C6O6' AND tgl=CURRENT_DATE");
        assertEquals("1", one("SELECT COUNT(*) FROM acc WHERE idacc='" + out + "' AND tgl=CURRENT_DATE"));
        assertEquals("3", one("SELECT COUNT(*) FROM journal WHERE idtrans='" + out + "' AND tgl=CURRENT_DATE"));
        pause();
        // Leaving out tgl entirely also dates the receipt today, as the count of two per table
        // below confirms.
        assertEquals(OK, app.post("/acc/Masuk/doPost", "ido", "C6O6", "tabstatus", "bayar", "tomb", "tambah", "jenisp", "lain",
                "nm", "Budi C6", "ket", "DP C6", "angka", "1.000", "jenis", "tunai", "kasbesarkecil", "kecil").json());
        pause();
        assertEquals(OK, app.post("/acc/Keluar/doPost", "ido", "C6O6", "tabstatus", "keluar", "tomb", "tambah", "jenisp", "lain",
                "nm", "9001", "ket", "Fee C6", "angka1", "1.000", "jenis", "tunai", "kasbesarkecil", "kecil").json());
        assertEquals("2 2", one("SELECT (SELECT COUNT(*) FROM kwitansibayar WHERE idorder='C6O6' AND tgl=CURRENT_DATE)||' '||"
                + "(SELECT COUNT(*) FROM biaya WHERE idorder='C6O6' AND tgl=CURRENT_DATE)"));
    }

    @Test
    public void aBalanceWithNoPaymentShowsTheFullAmount() throws Exception {
        TestApp app = TestApp.signedIn();
        order("C6O7", 700000);
        TestApp.exec("INSERT INTO titip (idtitip, idorder, tgl, nilai, kategori) VALUES ('C6T7','C6O7','12/02/2026',40000,'tin')");
        List<String> d = first(app.get("/acc/Order/detailOrder", "ido", "C6O7"));
        // With no payment and no expense, paid and expense are 0 and both balance columns equal
        // the full 700,000 invoice.
        assertEquals(Arrays.asList("700,000", "0", "700,000", "0", "700,000"), Arrays.asList(d.get(7), d.get(8), d.get(10), d.get(11), d.get(12)));
        assertEquals(Arrays.asList("700,000"), first(app.get("/acc/Order/listPiutang", "ktgr", "jumlah", "ktc", "KC6O7")));
        String[] q = {"cari", "N/C6O7", "kwi", "", "ktc", "all", "th", "2026", "bl", "0", "orderktgr", ""};
        assertEquals("40,000", first(app.get("/acc/Order/list", q)).get(11));
        assertEquals("40,000", first(app.get("/acc/Order/listjumlah", q)).get(3));
        // Deposits in, no out (null), and the unformatted total 40000.
        assertEquals(Arrays.asList("40,000", null, "40000"), first(app.get("/acc/Titip/jml", "ido", "C6O7")));
    }
}
