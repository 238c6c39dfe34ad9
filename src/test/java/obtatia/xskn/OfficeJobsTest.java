/*
 * Integration tests that drive the office application over HTTP through TestApp, mostly signed in
 * as officer 9001, whose profile name is Tester. Each test sends form fields as name/value pairs
 * and decodes the JSON reply. It then checks the reply and the rows the endpoint left behind,
 * reading them with TestApp.one and seeding or removing rows with TestApp.exec. All tests share
 * one database, so test rows carry a T4a or t4a prefix. Several expectations are computed from the
 * current date.
 */
package obtatia.xskn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.Test;

/** Jobs J5-J13: customer categories, bank accounts, agenda, birthdays, orders and their work items. */
public class OfficeJobsTest {

    /**
     * Reply of the doPost endpoints when a save succeeds; a rejected save, such as 30 February,
     * answers with the matching "Data gagal disimpan" text instead.
     */
    static final String OK = "<br>Data berhasil disimpan !!!";

    /**
     * Checks for status 200 before casting, passing the body as the assertion message so a failed
     * request shows the server's text. The cast is unchecked, so element types are only checked
     * when a cell is read.
     */
    @SuppressWarnings("unchecked")
    static List<List<String>> rows(TestApp.Answer a) {
        assertEquals(a.body, 200, a.status);
        return (List<List<String>>) a.json();
    }

    /**
     * Joins one kerja row as peringkat, status, tglmulai, tglselesai, tglselesai1, acuan and
     * petugas. CONCAT_WS skips NULL arguments, so expected strings shrink: "2|1|9001" is rank 2,
     * acuan 1, officer 9001 with status and all three dates empty. The where text is pasted into
     * the SQL unquoted, so callers quote their own literals.
     */
    static String kerja(String where) throws Exception {
        return TestApp.one("SELECT CONCAT_WS('|', peringkat, status, tglmulai, tglselesai, tglselesai1, acuan, petugas) FROM kerja WHERE " + where);
    }

    @Test
    public void customerCategoriesRefuseADuplicateName() throws Exception {
        TestApp app = TestApp.signedIn();
        // 1 means saved and 0 refused. The id is the name lower-cased without spaces, so "T4a
        // Bank" becomes t4abank, which is the id used below.
        assertEquals(1L, app.post("/CategoryCust/tambah", "nc", "T4a Bank").json());
        assertEquals(0L, app.post("/CategoryCust/tambah", "nc", "T4a Bank").json());
        assertEquals(1L, app.post("/CategoryCust/tambah", "nc", "T4a Notaris").json());
        // Renaming t4abank to a name another category already holds is refused. Renaming it to an
        // unused name succeeds and keeps the id.
        assertEquals(0L, app.post("/CategoryCust/ganti", "idc", "t4abank", "nc", "T4a Notaris").json());
        assertEquals(1L, app.post("/CategoryCust/ganti", "idc", "t4abank", "nc", "T4a Bank Umum").json());
        assertEquals("T4a Bank Umum", TestApp.one("SELECT nama FROM kategoricust WHERE idkategoricust='t4abank'"));
        assertTrue(rows(app.get("/CategoryCust/list")).stream().anyMatch(r -> r.get(0).equals("t4abank") && r.get(2).equals("0")));
        assertEquals(1L, app.post("/CategoryCust/hapus", "idhb", "t4anotaris").json());
        assertEquals("0", TestApp.one("SELECT COUNT(*) FROM kategoricust WHERE idkategoricust='t4anotaris'"));
    }

    @Test
    public void bankAccounts() throws Exception {
        TestApp app = TestApp.signedIn();
        // The id "-" asks for a new account. The id is then taken from the account number:
        // "4a12345678" gives its first eight characters, 4a123456.
        assertEquals(1L, app.post("/RekeningBank/tambah", "idr", "-", "rbk", "T4a BCA", "rno", "4a12345678", "rnm", "Kantor").json());
        // Same bank and number again is refused even with a different holder name.
        assertEquals(0L, app.post("/RekeningBank/tambah", "idr", "-", "rbk", "T4a BCA", "rno", "4a12345678", "rnm", "Lain").json());
        assertEquals(List.of("T4a BCA", "Kantor", "4a12345678"), app.get("/RekeningBank/detail", "idr", "4a123456").json());
        // Changing the number to 4a999 keeps the id 4a123456, as the next query shows.
        assertEquals(1L, app.post("/RekeningBank/ganti", "idr", "4a123456", "rbk", "T4a BCA", "rno", "4a999", "rnm", "Kas").json());
        assertEquals("T4a BCA|Kas|4a999", TestApp.one("SELECT CONCAT_WS('|', rekening, nama, norek) FROM rekening WHERE idrekening='4a123456'"));
        // Saving the row with its own bank and number again is not treated as a duplicate.
        assertEquals(1L, app.post("/RekeningBank/ganti", "idr", "4a123456", "rbk", "T4a BCA", "rno", "4a999", "rnm", "Kas Besar").json());
        assertEquals("Kas Besar", TestApp.one("SELECT nama FROM rekening WHERE idrekening='4a123456'"));
        assertTrue(rows(app.get("/RekeningBank/list")).stream().anyMatch(r -> r.get(0).equals("4a123456") && r.get(4).equals("0")));
        assertEquals(1L, app.post("/RekeningBank/hapus", "idr", "4a123456").json());
        assertEquals("0", TestApp.one("SELECT COUNT(*) FROM rekening WHERE idrekening='4a123456'"));
    }

    @Test
    public void agendaRefusesAnEmptyField() throws Exception {
        TestApp app = TestApp.signedIn();
        // An empty name answers with an empty string and stores nothing; cek counts the entries on
        // a date and still gives 0.
        assertEquals("", app.post("/Agenda/doPost", "tomb", "tambah", "nm", "", "tg", "12/17/2030", "jm", "2:30 PM").json());
        assertEquals(0L, app.get("/Agenda/cek", "tgl", "12/17/2030").json());
        assertEquals(OK, app.post("/Agenda/doPost", "tomb", "tambah", "nm", "T4a Rapat", "tg", "12/17/2030", "jm", "2:30 PM").json());
        // The date comes in as MM/dd/yyyy and the time on a 12-hour clock. 2:30 PM is stored as
        // 14:30, and the signed-in officer 9001 is recorded.
        assertEquals("T4a Rapat|14:30|9001", TestApp.one("SELECT CONCAT_WS('|', nama, mulaijam, petugas) FROM agenda WHERE mulaitgl='2030-12-17'"));
        List<List<String>> list = rows(app.get("/Agenda/list", "tgl", "12/17/2030"));
        String id = list.get(0).get(0);
        // A list row holds id, name, ISO date, the same date as dd-MM-yyyy, time and the officer's
        // name.
        assertEquals(List.of(id, "T4a Rapat", "2030-12-17", "17-12-2030", "14:30", "Tester"), list.get(0));
        // 12:15 AM becomes 00:15, so the midnight hour maps to 00.
        assertEquals(OK, app.post("/Agenda/doPost", "tomb", "ganti", "ida", id, "nm", "T4a Rapat 2", "tg", "12/18/2030", "jm", "12:15 AM").json());
        assertEquals("T4a Rapat 2|2030-12-18|00:15", TestApp.one("SELECT CONCAT_WS('|', nama, mulaitgl, mulaijam) FROM agenda WHERE idagenda='" + id + "'"));
        assertEquals(1L, app.get("/Agenda/cek", "tgl", "12/18/2030").json());
        // Deleting uses only ida; the other fields are still sent and written to history, here
        // with a 24-hour time.
        assertEquals(OK, app.post("/Agenda/doPost", "tomb", "hapus", "ida", id, "nm", "T4a Rapat 2", "tg", "12/18/2030", "jm", "0:15").json());
        assertEquals(0L, app.get("/Agenda/cek", "tgl", "12/18/2030").json());
        // Add, change and delete each wrote one history line for Tester, giving three.
        assertTrue(TestApp.one("SELECT COUNT(*) FROM history WHERE keterangan LIKE '<b>AGENDA - %T4a Rapat%' AND petugas='Tester'").equals("3"));
        assertEquals(OK, app.post("/Agenda/doPost", "tomb", "tambah", "nm", "T4a Ma'ruf R&D", "tg", "12/19/2030", "jm", "9:00 AM").json());
        // History keeps the raw form values joined by "/". Apostrophe and ampersand are stored as
        // the HTML entities &#39; and &amp;.
        assertEquals("<b>AGENDA - tambah : </b>T4a Ma&#39;ruf R&amp;D/12/19/2030/9:00 AM", TestApp.one("SELECT keterangan FROM history WHERE keterangan LIKE '%Ma&#39;ruf R&amp;D%'"));
        assertEquals("<br>Data gagal disimpan !!!", app.post("/Agenda/doPost", "tomb", "tambah", "nm", "T4a Salah", "tg", "02/30/2030", "jm", "9:00 AM").json());
        assertEquals(4, ((List<?>) app.get("/Agenda/Sekarang").json()).size());
        assertEquals(4L, app.get("/Agenda/HariAwal", "thn", "2025", "bln", "1").json());
        // February 2024 ends on the 29th because 2024 is a leap year.
        assertEquals(29L, app.get("/Agenda/TglAkhir", "thn", "2024", "bln", "2").json());
        assertEquals("danger", app.get("/Agenda/warnaKolom", "tgl", "6", "tglskrg", "5", "posisi", "8").json());
        // ijm converts a 12-hour time and pads the hour to two digits: 9:05 AM becomes 09:05.
        assertEquals("09:05", app.get("/Agenda/ijm", "jm", "9:05 AM").json());
    }

    @Test
    public void birthdays() throws Exception {
        TestApp app = TestApp.signedIn();
        // Born exactly 30 years ago today, so the days-to-birthday column is 0 and the reminder
        // says 30 years.
        LocalDate born = LocalDate.now().minusYears(30);
        String tgl = born.format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        assertEquals(OK, app.post("/UlangTahun/doPost", "tomb", "tambah", "nm", "T4a O'Ani", "tgl", tgl).json());
        // doPost drops the apostrophe, so "T4a O'Ani" is looked up as "T4a OAni".
        String id = TestApp.one("SELECT idc FROM contact WHERE nama='T4a OAni'");
        // born on 29 February: in a year without that day the birthday is 28 February
        TestApp.exec("INSERT INTO contact VALUES ('T4ALEAP','T4a Kabisat','2000-02-29')");
        List<List<String>> list = rows(app.get("/UlangTahun/list"));
        // LocalDate.plusYears clamps 29 February to 28 February in a year without it. From
        // 2000-02-29, adding 25 years gives 2025-02-28. Column 5 must equal the days from today to
        // that date, which is negative once it has passed.
        LocalDate leap = LocalDate.of(2000, 2, 29).plusYears(LocalDate.now().getYear() - 2000);
        assertEquals(String.valueOf(LocalDate.now().until(leap, ChronoUnit.DAYS)),
                list.stream().filter(r -> r.get(0).equals("T4ALEAP")).findFirst().get().get(5));
        List<String> row = list.stream().filter(r -> r.get(0).equals(id)).findFirst().get();
        // The list shows the birth date as dd/MM/yyyy, while the reminder below uses dd-MM-yyyy.
        assertEquals(born.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), row.get(2));
        assertEquals("0", row.get(5));
        assertTrue(((String) app.get("/UlangTahun/listReminder").json()).contains("pnotifyultah('T4a OAni','" + born.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")) + "','30 years','danger');"));
        assertEquals("warning-400", app.get("/UlangTahun/warnaText", "s", "3").json());
        Thread.sleep(1100); // the id is the time to the second
        // This add path answers 1 rather than the OK text. It keeps the apostrophe, and the
        // reminder escapes it as \' inside the generated script call.
        assertEquals(1L, app.post("/UlangTahun/tambah", "nama", "T4a D'Ani", "tgl", tgl).json());
        assertTrue(((String) app.get("/UlangTahun/listReminder").json()).contains("pnotifyultah('T4a D\\'Ani','"));
        assertEquals("<br>Data gagal disimpan !!!", app.post("/UlangTahun/doPost", "tomb", "tambah", "nm", "T4a Salah", "tgl", "02/30/1990").json());
        // Change writes the new name and stores the MM/dd/yyyy date as ISO 1990-01-02.
        assertEquals(OK, app.post("/UlangTahun/doPost", "tomb", "ganti", "idc", id, "nm", "T4a Ani", "tgl", "01/02/1990").json());
        assertEquals("T4a Ani|1990-01-02", TestApp.one("SELECT CONCAT_WS('|', nama, lahirtgl) FROM contact WHERE idc='" + id + "'"));
        assertEquals(OK, app.post("/UlangTahun/doPost", "tomb", "hapus", "idc", id, "nm", "T4a Ani", "tgl", "01/02/1990").json());
        assertEquals("0", TestApp.one("SELECT COUNT(*) FROM contact WHERE idc='" + id + "'"));
        // Removes the seeded leap-day contact; the D'Ani contact added above stays in the table.
        TestApp.exec("DELETE FROM contact WHERE idc='T4ALEAP'");
    }

    @Test
    public void orders() throws Exception {
        TestApp app = TestApp.signedIn();
        // The order number has two digits, a dash and three digits.
        assertTrue(((String) app.get("/Order/NomorOrder").json()).matches("\\d\\d-\\d{3}"));
        // The proposed id starts with the order date as yyMMdd, so 05/10/2026 gives 260510.
        assertTrue(((String) app.get("/Order/idOrder", "tgl", "05/10/2026").json()).startsWith("260510"));
        assertEquals(1L, app.post("/Order/tambahOrder", "ido", "T4AO1", "nom", "26-901", "tgl", "05/10/2026", "nama", "T4a Budi",
                "alamat", "Jl. E", "ket", "AJB", "ktc", "t4abank", "ptgs", "9001", "user", "tester").json());
        // The date is stored as ISO, and both petugas and petugasinput hold 9001.
        assertEquals("26-901|2026-05-10|t4abank|9001|9001", TestApp.one("SELECT CONCAT_WS('|', nomor, tgl, kategori, petugas, petugasinput) FROM orderkerja WHERE idorder='T4AO1'"));
        assertEquals(1L, app.post("/Order/gantiOrder", "ido", "T4AO1", "nom", "26-902", "tgl", "05/11/2026", "nama", "T4a Budi S",
                "alamat", "Jl. F", "ket", "APHT", "ktc", "t4abank", "ptgs", "9001").json());
        // A lower-case id finds T4AO1. The detail shows the date with dots as MM.dd.yyyy and
        // returns a one-row list.
        assertEquals(List.of(List.of("T4AO1", "26-902", "05.11.2026", "T4a Budi S", "Jl. F", "APHT", "t4abank", "9001")),
                app.get("/Order/detailOrder", "ido", "t4ao1").json());
        List<?> all = (List<?>) app.get("/Order/detailallOrder", "ido", "T4AO1").json();
        // detailallOrder answers a flat list of 27 values, where position 7 is the officer's name.
        assertEquals(27, all.size());
        assertEquals("Tester", all.get(7));
        assertEquals("-", all.get(22));
        // Each tomb value is one state change. status-batal writes batal, status-aktif clears
        // status to NULL, selesai stamps today and the acting officer into petugas1, and reopen
        // clears tglselesai.
        assertEquals(OK, app.post("/Order/doPost", "ido", "t4ao1", "tomb", "status-batal").json());
        assertEquals("batal", TestApp.one("SELECT status FROM orderkerja WHERE idorder='T4AO1'"));
        assertEquals(OK, app.post("/Order/doPost", "ido", "t4ao1", "tomb", "status-aktif").json());
        assertNull(TestApp.one("SELECT status FROM orderkerja WHERE idorder='T4AO1'"));
        assertEquals(OK, app.post("/Order/doPost", "ido", "t4ao1", "tomb", "selesai").json());
        // The comparison prints as t, the text form of a true boolean, so this checks tglselesai
        // is today.
        assertEquals("t|9001", TestApp.one("SELECT CONCAT_WS('|', tglselesai=CURRENT_DATE, petugas1) FROM orderkerja WHERE idorder='T4AO1'"));
        assertEquals(OK, app.post("/Order/doPost", "ido", "t4ao1", "tomb", "reopen").json());
        assertNull(TestApp.one("SELECT tglselesai FROM orderkerja WHERE idorder='T4AO1'"));
        TestApp.exec("INSERT INTO kerja (idkerja, idorder, kerja) VALUES ('K1','T4AO1','cek')");
        // The work item inserted just before is removed along with the order, so both counts add
        // up to 0.
        assertEquals(OK, app.post("/Order/doPost", "ido", "t4ao1", "tomb", "hapus-order").json());
        assertEquals("0", TestApp.one("SELECT (SELECT COUNT(*) FROM orderkerja WHERE idorder='T4AO1')+(SELECT COUNT(*) FROM kerja WHERE idorder='T4AO1')"));
        // Four history lines mention the id followed by a slash.
        assertEquals("4", TestApp.one("SELECT COUNT(*) FROM history WHERE keterangan LIKE '%T4AO1/%'"));
        // an order id with an apostrophe
        TestApp.exec("INSERT INTO orderkerja (idorder, nomor, tgl) VALUES ('T4A''O2','26-903','2026-05-10')");
        // The id is posted lower-case with a plain apostrophe and still matches the stored
        // upper-case row.
        assertEquals(OK, app.post("/Order/doPost", "ido", "t4a'o2", "tomb", "status-batal").json());
        assertEquals(OK, app.post("/Order/doPost", "ido", "t4a'o2", "tomb", "selesai").json());
        assertEquals("batal|t|9001", TestApp.one("SELECT CONCAT_WS('|', status, tglselesai=CURRENT_DATE, petugas1) FROM orderkerja WHERE idorder='T4A''O2'"));
        assertEquals(OK, app.post("/Order/doPost", "ido", "t4a'o2", "tomb", "hapus-order").json());
        assertEquals("0", TestApp.one("SELECT COUNT(*) FROM orderkerja WHERE idorder='T4A''O2'"));
    }

    /**
     * Inserts an order row directly. tglselesai is pasted unquoted, so callers pass "null" or a
     * quoted literal such as "'2033-04-01'". The other values are wrapped in quotes and must not
     * contain an apostrophe. The address, note and category t4aumum are fixed.
     */
    static void order(String ido, String nomor, String tgl, String nama, String ptgs, String tglselesai) throws Exception {
        TestApp.exec("INSERT INTO orderkerja (idorder, nomor, tgl, nama, alamat, keterangan, tglselesai, petugas, kategori) VALUES ('"
                + ido + "','" + nomor + "','" + tgl + "','" + nama + "','Jl. G','ket'," + tglselesai + ",'" + ptgs + "','t4aumum')");
    }

    @Test
    public void orderListsAndReports() throws Exception {
        TestApp app = TestApp.signedIn();
        // ON CONFLICT DO NOTHING lets every test that needs the category run this insert again.
        TestApp.exec("INSERT INTO kategoricust VALUES ('t4aumum','T4a Umum') ON CONFLICT DO NOTHING");
        order("T4AL1", "33-001", "2033-03-05", "T4a Alpha", "9001", "null");
        order("T4AL2", "33-002", "2033-03-06", "T4a Beta", "9001", "'2033-04-01'");
        TestApp.exec("INSERT INTO kerja (idkerja, peringkat, kerja, idorder, petugas, status) VALUES ('1',1,'cek','T4AL1','9001',null), ('2',2,'ttd','T4AL1','9001','y')");
        // ktgr pgcari searches cari within year th and month bl. bs 0 selects open orders, so only
        // the unfinished T4AL1 matches "alpha".
        List<List<String>> open = rows(app.get("/Order/PgOrderAllSQL", "ktgr", "pgcari", "cari", "alpha", "th", "2033", "bl", "3", "bs", "0", "pg", "1"));
        assertEquals(1, open.size());
        // Positions 0, 1, 3, 7 and 11 are id, number, customer name, officer name and category
        // name.
        assertEquals(List.of("T4AL1", "33-001", "T4a Alpha", "Tester", "T4a Umum", "1", "-"),
                List.of(open.get(0).get(0), open.get(0).get(1), open.get(0).get(3), open.get(0).get(7), open.get(0).get(11), open.get(0).get(13), open.get(0).get(14)));
        assertEquals(1L, app.get("/Order/CountOrderAllSQL", "ktgr", "pgcari", "cari", "alpha", "th", "2033", "bl", "3", "bs", "0").json());
        // bs 1 selects finished orders. T4AL2 was ordered on 6 March but finished on 1 April, and
        // it is found under month 4, so finished orders are matched by their finish month.
        List<List<String>> done = rows(app.get("/Order/PgOrderAllSQL", "ktgr", "-", "cari", "-", "th", "2033", "bl", "4", "bs", "1", "pg", "1"));
        assertEquals("T4AL2", done.get(0).get(0));
        assertEquals(1L, app.get("/Order/CountOrderAllSQL", "ktgr", "-", "cari", "-", "th", "2033", "bl", "4", "bs", "1").json());
        assertEquals(2, rows(app.get("/Order/printOOrder", "ktc", "t4aumum", "th", "2033", "bl", "3")).size());
        // bl "null" covers the whole year, giving the same two orders of the category.
        assertEquals(2, rows(app.get("/Order/printOOrder", "ktc", "t4aumum", "th", "2033", "bl", "null")).size());
        // ktc all covers every category; column 9 holds the category name.
        assertEquals("T4a Umum", rows(app.get("/Order/ExcelReport", "ktc", "all", "th", "2033", "bl", "3")).get(0).get(9));
        assertEquals(1L, app.get("/Order/printOcekOrderKerja", "ido", "t4al1").json());
        List<String> tester = rows(app.get("/Order/reportKaryawan", "th", "2033", "bl", "3")).stream().filter(r -> r.get(0).equals("9001")).findFirst().get();
        assertEquals(List.of("9001", "Tester", "2", "1", "2", "1", "1", "0"), tester);
        // With sls 1 and bl 0, only the finished order T4AL2 is listed for officer 9001.
        assertEquals(List.of("T4AL2"), rows(app.get("/Order/reportKaryawanList", "sls", "1", "ptgs", "9001", "th", "2033", "bl", "0")).stream().map(r -> r.get(0)).toList());
        assertEquals(2, rows(app.get("/Order/reportKaryawanList", "sls", "0", "ptgs", "9001", "th", "2033", "bl", "3")).size());
    }

    @Test
    public void autoCloseOfOrdersAfterAYear() throws Exception {
        TestApp app = TestApp.signedIn();
        // Leaves exactly one notaris row, with auto_order_selesai set to y; the finally block
        // empties the table again.
        TestApp.exec("DELETE FROM notaris; INSERT INTO notaris (idnotaris, nama, auto_order_selesai) VALUES ('N4A','Notaris','y')");
        try {
            order("T4AS1", "35-001", "2035-01-01", "T4a Lama", "9001", "null");
            order("T4AS2", "35-002", "2035-01-01", "T4a Baru", "9001", "null");
            TestApp.exec("INSERT INTO kerja (idkerja, idorder, kerja, status, tglselesai1) VALUES "
                    + "('1','T4AS1','cek','y',CURRENT_DATE-400), ('2','T4AS1','ttd','y',CURRENT_DATE-366), ('1','T4AS2','cek','y',CURRENT_DATE-10)");
            // cek reports the flag of that row as y or n.
            assertEquals("y", app.get("/OrderSelesai/cek").json());
            // Of T4AS1's items, finished 400 and 366 days ago, the most recent one gives 366.
            assertEquals(366L, app.get("/OrderSelesai/selisihKerjaSelesai", "ido", "T4AS1").json());
            assertEquals(200, app.get("/OrderSelesai/main").status);
            // main closes T4AS1 with today's date and officer 1002. T4AS2, whose only item
            // finished 10 days ago, stays open.
            assertEquals("t|1002", TestApp.one("SELECT CONCAT_WS('|', tglselesai=CURRENT_DATE, petugas) FROM orderkerja WHERE idorder='T4AS1'"));
            assertNull(TestApp.one("SELECT tglselesai FROM orderkerja WHERE idorder='T4AS2'"));
            // Clearing the flag and ageing T4AS2's item to 500 days shows that main then closes
            // nothing.
            TestApp.exec("UPDATE notaris SET auto_order_selesai=null; UPDATE kerja SET tglselesai1=CURRENT_DATE-500 WHERE idorder='T4AS2'");
            assertEquals("n", app.get("/OrderSelesai/cek").json());
            assertEquals(200, app.get("/OrderSelesai/main").status);
            assertNull(TestApp.one("SELECT tglselesai FROM orderkerja WHERE idorder='T4AS2'"));
            // AutoOrderSelesai closes T4AS2 even with the flag cleared, and leaves its order date
            // unchanged.
            assertEquals(200, app.get("/OrderSelesai/AutoOrderSelesai").status);
            assertEquals("2035-01-01|t", TestApp.one("SELECT CONCAT_WS('|', tgl, tglselesai=CURRENT_DATE) FROM orderkerja WHERE idorder='T4AS2'"));
        } finally {
            TestApp.exec("DELETE FROM notaris");
        }
    }

    @Test
    public void workItemsOfAnOrderFollowTheirChain() throws Exception {
        TestApp app = TestApp.signedIn();
        order("T4AK1", "31-001", "2031-06-01", "T4a Kerja", "9001", "null");
        // tomb 1 with kerja adds an item. tgl1 tglorder starts it on the order date and tgl2 is
        // its length in days, so 2031-06-01 plus 5 gives 2031-06-06. The first item gets rank 1
        // and acuan 0.
        assertEquals(1L, app.post("/Kerja/doPost", "ido", "t4ak1", "tomb", "1", "kerja", "Cek Sertifikat", "ptgs", "9001", "tgl1", "tglorder", "tgl2", "5", "ktgr1", "BPN").json());
        // tgl1 1 makes the item depend on the rank 1 item. It gets rank 2 and acuan 1, with no
        // dates until that item is finished.
        assertEquals(1L, app.post("/Kerja/doPost", "ido", "t4ak1", "tomb", "1", "kerja", "Balik Nama", "ptgs", "9001", "tgl1", "1", "tgl2", "3", "ktgr1", "BPN").json());
        String cek = TestApp.one("SELECT idkerja FROM kerja WHERE idorder='T4AK1' AND kerja='Cek Sertifikat'");
        String bal = TestApp.one("SELECT idkerja FROM kerja WHERE idorder='T4AK1' AND kerja='Balik Nama'");
        assertEquals("1|2031-06-01|2031-06-06|0|9001", kerja("idkerja='" + cek + "'"));
        assertEquals("2|1|9001", kerja("idkerja='" + bal + "'"));
        // finishing an item starts the items that refer to it
        assertEquals(2L, app.post("/Kerja/doPost", "ido", "t4ak1", "idke", cek, "ykerja", "Cek Sertifikat").json());
        assertEquals("1|y|2031-06-01|2031-06-06|" + LocalDate.now() + "|0|9001", kerja("idkerja='" + cek + "'"));
        assertEquals("2|" + LocalDate.now() + "|" + LocalDate.now().plusDays(3) + "|1|9001", kerja("idkerja='" + bal + "'"));
        // an item added after the second gets the next rank and starts when the second is finished
        assertEquals(1L, app.post("/Kerja/doPost", "ido", "t4ak1", "tomb", "1", "kerja", "Daftar Hak", "ptgs", "9001", "tgl1", "2", "tgl2", "4", "ktgr1", "BPN").json());
        String daf = TestApp.one("SELECT idkerja FROM kerja WHERE idorder='T4AK1' AND kerja='Daftar Hak'");
        assertEquals("3|2|9001", kerja("idkerja='" + daf + "'"));
        assertEquals(2L, app.post("/Kerja/doPost", "ido", "t4ak1", "idke", bal, "ykerja", "Balik Nama").json());
        assertEquals("3|" + LocalDate.now() + "|" + LocalDate.now().plusDays(4) + "|2|9001", kerja("idkerja='" + daf + "'"));
        // btl 1 undoes the finish of Balik Nama. Daftar Hak, deleted next by rank 3 through idh
        // and hperingkat, already had its dates set.
        assertEquals(2L, app.post("/Kerja/doPost", "ido", "t4ak1", "idke", bal, "btl", "1", "ykerja", "Balik Nama").json());
        assertEquals(1L, app.post("/Kerja/doPost", "ido", "t4ak1", "tomb", "1", "idh", daf, "hperingkat", "3", "hkerja", "Daftar Hak").json());
        // undo reopens the item and the order
        TestApp.exec("UPDATE orderkerja SET tglselesai=CURRENT_DATE WHERE idorder='T4AK1'");
        assertEquals(2L, app.post("/Kerja/doPost", "ido", "t4ak1", "idke", cek, "btl", "1", "ykerja", "Cek Sertifikat").json());
        // Status and the finish date are cleared again while the planned dates stay.
        assertEquals("1|2031-06-01|2031-06-06|0|9001", kerja("idkerja='" + cek + "'"));
        assertNull(TestApp.one("SELECT tglselesai FROM orderkerja WHERE idorder='T4AK1'"));
        // a cancelled order refuses
        TestApp.exec("UPDATE orderkerja SET status='batal' WHERE idorder='T4AK1'");
        // The refusal answers 0, and the item's status stays NULL.
        assertEquals(0L, app.post("/Kerja/doPost", "ido", "t4ak1", "idke", cek, "ykerja", "x").json());
        assertNull(TestApp.one("SELECT status FROM kerja WHERE idkerja='" + cek + "'"));
        TestApp.exec("UPDATE orderkerja SET status=null WHERE idorder='T4AK1'");
        // dates, officers, rank, reference
        assertEquals(1L, app.post("/Kerja/doPost", "ido", "t4ak1", "tomb", "1", "idt", bal, "tglm", "07/01/2031", "tgls", "07/09/2031").json());
        assertEquals(1L, app.post("/Kerja/doPost", "ido", "t4ak1", "tomb", "1", "ptgse", "9002", "idps", cek, "idps", bal).json());
        assertEquals(1L, app.post("/Kerja/doPost", "ido", "t4ak1", "tomb", "1", "idku", bal, "pkt", "2").json());
        assertEquals(1L, app.post("/Kerja/doPost", "ido", "t4ak1", "tomb", "1", "idkc", bal, "cn", "2").json());
        assertEquals("2|2031-07-01|2031-07-09|2|9002", kerja("idkerja='" + bal + "'"));
        assertEquals("9002", TestApp.one("SELECT petugas FROM kerja WHERE idkerja='" + cek + "'"));
        // items from a draft order
        TestApp.exec("INSERT INTO draftorder VALUES ('T4AD','T4a Jual Beli',0); INSERT INTO draftkerja VALUES "
                + "('1',1,'Draft A','T4AD','K','9001','tglorder',4), ('2',2,'Draft B','T4AD','K','9001','1',2)");
        // Copying the draft keeps each item's rank and acuan as written in the draft, so Draft A
        // gets rank 1 next to the existing rank 1 item. 2031-06-01 plus 4 gives 2031-06-05.
        assertEquals(1L, app.post("/Kerja/doPost", "ido", "t4ak1", "tomb", "1", "idkd", "t4ad", "ndo", "T4a Jual Beli").json());
        assertEquals("1|2031-06-01|2031-06-05|0|9001", kerja("idorder='T4AK1' AND kerja='Draft A'"));
        assertEquals("2|1|9001", kerja("idorder='T4AK1' AND kerja='Draft B'"));
        // Each use of a draft adds one to its frek counter, from 0 to 1.
        assertEquals("1", TestApp.one("SELECT frek FROM draftorder WHERE iddraftorder='T4AD'"));
        assertTrue(rows(app.get("/Kerja/listDraftOrder")).contains(List.of("T4AD", "T4a Jual Beli")));
        // The order now holds Cek Sertifikat, Balik Nama, Draft A and Draft B.
        assertEquals(4L, app.get("/Kerja/cekKerja", "ido", "t4ak1").json());
        // delete: the items after it move up and keep their reference
        String draftB = TestApp.one("SELECT idkerja FROM kerja WHERE idorder='T4AK1' AND kerja='Draft B'");
        // Deleting the rank 1 item Cek Sertifikat moves both rank 2 items up to 1. Balik Nama
        // keeps acuan 2, Draft B's acuan drops from 1 to 0, and Draft A is left unchanged.
        assertEquals(1L, app.post("/Kerja/doPost", "ido", "t4ak1", "tomb", "1", "idh", cek, "hperingkat", "1", "hkerja", "Cek Sertifikat").json());
        assertEquals("1|2031-07-01|2031-07-09|2|9002", kerja("idkerja='" + bal + "'"));
        assertEquals("1|0|9001", kerja("idkerja='" + draftB + "'"));
        assertEquals(3L, app.get("/Kerja/cekKerja", "ido", "t4ak1").json());
        // The order date again shows as MM.dd.yyyy with dots.
        assertEquals(List.of("T4AK1", "31-001", "06.01.2031", "T4a Kerja", "Jl. G", "ket", "t4aumum", "9001"), app.get("/Kerja/detailOrder", "ido", "T4AK1").json());
        List<List<String>> list = rows(app.get("/Kerja/list", "ido", "T4AK1"));
        assertEquals(3, list.size());
        assertTrue(rows(app.get("/Kerja/listKerja1", "ido", "t4ak1")).contains(List.of(draftB, "Draft B", "Tester", "K", "1")));
        // Column 11 of listKerja carries the name of the draft an item came from.
        assertTrue(rows(app.get("/Kerja/listKerja", "ido", "t4ak1")).stream().anyMatch(r -> r.get(0).equals(draftB) && r.get(11).equals("T4a Jual Beli")));
        // a task name of two letters
        assertEquals(1L, app.post("/Kerja/doPost", "ido", "t4ak1", "tomb", "1", "kerja", "TT", "ptgs", "9001", "tgl1", "1", "tgl2", "2", "ktgr1", "BPN").json());
        // The new item's id begins with the upper-cased order id followed by the task name.
        assertTrue(TestApp.one("SELECT idkerja FROM kerja WHERE idorder='T4AK1' AND kerja='TT'").startsWith("T4AK1TT"));
    }

    @Test
    public void worklist() throws Exception {
        TestApp app = TestApp.signedIn();
        TestApp.exec("INSERT INTO kategoricust VALUES ('t4aumum','T4a Umum') ON CONFLICT DO NOTHING");
        order("T4AW1", "32-001", "2032-07-01", "T4a Daftar", "9001", "null");
        // Cek was due yesterday and Ttd is due in five days; jkerja names the kind of job.
        TestApp.exec("INSERT INTO kerja (idkerja, peringkat, kerja, idorder, petugas, tglmulai, tglselesai, jkerja) VALUES "
                + "('1',1,'Cek','T4AW1','9001','2032-07-02',CURRENT_DATE-1,'T4a Jual'), ('2',2,'Ttd','T4AW1','9001','2032-07-03',CURRENT_DATE+5,'T4a Jual')");
        List<List<String>> page = rows(app.get("/Kerja/PgKerjaAllSQL", "cari", "t4a daftar", "th", "2032", "bl", "7", "pg", "1"));
        // Searching the customer name for July 2032 returns both items in rank order.
        assertEquals(List.of("1", "2"), page.stream().map(r -> r.get(0)).toList());
        // Positions 1, 2, 7, 8 and 10 hold task, officer name, order id, customer name and
        // category name.
        assertEquals(List.of("Cek", "Tester", "T4AW1", "T4a Daftar", "T4a Umum", "1"),
                List.of(page.get(0).get(1), page.get(0).get(2), page.get(0).get(7), page.get(0).get(8), page.get(0).get(10), page.get(0).get(15)));
        assertEquals(2L, app.get("/Kerja/CountKerjaAllSQL", "cari", "t4a daftar", "th", "2032", "bl", "7").json());
        assertEquals(2, rows(app.get("/Kerja/printKerja", "th", "2032", "bl", "7")).size());
        // Of this order's items, only the overdue Cek is on the priority list.
        assertEquals(List.of("Cek"), rows(app.get("/Kerja/list_prioritas")).stream().filter(r -> r.get(4).equals("T4AW1")).map(r -> r.get(1)).toList());
        // A negative day difference, here -1, gives a button with the btn-danger class.
        assertTrue(((String) app.get("/Kerja/ButtonCheck", "selisihhari", "-1").json()).contains("btn-danger"));
    }

    @Test
    public void searchedPageCountMatchesTheRows() throws Exception {
        TestApp app = TestApp.signedIn();
        // Adds officer 9401 with a login of role user; md5 of the password is stored, and u1 is
        // used to sign in below.
        TestApp.exec("INSERT INTO profil VALUES ('9401','T4a Petugas','-','-') ON CONFLICT DO NOTHING; "
                + "INSERT INTO login VALUES ('9401','t4auser',md5('u1'),'user') ON CONFLICT DO NOTHING");
        order("T4AC1", "34-001", "2034-08-01", "T4a Cari", "9001", "null");
        order("T4AC2", "34-002", "2034-08-02", "T4a Lain", "9401", "null");
        TestApp.exec("INSERT INTO kerja (idkerja, peringkat, kerja, idorder, petugas, tglmulai) VALUES "
                + "('1',1,'Cek','T4AC1','9001','2034-08-03'), ('2',2,'Ttd','T4AC1','9401','2034-08-04'), ('1',1,'Cek','T4AC2','9401','2034-08-05')");
        // work items: a search for an officer's name, as admin and as that officer
        assertEquals(1, rows(app.get("/Kerja/PgKerjaAllSQL", "cari", "tester", "th", "2034", "bl", "8", "pg", "1")).size());
        assertEquals(1L, app.get("/Kerja/CountKerjaAllSQL", "cari", "tester", "th", "2034", "bl", "8").json());
        // A fresh TestApp has no session until it posts to /login.
        TestApp user = new TestApp();
        assertEquals(200, user.post("/login", "uname", "t4auser", "pwd", "u1").status);
        // Signed in as 9401, searching its own name returns both items assigned to it, and the
        // count again matches the rows.
        assertEquals(2, rows(user.get("/Kerja/PgKerjaAllSQL", "cari", "t4a petugas", "th", "2034", "bl", "8", "pg", "1")).size());
        assertEquals(2L, user.get("/Kerja/CountKerjaAllSQL", "cari", "t4a petugas", "th", "2034", "bl", "8").json());
        // orders of a month without a state (no bs)
        assertEquals(1, rows(app.get("/Order/PgOrderAllSQL", "ktgr", "pgcari", "cari", "cari", "th", "2034", "bl", "8", "pg", "1")).size());
        assertEquals(1L, app.get("/Order/CountOrderAllSQL", "ktgr", "pgcari", "cari", "cari", "th", "2034", "bl", "8").json());
        assertEquals(2L, app.get("/Order/CountOrderAllSQL", "ktgr", "-", "th", "2034", "bl", "8").json());
        // orders of a whole year, searched (no bl, no bs)
        assertEquals(1, rows(app.get("/Order/PgOrderAllSQL", "ktgr", "pgcari", "cari", "cari", "th", "2034", "pg", "1")).size());
        assertEquals(1L, app.get("/Order/CountOrderAllSQL", "ktgr", "pgcari", "cari", "cari", "th", "2034").json());
    }
}
