/*
 * Drives the web app end to end over HTTP through TestApp and checks both the answers and the
 * database rows: sign-in and session, staff profiles and logins, the office profile with its home
 * counts, and the licence gate. All tests share one server and one database, so rows left by one
 * test stay visible to the others. That is why the home counts are checked as at least one, and
 * why the licence rows are deleted in finally blocks: a licence row left behind would make later
 * sign-ins fail.
 */
package obtatia.xskn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class StartTest {

    @Test
    public void signInKeepsTheSessionAndWrongPasswordIsRefused() throws Exception {
        TestApp.start();
        TestApp app = new TestApp();
        // A new client has no session cookie yet, so the protected list answers 401.
        assertEquals(401, app.get("/UserProfile/list").status);
        assertEquals(401, app.post("/login", "uname", "tester", "pwd", "salah").status);
        // Neither refused request set a cookie, so the client still has none to send.
        assertEquals(null, app.cookie);
        TestApp.Answer login = app.post("/login", "uname", "tester", "pwd", "rahasia");
        // A successful login answers a JSON string of uname, name and status joined by '#', and
        // sets the session cookie used by the next call.
        assertEquals("tester#Tester#superadmin", login.json());
        assertEquals(1L, app.get("/UserProfile/cekLogin1", "auser", "tester", "apass", "rahasia").json());
    }

    @Test
    public void staffAndLogins() throws Exception {
        TestApp app = TestApp.signedIn();
        assertEquals(1L, app.post("/UserProfile/tambahUser", "nik", "5001", "nm", "Budi", "al", "Jl. A", "tl", "021").json());
        assertEquals(1L, app.post("/UserProfile/tambahLogin", "nik", "5001", "uname", "budi", "pwd", "b1", "sta", "staff").json());
        assertEquals(1L, app.post("/UserProfile/gantiUser", "nik", "5001", "nm", "Budi S", "al", "Jl. B", "tl", "022").json());
        assertTrue(app.get("/UserProfile/list").body.contains("\"Budi S\",\"022\",\"budi\",\"Jl. B\",\"staff\",\"y\""));
        // Setting status n answers 2 and leaves no login row for that nik, as the count below
        // checks.
        assertTrue(app.post("/UserProfile/status", "ida", "5001", "sta", "n").json().equals(2L));
        assertEquals("0", TestApp.one("SELECT COUNT(*) FROM login WHERE nik='5001'"));
        assertTrue(!app.get("/UserProfile/listUser").body.contains("Budi S"));
        assertEquals(1L, app.post("/UserProfile/hapus", "ida", "5001").json());
    }

    @Test
    public void officeProfile() throws Exception {
        TestApp app = TestApp.signedIn();
        // Emptying the table first makes the single-row query below return the office just added.
        TestApp.exec("DELETE FROM notaris");
        assertEquals(1L, app.post("/Notaris/tambah", "nama", "Notaris Uji", "alamat", "Jl. C", "kota", "Bandung", "telp", "1", "fax", "2", "email", "n@x").json());
        String id = TestApp.one("SELECT idnotaris FROM notaris");
        assertEquals(1L, app.post("/Notaris/ganti", "idn", id, "nama", "Notaris Baru", "alamat", "Jl. D", "kota", "Bandung", "telp", "1", "fax", "2", "email", "n@x").json());
        assertEquals(1L, app.get("/Notaris/cek").json());
        assertEquals("Notaris Baru", ((List<?>) app.get("/Notaris/detail").json()).get(1));
        // An order and a job dated today give both home counts at least one row to count.
        TestApp.exec("INSERT INTO orderkerja (idorder, nomor, tgl) VALUES ('OH1','1',CURRENT_DATE); "
                + "INSERT INTO kerja (idkerja, idorder, kerja) VALUES ('1','OH1','cek')");
        List<?> home = (List<?>) app.get("/Notaris/diHome").json();
        assertTrue(Integer.parseInt((String) home.get(0)) >= 1 && Integer.parseInt((String) home.get(1)) >= 1);
    }

    @Test
    public void licenceClosesTheAppPastItsEnd() throws Exception {
        TestApp app = TestApp.signedIn();
        assertEquals("buka", app.get("/License/LLimit").json());
        try {
            TestApp.exec("INSERT INTO license VALUES ('L1','xskn','Kantor','limited','01/01/2025','01/01/2026','3')");
            // With a limited licence row in place, even a signed-in client is refused with 403.
            assertEquals(403, app.get("/License/LId").status);
            // A new client without a cookie is refused at login too, so the gate covers sign-in as
            // well as signed-in calls.
            assertEquals(403, new TestApp().post("/login", "uname", "tester", "pwd", "rahasia").status);
        } finally {
            TestApp.exec("DELETE FROM license");
        }
        TestApp.exec("INSERT INTO license VALUES ('L2','xskn','Kantor','unlimited','01/01/2025','01/01/2026','3')");
        try {
            // The category and version fields of the licence row are read back as plain JSON
            // strings.
            assertEquals("unlimited", app.get("/License/LKtgr").json());
            assertEquals("3", app.get("/License/LVers").json());
        } finally {
            TestApp.exec("DELETE FROM license");
        }
    }
}
