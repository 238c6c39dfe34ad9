/*
 * Starts a separate Java process from stubs/OutsideServers.java on a free local port before any
 * test runs. It points the application at that process through the xsapi.host system property,
 * then checks the features that reach outside servers: template sync, archive host settings,
 * archive disk figures and licence registration. The process writes its stdout and stderr to one
 * file under target, and stubOutput reads that file so tests can check what the process received.
 * Once every test has run, the process is destroyed and the property is cleared.
 */
package obtatia.xskn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** J15, J29, J30, J31 against the stand-in of the outside servers (stubs/OutsideServers.java). */
public class OutsideServersTest {
    /**
     * Shared by all tests: started once in startStub and destroyed in stopStub.
     */
    static Process stub;
    static String host;
    /**
     * Truncated when the process starts, then holds everything it writes during the class run, so
     * later reads also see lines from earlier tests.
     */
    static File out = new File("target/outside-servers-stub.out");

    @BeforeClass
    public static void startStub() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed at once so the
        // stub process can bind the same number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        host = "127.0.0.1:" + port;
        // Runs the stub source file with the java launcher of the running JDK, passing the port
        // and the directory target as arguments; j30 expects disk figures for that directory.
        stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/OutsideServers.java", "" + port, "target")
                .redirectErrorStream(true).redirectOutput(out).start();
        // Polls every 100 ms until the stub accepts a connection, giving up after about 600 failed
        // tries (roughly a minute) or as soon as the process exits, with its output in the error.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (i > 600 || !stub.isAlive()) throw new AssertionError("stub did not start: " + Files.readString(out.toPath()));
                Thread.sleep(100);
            }
        }
    }

    @Before
    public void toStub() {
        // Set before every test so each request the app makes to outside servers goes to the
        // stub's port.
        System.setProperty("xsapi.host", host);
    }

    @AfterClass
    public static void stopStub() {
        // System properties are JVM-wide, so clearing it keeps later test classes in the same JVM
        // from being sent to a port nobody listens on.
        System.clearProperty("xsapi.host");
        if (stub != null) stub.destroy();
    }

    static String stubOutput() throws Exception {
        // Reads the whole output file as UTF-8, so the result holds everything the stub has
        // written so far, across tests.
        return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void j15SyncFillsTheDraftsFromTheTemplateServer() throws Exception {
        TestApp app = TestApp.signedIn();
        // Removes rows left by earlier runs; every row the sync brings from the stub has an id
        // starting with DOSTUB.
        TestApp.exec("DELETE FROM draftkerja WHERE draftorder LIKE 'DOSTUB%'; DELETE FROM draftorder WHERE iddraftorder LIKE 'DOSTUB%'");
        try {
            assertEquals(1L, app.post("/DraftOrderKerja/doPost", "sync", "1").json());
            assertEquals(Arrays.asList(Arrays.asList("DOSTUB1AJB", "AKTA JUAL BELI (STUB)", "0"), Arrays.asList("DOSTUB2PT", "PENDIRIAN PT (STUB)", "0")),
                    TestApp.rows("SELECT * FROM draftorder WHERE iddraftorder LIKE 'DOSTUB%' ORDER BY 1"));
            // Ordered by order id then rank: DOSTUB1AJB has three steps (indexes 0 to 2, matching
            // countlistKerja below) and DOSTUB2PT has one (index 3).
            List<List<String>> kerja = TestApp.rows("SELECT * FROM draftkerja WHERE draftorder LIKE 'DOSTUB%' ORDER BY draftorder, peringkat");
            assertEquals(4, kerja.size());
            assertEquals(Arrays.asList("STUBK13", "3", "Balik nama sertifikat", "DOSTUB1AJB", "BPN", "00000", "7", "30"), kerja.get(2));
            assertEquals(Arrays.asList("STUBK21", "1", "Pesan nama PT", "DOSTUB2PT", "AHU", "00000", "0", "1"), kerja.get(3));
            // a second sync adds nothing already there; an edited local name stays
            TestApp.exec("UPDATE draftorder SET draftorder='AJB LOKAL' WHERE iddraftorder='DOSTUB1AJB'");
            assertEquals(1L, app.post("/DraftOrderKerja/doPost", "sync", "1").json());
            // Still four steps and the edited name is kept: a repeated sync only inserts what is
            // missing and does not overwrite local rows.
            assertEquals("4", TestApp.one("SELECT COUNT(*) FROM draftkerja WHERE draftorder LIKE 'DOSTUB%'"));
            assertEquals("AJB LOKAL", TestApp.one("SELECT draftorder FROM draftorder WHERE iddraftorder='DOSTUB1AJB'"));
            assertEquals("3", app.get("/DraftOrderKerja/countlistKerja", "ido", "DOSTUB1AJB").body);
        } finally {
            // Runs even when an assertion fails, so no DOSTUB rows are left behind.
            TestApp.exec("DELETE FROM draftkerja WHERE draftorder LIKE 'DOSTUB%'; DELETE FROM draftorder WHERE iddraftorder LIKE 'DOSTUB%'");
        }
    }

    @Test
    public void j29ArchiveHostIsSavedUnderTheWebapp() throws Exception {
        TestApp app = TestApp.signedIn();
        File dir = new File("src/main/webapp/t7arsip");
        File saved = new File(dir, "xskn_arsip.xs");
        try {
            // The archive host is saved with Java serialization as a single String object, in a
            // file under the webapp directory named by link.
            assertEquals(1L, app.post("/Ser/doPost", "tomb", "setting-host-arsip", "link", "t7arsip", "ipv4", host).json());
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved))) {
                assertEquals(host, in.readObject());
            }
            String path = (String) app.get("/Ser/urlPath", "appLink", "t7arsip").json();
            // The Java literal is two backslashes between parts, so the returned path must use
            // doubled backslashes and contain no forward slash.
            assertTrue(path, path.endsWith("\\\\t7arsip\\\\xskn_arsip.xs") && !path.contains("/"));
            assertEquals("offline", app.get("/Ser/modeApp").json());
            // Any other tomb value is answered with 0.
            assertEquals(0L, app.post("/Ser/doPost", "tomb", "lain", "link", "t7arsip", "ipv4", host).json());
        } finally {
            saved.delete();
            // Deleting a directory only succeeds when it is empty, which the check after this
            // block depends on.
            dir.delete();
        }
        assertTrue(!dir.exists());
    }

    @Test
    public void j30ArchiveDiskFiguresComeFromTheArchiveServer() throws Exception {
        TestApp app = TestApp.signedIn();
        // The stub was started with target as its directory, so the five figures are a path under
        // target, a colour class, a percentage, free bytes and total bytes.
        List<?> hdd = (List<?>) app.get("/HddArsip/detail", "link", host).json();
        assertEquals(5, hdd.size());
        File disk = new File("target");
        assertTrue((String) hdd.get(0), ((String) hdd.get(0)).startsWith(disk.getAbsolutePath()));
        long free = Long.parseLong((String) hdd.get(3)), full = Long.parseLong((String) hdd.get(4));
        assertEquals(disk.getTotalSpace(), full);
        // Free space gets a 1% tolerance of the total because other writes to the disk can change
        // it between the stub's reading and this one.
        assertTrue(free > 0 && free <= full && Math.abs(free - disk.getUsableSpace()) < full / 100);
        int persen = Integer.parseInt((String) hdd.get(2));
        assertTrue(persen >= 0 && persen <= 100);
        // Thresholds: below 75 is success, 75 to 89 is warning-400, and 90 or more is danger; for
        // example, 80 gives warning-400.
        assertEquals(persen < 75 ? "success" : persen < 90 ? "warning-400" : "danger", hdd.get(1));
    }

    @Test
    public void j31LicenceServerIsReachedAndRefusesTheRegistration() throws Exception {
        TestApp app = TestApp.signedIn();
        // ON CONFLICT DO NOTHING keeps the insert from failing when T7N is already there.
        TestApp.exec("INSERT INTO notaris (idnotaris, nama, kota, status) VALUES ('T7N', 'Notaris T. Tujuh', 'Bogor', 'aktif') ON CONFLICT DO NOTHING");
        try {
            TestApp.Answer rep = app.post("/Api/repser", "uname", "tester", "link", "t7app");
            // The registration call still answers 200 although the licence server refuses it; the
            // refusal shows only in the stub's output.
            assertEquals(200, rep.status);
            String seen = stubOutput();
            assertTrue(seen, seen.contains("refused: {ids=xskn, idre=") && seen.contains("uname=tester") && seen.contains("t7app #"));
            TestApp.Answer reg = app.get("/Api/LReg", "idr", "T7REG");
            // The lookup for T7REG ends in status 500, after the stub has logged the request
            // fields it received.
            assertEquals(500, reg.status);
            assertTrue(stubOutput().contains("{ids=xskn, idr=T7REG, reg=1}"));
        } finally {
            TestApp.exec("DELETE FROM notaris WHERE idnotaris='T7N'");
        }
    }
}
