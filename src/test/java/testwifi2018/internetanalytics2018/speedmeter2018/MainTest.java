/*
 * Runs Main end to end from the launch screen's Let's Begin button under Robolectric, once against
 * a local SpeedTestServer and once with nothing listening. It checks the shown text against the
 * row SpeedTestDatabase stored.
 */
package testwifi2018.internetanalytics2018.speedmeter2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.URI;
import java.util.Locale;

import speedtest.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private static Main testFromLaunchScreen() throws Exception {
        SpedoMeter_MainScreen screen = Robolectric.buildActivity(SpedoMeter_MainScreen.class).setup().get();
        screen.beginButton.performClick();
        // The started intent is launched by hand because Robolectric records the start rather than
        // performing it. awaitTest then waits at most ten seconds for the result.
        Main main = (Main) AppLauncher.launch(shadowOf(screen).getNextStartedActivity());
        AppLauncher.awaitTest(main);
        return main;
    }

    @Test
    public void eachTestStoresARowAndShowsWhatWasStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server must listen on the port of the configured address, so that address needs an
        // explicit port; without one, getPort gives -1.
        HttpServer server = SpeedTestServer.start(URI.create(app.getResources().getStringArray(R.array.speed_server)[1]).getPort());
        try {
            Main main = testFromLaunchScreen();
            SpeedTestDatabase database = new SpeedTestDatabase(app).open();
            Cursor cursor = database.queryTests("id", "DESC");
            SpeedResult row = database.getTestResult(cursor, 0);
            assertEquals(String.format(Locale.US, "Download: %.2f Mbit/s\nUpload: %.2f Mbit/s\nLatency: %d ms",
                    row.download, row.upload, row.latency), main.resultView.getText().toString());
            assertTrue(row.download > 0 && row.upload > 0);
            // Expects the configured server id to be "1".
            assertEquals(1, row.idServer);
            // SpeedTestServer binds localhost, so /latency reports a loopback address.
            assertTrue(InetAddress.getByName(row.ip).isLoopbackAddress());
            // No location permission is granted yet, so the no-location values are stored.
            assertEquals(91, row.latitude, 0);
            assertEquals(181, row.longitude, 0);

            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(52.5);
            location.setLongitude(13.4);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
            // A numeric operator code is read back as the int 26201.
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("26201");
            testFromLaunchScreen();
            // Each run inserts one row, so this relies on the table starting empty in this test.
            assertEquals(2, database.count());
            row = database.getTestResult(database.queryTests("id", "DESC"), 0);
            assertEquals(52.5, row.latitude, 0);
            assertEquals(13.4, row.longitude, 0);
            assertEquals(26201, row.operator);
            database.close();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withNoServerTheErrorShowsAndNothingIsStored() throws Exception {
        Main main = testFromLaunchScreen();
        // No server is started, so the first request is refused. insertTest never runs, hence zero
        // rows.
        assertTrue(main.resultView.getText().toString().startsWith("Speed test failed: java.net.ConnectException"));
        assertEquals(0, new SpeedTestDatabase(main).open().count());
    }
}
