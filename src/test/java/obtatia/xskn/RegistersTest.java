/*
 * Drives the deed and letter register endpoints over HTTP through TestApp and checks both the JSON
 * answers and the database rows they leave behind. The areas covered are deeds linked to an order,
 * the notarial and PPAT deed registers, legalisation and waarmerking letters, and their parties,
 * numbering, reminders and number formats. Each test first deletes its own fixtures, picked by a
 * T5 id prefix or by a year no other test here uses, so reruns and other tests leave its counts
 * unchanged. Dates go in as MM/dd/yyyy, lists show dd-MM-yyyy, and officer id 9001 comes back as
 * the name Tester.
 */
package obtatia.xskn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Deed and letter registers (J24-J28) through the start. */
public class RegistersTest {

    /**
     * Exact answer texts of the doPost handlers on success and on failure.
     */
    static final String OK = "<br>Data berhasil disimpan !!!";
    static final String FAIL = "<br>Data gagal disimpan !!!";

    static List<?> list(TestApp.Answer a) {
        // The body is the assertion message, so a server error shows its text rather than only the
        // status; the check comes before the cast so that message is not lost.
        assertEquals(a.body, 200, a.status);
        return (List<?>) a.json();
    }

    static List<String> row(String... v) {
        // One expected row; compared with List.equals, so element order and nulls must match
        // exactly.
        return Arrays.asList(v);
    }

    /** footerLap of a register, on the active office row (one made here while there is none). */
    static List<?> footer(TestApp app, String path) throws Exception {
        // Inserts office T5N only when no row is active, so an existing active office is kept and
        // the footer's first item must be whichever name is active.
        TestApp.exec("INSERT INTO notaris (idnotaris, nama, kota, status) SELECT 'T5N','Notaris T5','Bandung','aktif' "
                + "WHERE NOT EXISTS (SELECT 1 FROM notaris WHERE status='aktif')");
        try {
            List<?> foot = list(app.get(path));
            assertEquals(TestApp.one("SELECT nama FROM notaris WHERE status='aktif'"), foot.get(0));
            return foot;
        } finally {
            // Removes the row made here, if one was made.
            TestApp.exec("DELETE FROM notaris WHERE idnotaris='T5N'");
        }
    }

    /**
     * Sets up order T5O1 with two notarial deeds and one PPAT deed in month 5 of 2032, none of
     * them linked to an order yet. The parties of T5A1 are inserted rank 2 first, so the tests can
     * check that lists sort by rank.
     */
    static void deeds() throws Exception {
        // Also clears history rows that mention order T5O1, so the history count in deedsOfAnOrder
        // starts from zero.
        TestApp.exec("DELETE FROM admnotariil WHERE idadm LIKE 'T5%'; DELETE FROM admnotariilpenghadap WHERE idadm LIKE 'T5%'; "
                + "DELETE FROM admppat WHERE idppat LIKE 'T5%'; DELETE FROM orderkerja WHERE idorder='T5O1'; "
                + "DELETE FROM history WHERE keterangan LIKE '%</b>T5O1/%'; "
                + "INSERT INTO orderkerja (idorder, nomor, tgl) VALUES ('T5O1','T5-1','05/01/2032'); "
                + "INSERT INTO admnotariil VALUES ('T5A1',1,'05/03/2032','Jual Beli','9001','10:00',current_timestamp), "
                + "('T5A2',2,'05/20/2032','Hibah','9001','11:00',current_timestamp); "
                + "INSERT INTO admnotariilpenghadap VALUES ('T5A1',2,'Budi'), ('T5A1',1,'Ani'); "
                + "INSERT INTO admppat (idppat, nomor, tgl, akta, pihak1, pihak2, jno, letak, luast, petugas, waktu) "
                + "VALUES ('T5P1','8','05/10/2032','APHT','Ani','Bank','SHM 1','Bandung','120','9001',current_timestamp)");
    }

    @Test
    public void deedsOfAnOrder() throws Exception {
        TestApp app = TestApp.signedIn();
        deeds();
        // Several deeds are linked in one post by repeating the akta parameter.
        assertEquals(OK, app.post("/OrderAkta/doPost", "tomb", "tambah-akta-notaris", "ido", "T5O1", "akta", "T5A1", "akta", "T5A2").json());
        assertEquals(OK, app.post("/OrderAkta/doPost", "tomb", "tambah-akta-ppat", "ido", "T5O1", "akta", "T5P1").json());
        assertEquals("2", TestApp.one("SELECT COUNT(*) FROM admnotariil WHERE idorder='T5O1'"));
        assertEquals(2L, app.get("/OrderAkta/jmlAktaNotaris", "ido", "T5O1").json());
        // Linked deeds are listed by number, with the stored date turned into dd-MM-yyyy.
        assertEquals(Arrays.asList(row("T5A1", "1", "03-05-2032", "Jual Beli", "Tester"), row("T5A2", "2", "20-05-2032", "Hibah", "Tester")),
                list(app.get("/OrderAkta/listAktaNotarisOrder", "ido", "T5O1")));
        assertEquals(1L, app.get("/OrderAkta/jmlAktaPpat", "ido", "T5O1").json());
        assertEquals(Arrays.asList(row("T5P1", "8", "10-05-2032", "APHT", "Tester")), list(app.get("/OrderAkta/listAktaPpatOrder", "ido", "T5O1")));
        // 05/03/2032 is a Monday (DOW 1)
        assertEquals(row("1", "03-05-2032", "1", "10:00", "Jual Beli", "05/03/2032", "Tester"),
                list(app.get("/OrderAkta/detailAkta", "ktgr", "notaris", "ida", "T5A1")));
        List<?> ppat = list(app.get("/OrderAkta/detailAkta", "ktgr", "ppat", "ida", "T5P1"));
        // The PPAT detail has 22 fields: the first ten follow the inserted columns, with - at
        // indexes 8 and 9, which the fixture leaves empty; index 12 is null and index 17 is the
        // officer's name.
        assertEquals(22, ppat.size());
        assertEquals(row("8", "10-05-2032", "APHT", "Ani", "Bank", "SHM 1", "Bandung", "120", "-", "-"), ppat.subList(0, 10));
        assertNull(ppat.get(12));
        assertEquals("Tester", ppat.get(17));
        assertEquals(2L, app.get("/OrderAkta/AktaNotarisJumlahPenghadap", "ida", "T5A1").json());
        // Parties come back in rank order, rank 1 before rank 2, although they were inserted the
        // other way round.
        assertEquals(Arrays.asList(row("Ani"), row("Budi")), list(app.get("/OrderAkta/AktaNotarisListPenghadap", "ida", "T5A1")));
        assertEquals(OK, app.post("/OrderAkta/doPost", "tomb", "hapus-akta-notaris", "ido", "T5O1", "ida", "T5A2").json());
        assertEquals(OK, app.post("/OrderAkta/doPost", "tomb", "hapus-akta-ppat", "ido", "T5O1", "ida", "T5P1").json());
        // Unlinking T5A2 leaves only T5A1 on the order.
        assertEquals(row("T5A1"), TestApp.rows("SELECT idadm FROM admnotariil WHERE idorder='T5O1'").get(0));
        assertEquals("0", TestApp.one("SELECT COUNT(*) FROM admppat WHERE idorder='T5O1'"));
        // Four history rows by Tester: two link posts and two unlink posts. The first post carried
        // two deeds, so the log holds one row per doPost call, not one per deed.
        assertEquals("4", TestApp.one("SELECT COUNT(*) FROM history WHERE keterangan LIKE '%ORDER - AKTA - % : </b>T5O1/%' AND petugas='Tester'"));
        // no deeds sent is a failure; markup in the order id is escaped in the history
        assertEquals("<br>Data gagal disimpan !!!", app.post("/OrderAkta/doPost", "tomb", "tambah-akta-notaris", "ido", "T5O1").json());
        // An order id that does not exist still answers OK; the history text stores & as &amp; and
        // the angle brackets as &lt; and &gt;, followed by /PPAT.
        assertEquals(OK, app.post("/OrderAkta/doPost", "tomb", "hapus-akta-ppat", "ido", "T5O1 & <T5O2>", "ida", "T5P1").json());
        assertEquals("1", TestApp.one("SELECT COUNT(*) FROM history WHERE keterangan='<b>ORDER - AKTA - hapus : </b>T5O1 &amp; &lt;T5O2&gt;/PPAT'"));
    }

    @Test
    public void linkingTakesADeedOutOfTheUnlinkedListAndUnlinkingPutsItBack() throws Exception {
        TestApp app = TestApp.signedIn();
        deeds();
        // Both unlinked notarial deeds of month 5 are counted, and the list shows the higher
        // number, T5A2, first.
        assertEquals(2L, app.get("/OrderAkta/jmlAktaNotarisThnBlnOrderNO", "th", "2032", "bl", "5").json());
        assertEquals(Arrays.asList(row("T5A2", "2", "20-05-2032", "Hibah"), row("T5A1", "1", "03-05-2032", "Jual Beli")),
                list(app.get("/OrderAkta/listAktaNotarisThnBlnOrderNO", "th", "2032", "bl", "5")));
        // The month parameter is read the same whether sent as 05 or 5.
        assertEquals(Arrays.asList(row("T5P1", "8", "10-05-2032", "APHT")), list(app.get("/OrderAkta/listAktaPpatThnBlnOrderNO", "th", "2032", "bl", "05")));
        app.post("/OrderAkta/doPost", "tomb", "tambah-akta-notaris", "ido", "T5O1", "akta", "T5A2");
        app.post("/OrderAkta/doPost", "tomb", "tambah-akta-ppat", "ido", "T5O1", "akta", "T5P1");
        assertEquals(Arrays.asList(row("T5A1", "1", "03-05-2032", "Jual Beli")), list(app.get("/OrderAkta/listAktaNotarisThnBlnOrderNO", "th", "2032", "bl", "5")));
        // Once T5P1 is linked, it no longer counts as unlinked.
        assertEquals(0L, app.get("/OrderAkta/jmlAktaPpatThnBlnOrderNO", "th", "2032", "bl", "5").json());
        assertEquals(0, list(app.get("/OrderAkta/listAktaPpatThnBlnOrderNO", "th", "2032", "bl", "5")).size());
        app.post("/OrderAkta/doPost", "tomb", "hapus-akta-notaris", "ido", "T5O1", "ida", "T5A2");
        app.post("/OrderAkta/doPost", "tomb", "hapus-akta-ppat", "ido", "T5O1", "ida", "T5P1");
        assertEquals(2L, app.get("/OrderAkta/jmlAktaNotarisThnBlnOrderNO", "th", "2032", "bl", "5").json());
        assertEquals(1L, app.get("/OrderAkta/jmlAktaPpatThnBlnOrderNO", "th", "2032", "bl", "5").json());
        // Unlinking sets the deed's idorder back to NULL instead of deleting the deed.
        assertNull(TestApp.one("SELECT idorder FROM admppat WHERE idppat='T5P1'"));
    }

    @Test
    public void notarialDeedRegister() throws Exception {
        TestApp app = TestApp.signedIn();
        // Clears the whole of 2033 so numbering starts from an empty year.
        TestApp.exec("DELETE FROM admnotariil WHERE extract(YEAR FROM tgl)=2033");
        // With no deed in the month, the next number offered is 1.
        assertEquals("1", app.get("/admNotaris/NoAkta", "tgl", "06/15/2033").json());
        // Hour and minute are sent apart and stored as one HH:mm value; jh tells how many ph
        // fields to read.
        assertEquals(OK, app.post("/admNotaris/doPost", "newnot", "1", "tgl", "06/15/2033", "akta", "Pendirian PT", "nmr", "1",
                "jam", "10", "menit", "30", "ptgs", "9001", "jh", "2", "ph1", "Andi", "ph2", "O'Brien").json());
        String ida = TestApp.one("SELECT idadm FROM admnotariil WHERE tgl='06/15/2033'");
        assertEquals(row("1", "Pendirian PT", "9001", "10:30"), TestApp.rows("SELECT nomor, akta, petugas, jam FROM admnotariil WHERE idadm='" + ida + "'").get(0));
        // The apostrophe is removed before saving, so O'Brien is stored as OBrien.
        assertEquals(Arrays.asList(row("Andi", "1"), row("OBrien", "2")), list(app.get("/admNotaris/listPenghadap", "ida", ida)));
        assertEquals(2L, app.get("/admNotaris/jumlahPenghadap", "ida", ida).json());
        assertEquals("1", TestApp.one("SELECT COUNT(*) FROM history WHERE keterangan LIKE '%Akta Baru :</b> 06/15/2033 10:30/Pendirian PT%'"));
        // The next number counts the whole month, not the day: an earlier day of the same month
        // still gets 2.
        assertEquals("2", app.get("/admNotaris/NoAkta", "tgl", "06/02/2033").json());
        // A number counts as taken when any deed of the same month has it, even on another day.
        assertEquals(1L, app.get("/admNotaris/cekNo", "tgl", "06/30/2033", "nmr", "1").json());
        assertEquals(1L, app.get("/admNotaris/cekWaktu", "tgl", "06/15/2033", "jam", "10:30").json());
        // Generated deed ids are 12 characters long.
        assertEquals(12, app.get("/admNotaris/idAkta").json().toString().length());
        List<?> month = (List<?>) list(app.get("/admNotaris/list", "th", "2033", "bl", "6")).get(0);
        // The weekday name is padded to a fixed width, hence the trim.
        assertEquals("Wednesday", ((String) month.get(3)).trim());
        // Month 0 lists the whole year; with one deed in 2033, its first row is the same.
        assertEquals(list(app.get("/admNotaris/list", "th", "2033", "bl", "0")).get(0), month);
        assertEquals(row(ida, "1", "15-06-2033"), month.subList(0, 3));
        // Index 7 holds the raw MM/dd/yyyy date, and the last three fields are null for this deed.
        assertEquals(row("Pendirian PT", "10:30", "Tester", "06/15/2033", null, null, null), month.subList(4, 11));
        // list1 narrows the month down to one day.
        assertEquals(1, list(app.get("/admNotaris/list1", "th", "2033", "bl", "06", "tg", "15")).size());
        assertEquals(1L, app.get("/admNotaris/cekAktaPerTgl", "th", "2033", "bl", "6", "tg", "15").json());
        // Month 6 of 2033 ends on day 30.
        assertEquals(30L, app.get("/admNotaris/BlnTglAkhir", "th", "2033", "bl", "6").json());
        assertEquals(1L, app.get("/admNotaris/NoUrut", "th", "2033", "bl", "7").json());
        // The number is left-padded with zeros to the length of the pattern fr: 001 with 7 gives
        // 007.
        assertEquals("007", app.get("/admNotaris/FormatNomor", "fr", "001", "a", "7").json());
        // edit, in the month shown
        assertEquals(OK, app.post("/admNotaris/doPost", "ida", ida, "tgl", "06/16/2033", "thc", "2033", "blc", "6", "akta", "Pendirian CV",
                "nmr", "1", "jam", "09", "menit", "00", "ptgs", "9001").json());
        // The detail pads the month name to nine characters, the length of September, then adds a
        // space: June, five padding spaces and one more give six spaces before the year.
        assertEquals(row("1", "16 June      2033", "Pendirian CV", "09:00", "Tester"), list(app.get("/admNotaris/detail", "ida", ida)));
        // parties: add at the end, rename by position, delete by name and position
        assertEquals(OK, app.post("/admNotaris/doPost", "ida", ida, "nmn", "Citra").json());
        // With pose only, the party at that rank is renamed.
        assertEquals(OK, app.post("/admNotaris/doPost", "ida", ida, "nmn", "Budi", "pose", "1").json());
        // With idh, the party whose name and rank both match is removed; ranks are not renumbered,
        // so the list keeps a gap between 1 and 3.
        assertEquals(OK, app.post("/admNotaris/doPost", "ida", ida, "nmn", "OBrien", "pose", "2", "idh", "1").json());
        assertEquals(Arrays.asList(row("Budi", "1"), row("Citra", "3")), list(app.get("/admNotaris/listPenghadap", "ida", ida)));
        assertEquals(OK, app.post("/admNotaris/doPost", "ida", ida, "nmn", "Dewi").json());
        // The new party gets rank 4, one past the highest rank.
        assertEquals(row("Dewi", "4"), list(app.get("/admNotaris/listPenghadap", "ida", ida)).get(2));
        // reminder two days ahead, then done, then cancelled
        String tglr = LocalDate.now().plusDays(2).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        // Setting tglr creates the reminder; two days from today keeps it in the active list.
        assertEquals(OK, app.post("/admNotaris/doPost", "ida", ida, "tglr", tglr).json());
        List<?> aktif = (List<?>) list(app.get("/admNotaris/listReminder", "ktgr", "aktif")).stream()
                .filter(r -> ida.equals(((List<?>) r).get(0))).findFirst().get();
        assertEquals(row(ida, "1", "16-06-2033", "Pendirian CV", null), aktif.subList(0, 5));
        // Index 6 is 2 for a reminder two days ahead.
        assertEquals("2", aktif.get(6));
        // Without ktgr the answer is script text with a pnotifyakta call for the reminder,
        // coloured warning-400 at two days ahead.
        assertTrue(app.get("/admNotaris/listReminder").json().toString().contains("pnotifyakta('1','16-06-2033','Pendirian CV','warning-400'); "));
        assertEquals(OK, app.post("/admNotaris/doPost", "idr", ida, "tomb", "selesai").json());
        // Marking it done fills statusreminder, which moves the deed to the selesai list.
        assertNotNull(TestApp.one("SELECT statusreminder FROM admnotariil WHERE idadm='" + ida + "'"));
        assertTrue(app.get("/admNotaris/listReminder", "ktgr", "selesai").body.contains(ida));
        assertEquals(OK, app.post("/admNotaris/doPost", "idr", ida, "tomb", "batal").json());
        // Cancelling clears both the reminder date and its status.
        assertEquals(row(null, null), TestApp.rows("SELECT tglreminder, statusreminder FROM admnotariil WHERE idadm='" + ida + "'").get(0));
        // s of 0 maps to danger and 31 to default.
        assertEquals("danger", app.get("/admNotaris/warnaText", "s", "0").json());
        assertEquals("default", app.get("/admNotaris/warnaText", "s", "31").json());
        // Item 4 of the footer is the current year.
        assertEquals(String.valueOf(LocalDate.now().getYear()), footer(app, "/admNotaris/footerLap").get(4));
    }

    @Test
    public void ppatRegister() throws Exception {
        TestApp app = TestApp.signedIn();
        // Clears 2034 for the PPAT register.
        TestApp.exec("DELETE FROM admppat WHERE extract(YEAR FROM tgl)=2034");
        // tambah answers 1 when the deed is saved and 0 when it is refused.
        assertEquals(1L, app.post("/admPpat/tambah", "nmr", "5", "tgl", "07/10/2034", "akta", "AJB", "pihak1", "Ani", "pihak2", "Bob",
                "jenisno", "SHM 12", "letak", "Bandung", "lt", "120", "lb", "90", "angka", "500000000", "nop", "32.1", "njop", "400000000",
                "ssptgl", "07/11/2034", "ssprp", "1000", "ssbtgl", "07/12/2034", "ssbrp", "2000", "ket", "-", "ptgs", "9001").json());
        String id = TestApp.one("SELECT idppat FROM admppat WHERE tgl='07/10/2034'");
        // The SSP date is stored as an ISO date.
        assertEquals(row("5", "AJB", "SHM 12", "2034-07-11", "9001"), TestApp.rows("SELECT nomor, akta, jno, ssptgl, petugas FROM admppat WHERE idppat='" + id + "'").get(0));
        // Number 5 is reported taken when checked from another day of the same month.
        assertEquals(1L, app.get("/admPpat/cekNo", "nmr", "5", "tgl", "07/01/2034").json());
        List<?> r = (List<?>) list(app.get("/admPpat/list", "th", "2034", "bl", "7")).get(0);
        // A register row has 24 fields, of which indexes 11 and 12 are not checked here; list1
        // returns the first 23 of them.
        assertEquals(24, r.size());
        assertEquals(row(id, "5", "10-07-2034", "AJB", "Ani", "Bob", "SHM 12", "Bandung", "120", "90", "500000000"), r.subList(0, 11));
        assertEquals(row("11-07-2034", "1000", "12-07-2034", "2000", "-", "Tester"), r.subList(13, 19));
        assertEquals(r, list(app.get("/admPpat/list", "th", "2034", "bl", "0")).get(0));
        assertEquals(r.subList(0, 23), list(app.get("/admPpat/list1", "th", "2034", "bl", "07", "tg", "10")).get(0));
        assertEquals(1L, app.get("/admPpat/cekAktaPerTgl", "th", "2034", "bl", "7", "tg", "10").json());
        // Month 8 has no deed yet, so its next number is 1.
        assertEquals(1L, app.get("/admPpat/NoUrut", "th", "2034", "bl", "8").json());
        // Month 7 ends on day 31.
        assertEquals(31L, app.get("/admPpat/BlnTglAkhir", "th", "2034", "bl", "7").json());
        // ganti rewrites every field of the deed with this id and answers 1.
        assertEquals(1L, app.post("/admPpat/ganti", "ida", id, "nmr", "6", "tgl", "07/10/2034", "akta", "APHT", "pihak1", "Ani", "pihak2", "Bank",
                "jenisno", "SHM 13", "letak", "Cimahi", "lt", "100", "lb", "80", "angka", "1", "nop", "2", "njop", "3",
                "ssptgl", "07/11/2034", "ssprp", "4", "ssbtgl", "07/12/2034", "ssbrp", "5", "ket", "k", "ptgs", "9001").json());
        assertEquals(row("6", "APHT", "Bank", "Cimahi"), TestApp.rows("SELECT nomor, akta, pihak2, letak FROM admppat WHERE idppat='" + id + "'").get(0));
        // Dots group thousands and a comma comes before exactly two decimals, so 1500000.5 gives
        // 1.500.000,50.
        assertEquals("1.500.000,50", app.get("/admPpat/formatRp", "harga", "1500000.5").json());
        // At most jm decimals, without rounding up and without trailing zeros: 12.3456 gives 12,34
        // and 12.3 gives 12,3.
        assertEquals("12,34", app.get("/admPpat/formatDesimal", "jm", "2", "harga", "12.3456").json());
        assertEquals("12,3", app.get("/admPpat/formatDesimal", "jm", "2", "harga", "12.3").json());
        // With thn, the padded number is followed by / and the year: 42 with pattern 001 gives
        // 042/2034.
        assertEquals("042/2034", app.get("/admPpat/FormatNomor", "fr", "001", "a", "42", "thn", "2034").json());
        assertEquals(1L, app.post("/admPpat/hapus", "idh", id).json());
        // PPAT deeds are deleted outright, whereas letters keep their row with xdeleted set.
        assertEquals("0", TestApp.one("SELECT COUNT(*) FROM admppat WHERE idppat='" + id + "'"));
    }

    @Test
    public void aDeedNumberUsedInItsMonthIsRefused() throws Exception {
        TestApp app = TestApp.signedIn();
        // Notarial and PPAT deeds numbered 7 already exist in month 3 of 2031.
        TestApp.exec("DELETE FROM admnotariil WHERE idadm='T5U1'; DELETE FROM admppat WHERE idppat='T5U2'; "
                + "INSERT INTO admnotariil VALUES ('T5U1',7,'03/04/2031','Sewa','9001','09:00',current_timestamp); "
                + "INSERT INTO admppat (idppat, nomor, tgl, akta, petugas) VALUES ('T5U2','7','03/04/2031','AJB','9001')");
        // Reusing number 7 later in that month is refused with an empty answer, and no row is
        // added.
        assertEquals("", app.post("/admNotaris/doPost", "newnot", "1", "tgl", "03/25/2031", "akta", "Hibah", "nmr", "7",
                "jam", "10", "menit", "00", "ptgs", "9001", "jh", "0").json());
        assertEquals("1", TestApp.one("SELECT COUNT(*) FROM admnotariil WHERE extract(YEAR FROM tgl)=2031"));
        // The same number is free in the next month.
        assertEquals(0L, app.get("/admNotaris/cekNo", "tgl", "04/04/2031", "nmr", "7").json());
        // The PPAT register refuses the duplicate number with 0.
        assertEquals(0L, app.post("/admPpat/tambah", "nmr", "7", "tgl", "03/20/2031", "akta", "APHT", "pihak1", "A", "pihak2", "B",
                "jenisno", "SHM", "letak", "L", "lt", "1", "lb", "1", "angka", "1", "nop", "1", "njop", "1",
                "ssptgl", "03/20/2031", "ssprp", "1", "ssbtgl", "03/20/2031", "ssbrp", "1", "ket", "-", "ptgs", "9001").json());
        assertEquals("1", TestApp.one("SELECT COUNT(*) FROM admppat WHERE extract(YEAR FROM tgl)=2031"));
        assertEquals(0L, app.get("/admPpat/cekNo", "nmr", "7", "tgl", "04/20/2031").json());
        // a deed saved while a party field is missing is reported as a failure
        assertEquals(FAIL, app.post("/admNotaris/doPost", "newnot", "1", "tgl", "03/25/2031", "akta", "Hibah", "nmr", "8",
                "jam", "10", "menit", "00", "ptgs", "9001", "jh", "2", "ph1", "Eko").json());
        // The deed and the one party given are still stored, although the answer reports failure.
        assertEquals("Eko", TestApp.one("SELECT nama FROM admnotariilpenghadap WHERE idadm=(SELECT idadm FROM admnotariil WHERE tgl='03/25/2031')"));
    }

    @Test
    public void legalisationRegister() throws Exception {
        TestApp app = TestApp.signedIn();
        // Clears 2035 for legalisation letters.
        TestApp.exec("DELETE FROM admlegalisasi WHERE extract(YEAR FROM tgl)=2035");
        assertEquals(OK, app.post("/admLegalisasi/doPost", "tomb", "tambah", "tgl", "08/05/2035", "nmr", "3", "sifat", "Surat Kuasa",
                "ptgs", "9001", "jh", "2", "ph1", "Ani", "ph2", "Budi").json());
        String ids = TestApp.one("SELECT idadm FROM admlegalisasi WHERE tgl='08/05/2035'");
        assertEquals(Arrays.asList(row("Ani", "1"), row("Budi", "2")), list(app.get("/admLegalisasi/listPenghadap", "ids", ids)));
        assertEquals(2L, app.get("/admLegalisasi/jumlahPenghadap", "ids", ids).json());
        // The next letter number is one above the highest in the month: number 3 gives 4, and a
        // month with no letters gives 1.
        assertEquals("4", app.get("/admLegalisasi/NoSurat", "ktgr", "bln", "tgl", "08/20/2035").json());
        assertEquals("1", app.get("/admLegalisasi/NoSurat", "ktgr", "bln", "tgl", "09/20/2035").json());
        // With thn the whole year counts, so an earlier month of 2035 also gets 4.
        assertEquals("4", app.get("/admLegalisasi/NoSurat", "ktgr", "thn", "tgl", "01/20/2035").json());
        assertEquals(1L, app.get("/admLegalisasi/cekNo", "ktgr", "bln", "tgl", "08/20/2035", "nmr", "3").json());
        assertEquals(1L, app.get("/admLegalisasi/cekNo", "ktgr", "thn", "tgl", "01/20/2035", "nmr", "3").json());
        List<?> r = (List<?>) list(app.get("/admLegalisasi/listSurat", "th", "2035", "bl", "8")).get(0);
        // The row holds id, number, dd-MM-yyyy date, sifat, officer and the raw MM/dd/yyyy date,
        // then a null.
        assertEquals(row(ids, "3", "05-08-2035", "Surat Kuasa", "Tester", "08/05/2035", null), r.subList(0, 7));
        assertEquals(r, list(app.get("/admLegalisasi/listSurat", "th", "2035", "bl", "0")).get(0));
        // The detail pads the month name to nine characters, as the notarial register does.
        assertEquals(row("3", "05 August    2035", "08/05/2035", "Surat Kuasa", "Tester", null), list(app.get("/admLegalisasi/detail", "ids", ids)));
        assertEquals(OK, app.post("/admLegalisasi/doPost", "tomb", "ganti", "ids", ids, "tgl", "08/06/2035", "nmr", "4", "sifat", "Kuasa Jual", "ptgs", "9001").json());
        // Editing fills xmodified, and this query only matches once it is set.
        assertEquals(row("4", "2035-08-06", "Kuasa Jual"), TestApp.rows("SELECT nomor, tgl, sifat FROM admlegalisasi WHERE idadm='" + ids + "' AND xmodified IS NOT NULL").get(0));
        assertEquals(OK, app.post("/admLegalisasi/doPost", "tomb", "hapus", "ids", ids).json());
        // Deleting only sets xdeleted, and the row stays.
        assertNotNull(TestApp.one("SELECT xdeleted FROM admlegalisasi WHERE idadm='" + ids + "'"));
        // Soft-deleted letters no longer count for the next number or for the taken-number check.
        assertEquals("1", app.get("/admLegalisasi/NoSurat", "ktgr", "bln", "tgl", "08/20/2035").json());
        assertEquals(0L, app.get("/admLegalisasi/cekNo", "ktgr", "bln", "tgl", "08/20/2035", "nmr", "4").json());
        // The history line joins number, date as posted and sifat with /.
        assertEquals("1", TestApp.one("SELECT COUNT(*) FROM history WHERE keterangan='<b>LEGALISASI - tambah :</b> 3/08/05/2035/Surat Kuasa'"));
        assertEquals("007", app.get("/admLegalisasi/FormatNomor", "fr", "001", "angka", "7").json());
        // Padding follows the length of fr: 01 gives 07, while 001 gives 007.
        assertEquals("07", app.get("/admLegalisasi/FormatNomor", "fr", "01", "angka", "7").json());
        // Any other server name gives a backslash path built from nmLink; the name used below
        // gives the same path with doubled forward slashes.
        assertEquals("\\xs\\required\\module\\administration\\legalisasi\\",
                app.get("/admLegalisasi/dirFile", "nameServer", "other", "nmLink", "xs").json());
        assertEquals("//xs//required//module//administration//legalisasi//",
                app.get("/admLegalisasi/dirFile", "nameServer", "appserver.example", "nmLink", "xs").json());
        // The legalisation footer has six items.
        assertEquals(6, footer(app, "/admLegalisasi/footerLap").size());
        // An edit posted without sifat fails.
        assertEquals(FAIL, app.post("/admLegalisasi/doPost", "tomb", "ganti", "ids", ids, "tgl", "08/06/2035", "nmr", "4", "ptgs", "9001").json());
    }

    @Test
    public void waarmerkingRegister() throws Exception {
        TestApp app = TestApp.signedIn();
        // Clears 2036 for waarmerking letters.
        TestApp.exec("DELETE FROM admwaarmerking WHERE extract(YEAR FROM tgl)=2036");
        // a blank party field is skipped
        assertEquals(OK, app.post("/admWaarmerking/doPost", "tomb", "tambah", "tgl", "09/05/2036", "tgls", "08/30/2036", "nmr", "1",
                "sifat", "Perjanjian", "ptgs", "9001", "jh", "2", "ph1", "Eka", "ph2", "").json());
        String ids = TestApp.one("SELECT idadm FROM admwaarmerking WHERE tgl='09/05/2036'");
        // The blank ph2 is skipped, leaving a single party at rank 1.
        assertEquals(Arrays.asList(row("Eka", "1")), list(app.get("/admWaarmerking/listPenghadap", "ids", ids)));
        // One letter numbered 1 is in the month, so the next is 2.
        assertEquals("2", app.get("/admWaarmerking/NoSurat", "ktgr", "bln", "tgl", "09/01/2036").json());
        // The thn check finds number 1 taken in 2036 even from a month-12 date; the bln check
        // finds it free in month 10.
        assertEquals(1L, app.get("/admWaarmerking/cekNo", "ktgr", "thn", "tgl", "12/01/2036", "nmr", "1").json());
        assertEquals(0L, app.get("/admWaarmerking/cekNo", "ktgr", "bln", "tgl", "10/01/2036", "nmr", "1").json());
        List<?> r = (List<?>) list(app.get("/admWaarmerking/listSurat", "th", "2036", "bl", "9")).get(0);
        // Waarmerking rows carry both the register date and the letter date tgls, each as
        // dd-MM-yyyy and in raw form.
        assertEquals(row(ids, "1", "05-09-2036", "30-08-2036", "Perjanjian", "Tester", "09/05/2036", "08/30/2036", null), r.subList(0, 9));
        assertEquals(row("1", "05 September 2036", "30 August    2036", "09/05/2036", "08/30/2036", "Perjanjian", "Tester", null),
                list(app.get("/admWaarmerking/detail", "ids", ids)));
        assertEquals(OK, app.post("/admWaarmerking/doPost", "tomb", "ganti", "ids", ids, "tgl", "09/06/2036", "tgls", "09/01/2036", "nmr", "2",
                "sifat", "Sewa", "ptgs", "9001").json());
        // tgls is stored in the tglsurat column.
        assertEquals(row("2", "2036-09-01", "Sewa"), TestApp.rows("SELECT nomor, tglsurat, sifat FROM admwaarmerking WHERE idadm='" + ids + "'").get(0));
        // Surrounding spaces are trimmed, and the new party gets rank 2 after the existing rank 1.
        assertEquals(OK, app.post("/admWaarmerking/doPost", "tomb", "tambah pihak", "ids", ids, "nmn", " Fajar ").json());
        // Here the party is removed by rank alone, without a name.
        assertEquals(OK, app.post("/admWaarmerking/doPost", "tomb", "hapus pihak", "ids", ids, "pose", "1").json());
        assertEquals(Arrays.asList(row("Fajar", "2")), list(app.get("/admWaarmerking/listPenghadap", "ids", ids)));
        // The count leaves out deleted parties.
        assertEquals(1L, app.get("/admWaarmerking/jumlahPenghadap", "ids", ids).json());
        assertEquals(OK, app.post("/admWaarmerking/doPost", "tomb", "tambah pihak", "ids", ids, "nmn", "Gita").json());
        assertEquals(Arrays.asList(row("Fajar", "2"), row("Gita", "3")), list(app.get("/admWaarmerking/listPenghadap", "ids", ids)));
        assertEquals(OK, app.post("/admWaarmerking/doPost", "tomb", "hapus", "ids", ids).json());
        assertNotNull(TestApp.one("SELECT xdeleted FROM admwaarmerking WHERE idadm='" + ids + "'"));
        // After the soft delete the year has no letters left, so the next number is 1.
        assertEquals("1", app.get("/admWaarmerking/NoSurat", "ktgr", "thn", "tgl", "09/01/2036").json());
        assertEquals("\\xs\\required\\module\\administration\\waarmerking\\", app.get("/admWaarmerking/dirFile", "nameServer", "x", "nmLink", "xs").json());
        assertEquals(6, footer(app, "/admWaarmerking/footerLap").size());
        // An edit without sifat fails.
        assertEquals(FAIL, app.post("/admWaarmerking/doPost", "tomb", "ganti", "ids", ids, "tgl", "09/06/2036", "tgls", "09/01/2036", "nmr", "2", "ptgs", "9001").json());
    }

    @Test
    public void partiesAreAddedRenamedAndSoftDeletedInTheirOrder() throws Exception {
        TestApp app = TestApp.signedIn();
        // Letter T5L9 starts with no parties.
        TestApp.exec("DELETE FROM admlegalisasi WHERE idadm='T5L9'; DELETE FROM admlegalisasipenghadap WHERE idadm='T5L9'; "
                + "INSERT INTO admlegalisasi (idadm, nomor, tgl, sifat, petugas) VALUES ('T5L9',9,'10/01/2037','Kuasa','9001')");
        for (String nm : new String[] {"Ani", "O'Budi", "Cici"}) {
            // Each add takes the next rank, 1 to 3, and the apostrophe is dropped from the name.
            assertEquals(OK, app.post("/admLegalisasi/doPost", "tomb", "tambah pihak", "ids", "T5L9", "nmn", nm).json());
        }
        assertEquals(Arrays.asList(row("Ani", "1"), row("OBudi", "2"), row("Cici", "3")), list(app.get("/admLegalisasi/listPenghadap", "ids", "T5L9")));
        assertEquals(OK, app.post("/admLegalisasi/doPost", "tomb", "ganti pihak", "ids", "T5L9", "nmn", "Budi", "pose", "2").json());
        // Removal here gives both name and rank.
        assertEquals(OK, app.post("/admLegalisasi/doPost", "tomb", "hapus pihak", "ids", "T5L9", "nmn", "Ani", "pose", "1").json());
        assertEquals(Arrays.asList(row("Budi", "2"), row("Cici", "3")), list(app.get("/admLegalisasi/listPenghadap", "ids", "T5L9")));
        assertEquals(2L, app.get("/admLegalisasi/jumlahPenghadap", "ids", "T5L9").json());
        // Renaming sets xmodified and removal sets xdeleted on the matching rows; the database
        // returns the boolean checks as t and f.
        assertEquals(Arrays.asList(row("1", "Ani", "f", "t"), row("2", "Budi", "t", "f"), row("3", "Cici", "f", "f")),
                TestApp.rows("SELECT peringkat, nama, xmodified IS NOT NULL, xdeleted IS NOT NULL FROM admlegalisasipenghadap WHERE idadm='T5L9' ORDER BY peringkat"));
        assertEquals(OK, app.post("/admLegalisasi/doPost", "tomb", "tambah pihak", "ids", "T5L9", "nmn", "Dedi").json());
        // Rank 4 comes after the highest rank, counting the soft-deleted row, so deleted ranks are
        // not refilled here.
        assertEquals("4", TestApp.one("SELECT peringkat FROM admlegalisasipenghadap WHERE idadm='T5L9' AND nama='Dedi'"));
    }

    @Test
    public void desainNomorFormatsAndTheRomanMonth() throws Exception {
        TestApp app = TestApp.signedIn();
        // Each case holds fr, month, the expected legalisation number and the expected waarmerking
        // number. Format 1 gives number/year, 2 puts Leg. or Reg. in front, 3 gives number/L or
        // W/Roman month/year, and 0 gives the bare number; months 03 and 7 are read as plain
        // numbers.
        String[][] cases = {{"1", "12", "3/2026", "3/2026"}, {"2", "12", "Leg.3/2026", "Reg.3/2026"}, {"3", "12", "3/L/XII/2026", "3/W/XII/2026"},
            {"3", "03", "3/L/III/2026", "3/W/III/2026"}, {"3", "7", "3/L/VII/2026", "3/W/VII/2026"}, {"0", "12", "3", "3"}};
        for (String[] c : cases) {
            // Legalisation takes the number as angka, waarmerking as nomor.
            assertEquals(c[2], app.get("/admLegalisasi/DesainNomor", "fr", c[0], "th", "2026", "bl", c[1], "angka", "3").json());
            assertEquals(c[3], app.get("/admWaarmerking/DesainNomor", "fr", c[0], "th", "2026", "bl", c[1], "nomor", "3").json());
        }
        // A leading zero is accepted: 09 gives IX.
        assertEquals("IX", app.get("/admLegalisasi/AngkaRomawi", "angka", "09").json());
        assertEquals("XI", app.get("/admWaarmerking/AngkaRomawi", "angka", "11").json());
    }
}
