/*
 * Checks connDb and Journal against the test database that TestApp.start prepares once for the
 * class. The tests cover three things: updateData counts the rows changed by all statements of a
 * string, result sets stay readable while other queries run on the shared connection, and a
 * journal transaction can be removed whole.
 */
package obtatia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import obtatia.acc.Journal;
import obtatia.xskn.TestApp;
import obtatia.xskn.UserProfile;

public class DatabaseTest {
    static final String DB = TestApp.DB;

    @BeforeClass
    public static void setUp() throws Exception {
        TestApp.start();
    }

    @Test
    public void updateDataCountsEveryStatement() throws Exception {
        TestApp.exec("INSERT INTO profil VALUES ('7001','Tanpa Login','x','1')");
        // the first statement (the login) rightly deletes nothing
        assertTrue(new UserProfile().hapus(DB, "7001") >= 1);
        // The profile row is gone, so the answer counted a later statement and not only the first.
        assertEquals("0", TestApp.one("SELECT COUNT(*) FROM profil WHERE nik='7001'"));
    }

    @Test
    public void resultSetStaysReadableWhileAnotherQueryRuns() throws Exception {
        connDb db = new connDb();
        TestApp.exec("INSERT INTO kategoricust VALUES ('k1','A'),('k2','B')");
        ResultSet first = db.listData(DB, "SELECT idkategoricust FROM kategoricust WHERE idkategoricust IN ('k1','k2') ORDER BY 1");
        first.next();
        ResultSet second = db.listData(DB, "SELECT COUNT(*) FROM kategoricust");
        // An update runs on the same connection between reads, and both open results must still be
        // readable afterwards.
        db.updateData(DB, "UPDATE kategoricust SET nama='C' WHERE idkategoricust='k2'");
        second.next();
        assertTrue(first.next());
        assertEquals("k2", first.getString(1));
        // SizeRow wraps the query in a COUNT(*), giving the two inserted rows.
        assertEquals(2, db.SizeRow(DB, "SELECT * FROM kategoricust WHERE idkategoricust IN ('k1','k2')"));
    }

    @Test
    public void journalHapusIdLeavesNoLine() throws Exception {
        Journal j = new Journal();
        j.aksi(DB, "tambah", j.idtrans("T77", "10"), "ASSET-KAS", "T77", "10", "12/17/2026", "uji", "5000", "debet", "Tester");
        j.aksi(DB, "tambah", j.idtrans("T77", "65"), "PENDAPATAN-PENDAPATAN", "T77", "65", "12/17/2026", "uji", "5000", "kredit", "Tester");
        assertEquals("2", TestApp.one("SELECT COUNT(*) FROM journal WHERE idtrans='T77'"));
        // hapus-id reads only the transaction id T77, so the line id and the other arguments may
        // be null.
        j.aksi(DB, "hapus-id", j.idtrans("T77", null), null, "T77", null, null, null, null, null, null);
        assertEquals("0", TestApp.one("SELECT COUNT(*) FROM journal WHERE idtrans='T77'"));
    }
}
