/*
 * Drives the accounting endpoints end to end through TestApp: each test seeds rows with SQL, calls
 * endpoints over HTTP, then checks both the JSON replies and the stored rows. Invoices are made
 * from an order, filled by hand or from a draft, totalled, renumbered, cancelled and deleted;
 * invoice drafts and monthly expense drafts are handled on their own; salaries are built from a
 * master row, the staff member's orders and a post. Calls that create rows of one table back to
 * back are spaced with nextSecond, except where a same-second invoice is the point. Amounts go in
 * with dot or comma thousands and come back formatted, so checks compare trimmed strings.
 */
package obtatia.xskn.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import obtatia.xskn.TestApp;

/** Invoices (J36), draft invoices (J37), monthly expense drafts (J38) and payroll (J39) through the start. */
public class InvoicePayrollTest {
    /**
     * The write endpoints here answer with one of these two exact strings, so comparing a reply
     * with OK or FAIL checks acceptance or refusal.
     */
    static final String OK = "<br>Data berhasil disimpan !!!", FAIL = "<br>Data gagal disimpan !!!";

    /**
     * A JSON array arrives as a List and a table as a List of row Lists; the cast throws
     * ClassCastException if a reply is not an array.
     */
    static List<?> list(Object json) {
        return (List<?>) json;
    }

    /**
     * Reads one string cell of a table reply, trimmed because amounts come back right-aligned with
     * leading spaces, as the expense list row "             350,000" shows; a non-string cell
     * throws ClassCastException.
     */
    static String cell(Object json, int row, int col) {
        return ((String) list(list(json).get(row)).get(col)).trim();
    }

    /** Waits for the next second: ids are the current timestamp to the second. */
    static void nextSecond() throws InterruptedException {
        // Sleeping 1100 ms rather than 1000 leaves a margin so the clock has surely passed the
        // second of the previous id.
        Thread.sleep(1100);
    }

    /**
     * Makes a fresh invoice for order ido and returns the new id from the reply, waiting first so
     * the id cannot share a second with an earlier row.
     */
    static String newInvoice(TestApp app, String ido) throws Exception {
        nextSecond();
        return (String) app.post("/acc/Invoice/InvAdd", "ido", ido).json();
    }

    @Test
    public void invoiceIsMadeFilledEditedAndDeleted() throws Exception {
        TestApp app = TestApp.signedIn();
        // The order has two work rows; the new invoice takes its recipient and officer from the
        // order and starts with total and discount 0.
        TestApp.exec("INSERT INTO orderkerja (idorder, nomor, tgl, nama, petugas) VALUES ('IPO1','IP1',CURRENT_DATE,'Ibu Rina','9001'); "
                + "INSERT INTO kerja (idkerja, peringkat, kerja, idorder) VALUES ('1',1,'Akta Jual Beli','IPO1'), ('2',2,'Balik Nama','IPO1')");
        String id = newInvoice(app, "IPO1");
        assertEquals(Arrays.asList("Ibu Rina", "9001", "0", "0", "IPO1"),
                TestApp.rows("SELECT penerima, petugas, jumlah, diskon, idorder FROM kwitansi WHERE idkwitansi='" + id + "'").get(0));
        // cekInv answers 1 while the invoice exists and 0 once it is deleted.
        assertEquals(1L, app.get("/acc/Invoice/cekInv", "idkw", id).json());
        // tambahIsiInv2 replies null but copies the order's two work rows into the invoice as
        // items worth 0, which is why InvIsi lists them first.
        assertEquals(null, app.post("/acc/Invoice/tambahIsiInv2", "ido", "IPO1", "idkw", id).json());
        // Dot thousands are read, so "1.500.000" is stored as 1500000; the quote in the item name
        // does not break the insert.
        assertEquals(OK, app.post("/acc/Invoice/doPostInvIsi", "idkw", id, "tomb", "TAMBAH", "item", "Biaya 'PNBP'", "nil", "1.500.000").json());
        // GANTI edits the item at peringkat 3, the one added after the two copied items; nil0
        // carries the old value 1500000 and nil1 the new 2000000, so the total ends at 2,000,000.
        assertEquals(OK, app.post("/acc/Invoice/doPostInvIsi", "idkw", id, "tomb", "GANTI", "item", "PNBP", "nil1", "2.000.000",
                "nil0", "1500000", "peringkat", "3").json());
        // With tomb x and nild the discount is set, here to 100,000.
        assertEquals(OK, app.post("/acc/Invoice/doPostInvIsi", "idkw", id, "tomb", "x", "nild", "100.000").json());
        // A currency prefix makes the amount unreadable, so the item is refused and the total
        // stays at 2,000,000.
        assertEquals(FAIL, app.post("/acc/Invoice/doPostInvIsi", "idkw", id, "tomb", "TAMBAH", "item", "Salinan", "nil", "Rp 50.000").json());
        Object isi = app.get("/acc/Invoice/InvIsi", "idi", id).json();
        assertEquals(3, list(isi).size());
        // Items come back in peringkat order with comma thousands: the two copied items at 0, then
        // the renamed item at 2,000,000.
        assertEquals("Akta Jual Beli|0|Balik Nama|0|PNBP|2,000,000", cell(isi, 0, 0) + "|" + cell(isi, 0, 1) + "|"
                + cell(isi, 1, 0) + "|" + cell(isi, 1, 1) + "|" + cell(isi, 2, 0) + "|" + cell(isi, 2, 1));
        List<?> d = list(app.get("/acc/Invoice/InvDetail", "idi", id).json());
        // InvDetail holds recipient, officer name (the signed-in user 9001 shows as Tester),
        // total, discount, net and status; net is 2,000,000 − 100,000 = 1,900,000 and a new
        // invoice has status y.
        assertEquals("Ibu Rina|Tester|2,000,000|100,000|1,900,000|y", d.get(2) + "|" + d.get(3) + "|"
                + ((String) d.get(5)).trim() + "|" + ((String) d.get(6)).trim() + "|" + ((String) d.get(7)).trim() + "|" + d.get(8));
        Object ls = app.get("/acc/Invoice/list", "ido", "IPO1").json();
        // The per-order list shows the net, not the gross, in column 5.
        assertEquals(id + "|1,900,000", cell(ls, 0, 0) + "|" + cell(ls, 0, 5));

        // tgl is read month first: the first field becomes the month of the stored year-month-day
        // date.
        assertEquals(OK, app.post("/acc/Invoice/doPostInv", "idkw", id, "tomb", "ganti", "nama", "Bu Rina", "ket", "Lunas",
                "rek", "R1", "tgl", "03/05/2019", "nokw", "x").json());
        assertEquals(OK, app.post("/acc/Invoice/doPostInv", "idkw", id, "tomb", "ganti-nomor", "nokw", "19-'77").json());
        // batal stores the sent status n; the row checked below holds the results of all three
        // calls.
        assertEquals(OK, app.post("/acc/Invoice/doPostInv", "idkw", id, "tomb", "batal", "status", "n", "nokw", "19-77").json());
        assertEquals(Arrays.asList("19-77", "2019-03-05", "Bu Rina", "Lunas", "R1", "n"),
                TestApp.rows("SELECT nokwitansi, tgl, penerima, keterangan, rekening, status FROM kwitansi WHERE idkwitansi='" + id + "'").get(0));
        // An empty recipient is refused.
        assertEquals(FAIL, app.post("/acc/Invoice/doPostInv", "idkw", id, "tomb", "ganti", "nama", "", "ket", "x", "rek", "").json());
        // A first date field of 31 is no month, so the date is rejected and the whole edit fails.
        assertEquals(FAIL, app.post("/acc/Invoice/doPostInv", "idkw", id, "tomb", "ganti", "nama", "Bu Rina", "ket", "Lunas", "rek", "R1", "tgl", "31/12/2019").json());
        // an empty account is no account
        assertEquals(OK, app.post("/acc/Invoice/doPostInv", "idkw", id, "tomb", "ganti", "nama", "Bu Rina", "ket", "Lunas", "rek", "", "tgl", "03/05/2019").json());
        assertEquals(null, TestApp.one("SELECT rekening FROM kwitansi WHERE idkwitansi='" + id + "'"));

        // hapus removes the invoice with all its items and writes one history line naming the
        // number and the user.
        assertEquals(OK, app.post("/acc/Invoice/doPostInv", "idkw", id, "tomb", "hapus", "nokw", "19-77").json());
        assertEquals("0", TestApp.one("SELECT (SELECT COUNT(*) FROM kwitansi WHERE idkwitansi='" + id + "')"
                + " + (SELECT COUNT(*) FROM kwitansiisi WHERE kwitansi='" + id + "')"));
        assertEquals(0L, app.get("/acc/Invoice/cekInv", "idkw", id).json());
        assertEquals("1", TestApp.one("SELECT COUNT(*) FROM history WHERE keterangan='<b>INVOICE-Hapus :</b> : 19-77' AND petugas='Tester'"));
    }

    @Test
    public void invoiceNumberDraftCopyItemDeleteAndReports() throws Exception {
        TestApp app = TestApp.signedIn();
        TestApp.exec("INSERT INTO kategoricust VALUES ('IPK','Bank IP'); INSERT INTO orderkerja (idorder, nomor, tgl, nama, petugas, kategori) "
                + "VALUES ('IPO2','IP2',CURRENT_DATE,'PT Maju','9001','IPK')");
        // the number is YY-NNN: this year's invoices plus one, padded to three digits
        int n = Integer.parseInt(TestApp.one("SELECT COUNT(*) FROM kwitansi WHERE extract(YEAR FROM tgl)=extract(YEAR FROM CURRENT_DATE)")) + 1;
        String a = newInvoice(app, "IPO2");
        assertEquals(TestApp.one("SELECT to_char(CURRENT_DATE,'YY')") + "-" + String.format("%03d", n),
                TestApp.one("SELECT nokwitansi FROM kwitansi WHERE idkwitansi='" + a + "'"));
        // a second invoice in the same second is an invoice of its own with the next number
        String a2 = (String) app.post("/acc/Invoice/InvAdd", "ido", "IPO2").json();
        // The idkwitansi<>a condition makes the lookup return null, failing the check, if a2 came
        // back equal to a.
        assertEquals(TestApp.one("SELECT to_char(CURRENT_DATE,'YY')") + "-" + String.format("%03d", n + 1),
                TestApp.one("SELECT nokwitansi FROM kwitansi WHERE idkwitansi='" + a2 + "' AND idkwitansi<>'" + a + "'"));
        // a draft without items leaves an invoice without items at 0
        TestApp.exec("INSERT INTO draft_invoice VALUES ('IPD0','Draft IP kosong',0)");
        // A draft is applied with draft=1, its id idd and its name ndd.
        assertEquals(OK, app.post("/acc/Invoice/doPostInvIsi", "idkw", a2, "draft", "1", "idd", "IPD0", "ndd", "Draft IP kosong").json());
        assertEquals("0", TestApp.one("SELECT jumlah FROM kwitansi WHERE idkwitansi='" + a2 + "'"));

        // a draft's items are appended after the invoice's own, and jumlah becomes the sum of all items
        TestApp.exec("INSERT INTO draft_invoice VALUES ('IPD1','Draft IP',0); INSERT INTO draft_invoice_item VALUES "
                + "('IPD1a','IPD1',2,'PNBP',500000), ('IPD1b','IPD1',1,'Jasa',2500000)");
        // The reply is not checked; Materai at 10,000 takes peringkat 1.
        app.post("/acc/Invoice/doPostInvIsi", "idkw", a, "tomb", "TAMBAH", "item", "Materai", "nil", "10.000");
        assertTrue(list(app.get("/acc/Invoice/listInvDraft").json()).contains(Arrays.asList("IPD1", "Draft IP")));
        assertEquals(OK, app.post("/acc/Invoice/doPostInvIsi", "idkw", a, "draft", "1", "idd", "IPD1", "ndd", "Draft IP").json());
        // The draft's items keep their own peringkat order, Jasa then PNBP, shifted past the
        // invoice's last position: Materai 1, Jasa 2, PNBP 3.
        assertEquals(Arrays.asList(Arrays.asList("Materai", "1"), Arrays.asList("Jasa", "2"), Arrays.asList("PNBP", "3")),
                TestApp.rows("SELECT item, peringkat FROM kwitansiisi WHERE kwitansi='" + a + "' ORDER BY peringkat"));
        // 10,000 + 2,500,000 + 500,000 = 3,010,000.
        assertEquals("3010000", TestApp.one("SELECT jumlah FROM kwitansi WHERE idkwitansi='" + a + "'"));

        // an item is deleted by its position and its stamp, and its value leaves jumlah
        String idh = TestApp.one("SELECT item2 FROM kwitansiisi WHERE kwitansi='" + a + "' AND peringkat=2");
        assertEquals(OK, app.post("/acc/Invoice/doPostInvIsi", "idkw", a, "idh", idh, "prk", "2").json());
        // Removing Jasa gives 3,010,000 − 2,500,000 = 510,000 and leaves two items.
        assertEquals("510000|2", TestApp.one("SELECT jumlah || '|' || (SELECT COUNT(*) FROM kwitansiisi WHERE kwitansi='" + a
                + "') FROM kwitansi WHERE idkwitansi='" + a + "'"));
        // the same delete sent again leaves jumlah as it is; an item added after it takes the next position
        app.post("/acc/Invoice/doPostInvIsi", "idkw", a, "idh", idh, "prk", "2");
        // The repeat finds no matching row, so the value is not subtracted twice.
        assertEquals("510000", TestApp.one("SELECT jumlah FROM kwitansi WHERE idkwitansi='" + a + "'"));
        assertEquals(OK, app.post("/acc/Invoice/doPostInvIsi", "idkw", a, "tomb", "TAMBAH", "item", "Salinan", "nil", "0").json());
        // The new position is the highest one left plus one, 3 + 1 = 4, not the item count plus
        // one, so the gap at 2 stays.
        assertEquals("1 3 4", TestApp.one("SELECT string_agg(peringkat::text, ' ' ORDER BY peringkat) FROM kwitansiisi WHERE kwitansi='" + a + "'"));
        // without idkw nothing is done
        assertEquals("", app.post("/acc/Invoice/doPostInvIsi", "tomb", "TAMBAH", "item", "X", "nil", "1").json());

        // reports: the total counts only live invoices; the rows show every status but only of invoices with an order
        app.post("/acc/Invoice/doPostInv", "idkw", a, "tomb", "ganti", "nama", "PT Maju", "ket", "", "rek", "R", "tgl", "07/14/2018");
        // b is 1,000,000 on day 20 of the same month and is then cancelled to status n.
        String b = newInvoice(app, "IPO2");
        app.post("/acc/Invoice/doPostInvIsi", "idkw", b, "tomb", "TAMBAH", "item", "Jasa", "nil", "1.000.000");
        app.post("/acc/Invoice/doPostInv", "idkw", b, "tomb", "ganti", "nama", "PT Maju", "ket", "", "rek", "R", "tgl", "07/20/2018");
        app.post("/acc/Invoice/doPostInv", "idkw", b, "tomb", "batal", "status", "n");
        // IPO-none names no seeded order, yet the invoice is still made and filled.
        String c = newInvoice(app, "IPO-none");
        app.post("/acc/Invoice/doPostInvIsi", "idkw", c, "tomb", "TAMBAH", "item", "Jasa", "nil", "40.000");
        app.post("/acc/Invoice/doPostInv", "idkw", c, "tomb", "ganti", "nama", "Tanpa Order", "ket", "", "rek", "R", "tgl", "07/14/2018");
        // Total for the month: a 510,000 + c 40,000 = 550,000; b is left out as status n, while c
        // counts although it has no order.
        assertEquals("550,000", cell(app.get("/acc/Invoice/listReport", "ktgr", "jumlah", "th", "2018", "bl", "7", "tg", "0").json(), 0, 0));
        // bl 0 widens the range to the whole year, and the total stays 550,000.
        assertEquals("550,000", cell(app.get("/acc/Invoice/listReport", "ktgr", "jumlah", "th", "2018", "bl", "0", "tg", "0").json(), 0, 0));
        // tg 14 narrows the range to one day; a and c are both on day 14, so the total is still
        // 550,000.
        assertEquals("550,000", cell(app.get("/acc/Invoice/listReport", "ktgr", "jumlah", "th", "2018", "bl", "7", "tg", "14").json(), 0, 0));
        // The month's rows hold a and b but not c; column 6 is the amount, 9 the customer category
        // name reached through the order, 10 the status.
        Object rows = app.get("/acc/Invoice/listReport", "ktgr", "list", "th", "2018", "bl", "7", "tg", "0").json();
        assertEquals(2, list(rows).size());
        assertEquals(a + "|510,000|Bank IP|y|" + b + "|1,000,000|n", cell(rows, 0, 0) + "|" + cell(rows, 0, 6) + "|" + cell(rows, 0, 9)
                + "|" + cell(rows, 0, 10) + "|" + cell(rows, 1, 0) + "|" + cell(rows, 1, 6) + "|" + cell(rows, 1, 10));
        // Only b falls on day 20.
        assertEquals(1, list(app.get("/acc/Invoice/listReport", "ktgr", "list", "th", "2018", "bl", "7", "tg", "20").json()).size());
        assertEquals(2, list(app.get("/acc/Invoice/listReport", "ktgr", "list", "th", "2018", "bl", "0", "tg", "0").json()).size());
    }

    @Test
    public void draftInvoiceAndItsItems() throws Exception {
        TestApp app = TestApp.signedIn();
        // The quote in the name is stored as sent, hence the doubled quote in the lookup below.
        assertEquals(OK, app.post("/acc/DraftInvoice/doPost", "tomb", "tambah", "invoice", "IP Draft 'A'").json());
        String idd = TestApp.one("SELECT iddraft FROM draft_invoice WHERE draft='IP Draft ''A'''");
        assertEquals(OK, app.post("/acc/DraftInvoice/doPost", "tomb", "ganti", "idd", idd, "invoice", "IP Draft B").json());
        // Items get timestamp ids, so each item-tambah waits for a second of its own.
        nextSecond();
        assertEquals(OK, app.post("/acc/DraftInvoice/doPost", "tomb", "item-tambah", "idd", idd, "item", "Jasa", "jml", "2.500.000").json());
        nextSecond();
        assertEquals(OK, app.post("/acc/DraftInvoice/doPost", "tomb", "item-tambah", "idd", idd, "item", "PNBP", "jml", "500.000").json());
        // The Rp prefix makes the amount unreadable, so the item is refused.
        assertEquals(FAIL, app.post("/acc/DraftInvoice/doPost", "tomb", "item-tambah", "idd", idd, "item", "Materai", "jml", "Rp 10.000").json());
        Object items = app.get("/acc/DraftInvoice/listItm", "idd", idd).json();
        // listItm columns are id, position counted from 1 in insertion order, name and
        // comma-formatted value.
        assertEquals("1|Jasa|2,500,000|2|PNBP|500,000", cell(items, 0, 1) + "|" + cell(items, 0, 2) + "|" + cell(items, 0, 3) + "|"
                + cell(items, 1, 1) + "|" + cell(items, 1, 2) + "|" + cell(items, 1, 3));
        // item-ganti picks the item by its id idi and replaces both its name and its value.
        assertEquals(OK, app.post("/acc/DraftInvoice/doPost", "tomb", "item-ganti", "idd", idd, "idi", cell(items, 1, 0), "item", "PNBP 2",
                "jml", "600.000").json());
        // jumlahNilai sums the items, 2,500,000 + 600,000, and formats the sum with dots, unlike
        // listItm's commas.
        assertEquals("3.100.000", app.get("/acc/DraftInvoice/jumlahNilai", "idd", idd).json());
        assertTrue(list(app.get("/acc/DraftInvoice/listInv").json()).contains(Arrays.asList(idd, "IP Draft B", "3.100.000")));
        assertEquals(OK, app.post("/acc/DraftInvoice/doPost", "tomb", "item-hapus", "idd", idd, "idi", cell(items, 0, 0)).json());
        // Deleting the first item by its id leaves only the edited one, stored unformatted as
        // 600000.
        assertEquals(Arrays.asList(Arrays.asList("PNBP 2", "600000")),
                TestApp.rows("SELECT item, nilai FROM draft_invoice_item WHERE invoice='" + idd + "'"));

        // hapus-draft removes the draft with its items; hapus of a missing draft reports a failure
        assertEquals(OK, app.post("/acc/DraftInvoice/doPost", "tomb", "hapus-draft", "idd", idd, "invoice", "IP Draft B").json());
        assertEquals("0", TestApp.one("SELECT (SELECT COUNT(*) FROM draft_invoice WHERE iddraft='" + idd + "')"
                + " + (SELECT COUNT(*) FROM draft_invoice_item WHERE invoice='" + idd + "')"));
        assertEquals(FAIL, app.post("/acc/DraftInvoice/doPost", "tomb", "hapus", "idd", idd).json());
    }

    @Test
    public void monthlyExpenseDraftsAndThoseLeftToPay() throws Exception {
        TestApp app = TestApp.signedIn();
        // Dot and comma thousands are both read: "1.250.000" and "300,000" become 1250000 and
        // 300000.
        assertEquals(OK, app.post("/acc/DraftKeluarBulanan/doPost", "tomb", "tambah", "nama", "IP Listrik", "nil", "1.250.000").json());
        nextSecond();
        assertEquals(OK, app.post("/acc/DraftKeluarBulanan/doPost", "tomb", "tambah", "nama", "IP Air", "nil", "300,000").json());
        // An empty amount is refused.
        assertEquals(FAIL, app.post("/acc/DraftKeluarBulanan/doPost", "tomb", "tambah", "nama", "IP Sewa", "nil", "").json());
        assertEquals(Arrays.asList(Arrays.asList("IP Air", "300000"), Arrays.asList("IP Listrik", "1250000")),
                TestApp.rows("SELECT nama, nilai FROM acc_draft_pengeluaran_bulanan WHERE nama LIKE 'IP %' ORDER BY nama"));
        String air = TestApp.one("SELECT idt FROM acc_draft_pengeluaran_bulanan WHERE nama='IP Air'");
        assertEquals(OK, app.post("/acc/DraftKeluarBulanan/doPost", "tomb", "ganti", "idt", air, "nama", "IP Air PAM", "nil", "350.000").json());
        Object ls = app.get("/acc/DraftKeluarBulanan/list").json();
        // list pads the value on the left, so the expected string keeps its spaces.
        assertTrue(ls.toString(), list(ls).contains(Arrays.asList(air, "IP Air PAM", "             350,000")));

        // a draft counts as paid when a cash line of this month names it; last month's does not count
        TestApp.exec("INSERT INTO acc (idacc, tgl, jenis, keterangan, nilai) VALUES ('IPA1', CURRENT_DATE, 'K', 'Bayar ip listrik', 1250000), "
                + "('IPA2', CURRENT_DATE - interval '1 month', 'K', 'Bayar IP Air PAM', 350000)");
        // The draft name matches the cash line regardless of case, so IP Listrik counts as paid.
        assertEquals(true, app.get("/acc/DraftKeluarBulanan/cekBayarBulanSkrg", "nama", "IP Listrik").json());
        // Air PAM's only payment is a month old, so it is still unpaid.
        assertEquals(false, app.get("/acc/DraftKeluarBulanan/cekBayarBulanSkrg", "nama", "IP Air PAM").json());
        String form = app.get("/acc/DraftKeluarBulanan/listForm").body;
        // listForm lists only unpaid drafts and closes with a row of three nulls.
        assertTrue(form, form.contains("\"IP Air PAM\"") && !form.contains("IP Listrik") && form.endsWith("[null,null,null]]"));

        assertEquals(OK, app.post("/acc/DraftKeluarBulanan/doPost", "tomb", "hapus", "idt", air).json());
        assertEquals("0", TestApp.one("SELECT COUNT(*) FROM acc_draft_pengeluaran_bulanan WHERE idt='" + air + "'"));
        // Deleting a draft that is already gone fails.
        assertEquals(FAIL, app.post("/acc/DraftKeluarBulanan/doPost", "tomb", "hapus", "idt", air).json());
    }

    @Test
    public void payrollMasterMonthlySalaryAndMealTransport() throws Exception {
        TestApp app = TestApp.signedIn();
        // IP92 has no post and a quote in its name.
        TestApp.exec("INSERT INTO profil (nik, nama, jabatan) VALUES ('IP91','IP Staf Satu','Staff'), ('IP92','IP Ma''ruf',null)");
        app.get("/acc/Gaji/MasterBaru");
        app.get("/acc/Gaji/MasterBaru");
        // Calling MasterBaru twice still leaves a single master row.
        assertEquals(1L, app.get("/acc/Gaji/MasterCek").json());
        String ida = TestApp.one("SELECT idacc FROM accgaji");
        // Both thousands formats are accepted; posts 3 to 5 are sent blank.
        assertEquals(OK, app.post("/acc/Gaji/doPost", "tomb", "master-ganti", "ida", ida, "gajipokok", "3.000.000", "bonusorder", "50,000",
                "uangmakan", "25.000", "uangtransport", "15.000", "jabatan1", "Staff", "tunjanganjabatan1", "200.000", "jabatan2", "Kepala",
                "tunjanganjabatan2", "750.000", "jabatan3", "", "tunjanganjabatan3", "", "jabatan4", "", "tunjanganjabatan4", "",
                "jabatan5", "", "tunjanganjabatan5", "").json());
        // MasterDetail gives every amount with dot thousands, so "50,000" reads back as "50.000";
        // a blank post shows "" with allowance "0".
        assertEquals(Arrays.asList(ida, "3.000.000", "50.000", "25.000", "15.000", "Staff", "200.000", "Kepala", "750.000", "", "0"),
                list(app.get("/acc/Gaji/MasterDetail").json()).subList(0, 11));
        // jabatan writes the post jbt into profil for staff ids.
        assertEquals(OK, app.post("/acc/Gaji/doPost", "tomb", "jabatan", "ids", "IP91", "nms", "IP Staf Satu", "jbt", "Kepala").json());
        assertEquals("Kepala", TestApp.one("SELECT jabatan FROM profil WHERE nik='IP91'"));

        // the month's salary: base pay, bonus per order finished this month, allowance of the post; once a month
        TestApp.exec("INSERT INTO orderkerja (idorder, nomor, petugas, tglselesai, status) VALUES "
                + "('IPG1','G1','IP91',CURRENT_DATE,null), ('IPG2','G2','IP91',CURRENT_DATE,null), ('IPG3','G3','IP91',CURRENT_DATE,'batal'), "
                + "('IPG4','G4','IP91',CURRENT_DATE - interval '1 month',null)");
        app.get("/acc/Gaji/GajiBaru", "ptgs", "IP91", "jbt", "Kepala");
        // Only IPG1 and IPG2 count as orders: IPG3 is batal and IPG4 finished last month; the
        // second GajiBaru adds no row.
        app.get("/acc/Gaji/GajiBaru", "ptgs", "IP91", "jbt", "Kepala");
        Object gaji = app.get("/acc/Gaji/listGaji", "ptgs", "IP91").json();
        assertEquals(1, list(gaji).size());
        String g = cell(gaji, 0, 0);
        // Bonus is 2 orders × 50,000 = 100,000; total 3,000,000 + 100,000 + 750,000 (Kepala) =
        // 3,850,000; a new salary has status n.
        assertEquals("3.000.000|Jumlah Order : 2|100.000|Kepala|750.000|3.850.000|n", cell(gaji, 0, 2) + "|" + cell(gaji, 0, 3) + "|"
                + cell(gaji, 0, 4) + "|" + cell(gaji, 0, 5) + "|" + cell(gaji, 0, 6) + "|" + cell(gaji, 0, 7) + "|" + cell(gaji, 0, 8));
        // a post not in the master gets the first post's allowance
        nextSecond();
        app.get("/acc/Gaji/GajiBaru", "ptgs", "IP92", "jbt", "Direktur");
        // No orders gives bonus 0; Direktur is not in the master, so the allowance is 200000, the
        // first post's.
        assertEquals("0|200000", TestApp.one("SELECT bonusorder || '|' || tunjanganjabatan FROM accgaji_staff WHERE petugas='IP92'"));
        String g2 = TestApp.one("SELECT idacc FROM accgaji_staff WHERE petugas='IP92'");
        // Quotes in nms and bonusorderket are kept, as the check after approval shows.
        assertEquals(OK, app.post("/acc/Gaji/doPost", "tomb", "ganti-gaji-bulanan", "ida", g2, "nms", "IP Ma'ruf", "gajipokok", "3.000.000",
                "bonusorderket", "Lembur Jum'at", "bonusorder", "0", "jabatan1", "Direktur", "tunjanganjabatan1", "200.000").json());
        // status-ok writes a cash line whose cek is the salary id and whose keterangan names the
        // staff member.
        assertEquals(OK, app.post("/acc/Gaji/doPost", "tomb", "status-ok-gaji-bulanan", "ida", g2, "nms", "IP Ma'ruf", "jml", "3.200.000").json());
        assertEquals("Lembur Jum'at|<b>GAJI-BULANAN:</b> #IP Ma'ruf", TestApp.one("SELECT bonusorderket || '|' || (SELECT keterangan FROM acc WHERE cek='" + g2 + "') FROM accgaji_staff WHERE idacc='" + g2 + "'"));
        nextSecond();

        assertEquals(OK, app.post("/acc/Gaji/doPost", "tomb", "ganti-gaji-bulanan", "ida", g, "nms", "IP Staf Satu", "gajipokok", "3.100.000",
                "bonusorderket", "Jumlah Order : 2", "bonusorder", "100.000", "jabatan1", "Kepala", "tunjanganjabatan1", "750.000").json());
        // 3,100,000 + 100,000 + 750,000 = 3,950,000.
        assertEquals(Arrays.asList("3.100.000", "Jumlah Order : 2", "100.000", "Kepala", "750.000", "3.950.000", "IP Staf Satu"),
                list(app.get("/acc/Gaji/detailGaji", "ida", g).json()).subList(1, 8));
        // approving posts the salary as a cash-out line; cancelling takes that line back
        assertEquals(OK, app.post("/acc/Gaji/doPost", "tomb", "status-ok-gaji-bulanan", "ida", g, "nms", "IP Staf Satu", "jml", "3.950.000").json());
        // The cash line is K with the approved amount, posted by the signed-in user 9001 in
        // kategori T, and the salary turns y.
        assertEquals(Arrays.asList("K", "3950000", "9001", "T", "<b>GAJI-BULANAN:</b> #IP Staf Satu", "y"),
                TestApp.rows("SELECT jenis, nilai, petugas, kategori, keterangan, (SELECT status FROM accgaji_staff WHERE idacc=cek) "
                        + "FROM acc WHERE cek='" + g + "'").get(0));
        assertEquals(OK, app.post("/acc/Gaji/doPost", "tomb", "status-batal-gaji-bulanan", "ida", g, "nms", "IP Staf Satu", "jml", "3.950.000").json());
        // Cancelling removes that cash line and sets the salary back to n.
        assertEquals("0|n", TestApp.one("SELECT (SELECT COUNT(*) FROM acc WHERE cek='" + g + "') || '|' || status FROM accgaji_staff WHERE idacc='" + g + "'"));
        // a deleted salary leaves the list, and the month's salary can then be made again
        assertEquals(OK, app.post("/acc/Gaji/doPost", "tomb", "hapus-gaji-bulanan", "ida", g, "nms", "IP Staf Satu").json());
        assertEquals("[]", app.get("/acc/Gaji/listGaji", "ptgs", "IP91").body);
        nextSecond();
        app.get("/acc/Gaji/GajiBaru", "ptgs", "IP91", "jbt", "Staff");
        // The allowance follows the jbt sent, not the post in profil, which is still Kepala, so
        // Staff gives 200.000.
        assertEquals("200.000", cell(app.get("/acc/Gaji/listGaji", "ptgs", "IP91").json(), 0, 6));

        // meal and transport money: posted to the cash book with its total, changed, then deleted with it
        nextSecond();
        // tgl1 is read month first, so a first field of 31 is refused.
        assertEquals(FAIL, app.post("/acc/Gaji/doPost", "tomb", "tambah-makan-transport", "ids", "IP91", "nms", "IP Staf Satu",
                "tgl1", "31/12/2026", "tgl2", "12/15/2026", "ket", "Minggu 1-2", "uangmakan", "250.000", "uangtransport", "150.000").json());
        assertEquals(OK, app.post("/acc/Gaji/doPost", "tomb", "tambah-makan-transport", "ids", "IP91", "nms", "IP Staf Satu",
                "tgl1", "12/01/2026", "tgl2", "12/15/2026", "ket", "Minggu 1-2, Jum'at libur", "uangmakan", "250.000", "uangtransport", "150.000").json());
        Object mt = app.get("/acc/Gaji/listMakanTransport", "ptgs", "IP91").json();
        String m = cell(mt, 0, 0);
        // The list shows the start day first with dashes but the end as it was sent; total 250,000
        // + 150,000 = 400,000.
        assertEquals("01-12-2026|12/15/2026|250.000|150.000|400.000", cell(mt, 0, 2) + "|" + cell(mt, 0, 5) + "|" + cell(mt, 0, 7) + "|"
                + cell(mt, 0, 8) + "|" + cell(mt, 0, 9));
        // The cash line carries the total unformatted.
        assertEquals("400000|<b>GAJI-UANG MAKAN TRANSPORT:</b> #IP Staf Satu", TestApp.one("SELECT nilai || '|' || keterangan FROM acc WHERE cek='" + m + "'"));
        // ganti moves the end date and raises the meal money; the cash line follows the new total.
        assertEquals(OK, app.post("/acc/Gaji/doPost", "tomb", "ganti-makan-transport", "ida", m, "ids", "IP91", "nms", "IP Staf Satu",
                "tgl1", "12/01/2026", "tgl2", "12/16/2026", "ket", "Minggu 1-2, Jum'at masuk", "uangmakan", "300.000", "uangtransport", "150.000").json());
        // Both dates now show day first with dashes; total 300,000 + 150,000 = 450,000.
        assertEquals(Arrays.asList("01-12-2026", "16-12-2026", "Minggu 1-2, Jum'at masuk", "300.000", "150.000", "450.000", "IP Staf Satu"),
                list(app.get("/acc/Gaji/detailMakanTransport", "ida", m).json()).subList(1, 8));
        assertEquals("450000", TestApp.one("SELECT nilai FROM acc WHERE cek='" + m + "'"));
        // listUser has a row per staff member; IP91's holds its post from profil and, at 5 and 6,
        // the period just edited.
        List<?> user = (List<?>) list(app.get("/acc/Gaji/listUser").json()).stream()
                .filter(r -> ((List<?>) r).get(0).equals("IP91")).findFirst().get();
        assertEquals(Arrays.asList("IP91", "IP Staf Satu", "Kepala"), user.subList(0, 3));
        assertEquals(Arrays.asList("01-12-2026", "16-12-2026"), user.subList(5, 7));
        assertEquals(OK, app.post("/acc/Gaji/doPost", "tomb", "hapus-makan-transport", "ida", m, "nms", "IP Staf Satu").json());
        assertEquals("0", TestApp.one("SELECT COUNT(*) FROM acc WHERE cek='" + m + "'"));
        assertEquals("[]", app.get("/acc/Gaji/listMakanTransport", "ptgs", "IP91").body);
        // Deleting removes the cash line and hides the row from the list, but only marks the row
        // itself with xdeleted.
        assertEquals("1", TestApp.one("SELECT COUNT(*) FROM accgaji_umtransport_staff WHERE idacc='" + m + "' AND xdeleted IS NOT NULL"));
    }
}
