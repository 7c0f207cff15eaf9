/*
 * Drives SpeedTestDatabase directly. It inserts two rows, reads them back through cursors in both
 * orders, then deletes one, checking how each text value comes back typed in SpeedResult.
 */
package testwifi2018.internetanalytics2018.speedmeter2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestDatabaseTest {
    @Test
    public void storesQueriesSplitsAndDeletesTests() {
        SpeedTestDatabase database = new SpeedTestDatabase(RuntimeEnvironment.getApplication()).open();
        long first = database.insertTest("3", "12.5", "4.25", "20", "1000", "2", "900", "3", "50", "1700000000000", "1", "WIFI", "203.0.113.5", 48.1, 11.5, "26201");
        // The second row uses the no-location values and a non-numeric operator.
        long second = database.insertTest("4", "8", "2", "30", "1100", "1", "950", "1", "60", "1700000001000", "0", "MOBILE", "203.0.113.6", 91, 181, "carrier");
        assertEquals(2, database.count());

        Cursor ascending = database.queryTests("id", "ASC");
        SpeedResult row = database.getTestResult(ascending, 0);
        assertEquals(first, row.id);
        assertEquals(3, row.idServer);
        assertEquals(12.5, row.download, 0);
        assertEquals(4.25, row.upload, 0);
        assertEquals(20, row.latency);
        assertEquals(1000, row.downloadTime);
        assertEquals(2, row.downloadConnections);
        assertEquals(900, row.uploadTime);
        assertEquals(3, row.uploadConnections);
        assertEquals(50, row.latencyTime);
        assertEquals("1700000000000", row.time);
        assertEquals(1, row.typeCode);
        assertEquals("WIFI", row.network);
        assertEquals("203.0.113.5", row.ip);
        assertEquals(48.1, row.latitude, 0);
        assertEquals(11.5, row.longitude, 0);
        assertEquals(26201, row.operator);
        // Position is an index into the cursor's order, so 1 is the second insert in ascending
        // order.
        assertEquals(second, database.getTestResult(ascending, 1).id);
        // A position past the last row gives null, as does any position once the cursor is closed.
        assertNull(database.getTestResult(ascending, 2));
        ascending.close();
        assertNull(database.getTestResult(ascending, 0));

        SpeedResult last = database.getTestResult(database.queryTests("id", "DESC"), 0);
        assertEquals(second, last.id);
        assertEquals("203.0.113.6", last.ip);
        // The text "carrier" is read back as operator 0.
        assertEquals(0, last.operator);

        assertTrue(database.deleteTest(first));
        // deleteTest reports whether a row was removed, so deleting the same id twice gives false
        // the second time.
        assertFalse(database.deleteTest(first));
        assertEquals(1, database.count());
        database.close();
    }
}
