/*
 * Shows one text view and runs runTest on a separate thread; the text it returns is posted back to
 * that view through runOnUiThread. runTest times three HTTP calls made in turn by request, then
 * gathers the active network, the last GPS fix and the operator code. It inserts one row and reads
 * the newest row back for display. resultView is the only state the two threads share, and only
 * the UI thread writes it.
 */
package testwifi2018.internetanalytics2018.speedmeter2018;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Speed test screen. On start it runs one test against the server named by R.array.speed_server
 * (its id, then its address): latency, then download, then upload. It saves the result with
 * SpeedTestDatabase and shows the saved row, or shows the error and saves nothing.
 */
public class Main extends Activity {
    /**
     * Size in bytes of both the download and the upload: 1 << 20 = 1,048,576. mbitPerSecond
     * assumes every timed transfer has this size.
     */
    private static final int TEST_BYTES = 1 << 20;
    /**
     * Left package-private because the tests read it. While its text still starts with "Testing",
     * AppLauncher.awaitTest treats the run as unfinished.
     */
    TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.googleg_disabled_color_18);
        resultView = new TextView(this);
        resultView.setTextColor(Color.WHITE);
        resultView.setTextSize(20);
        resultView.setPadding(40, 40, 40, 40);
        resultView.setText("Testing speed...");
        layout.addView(resultView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        // Network calls go on a separate thread because Android rejects network access on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = runTest();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultView.setText(text);
                    }
                });
            }
        }).start();
    }

    private String runTest() {
        String[] server = getResources().getStringArray(R.array.speed_server);
        String address = server[1];
        try {
            long start = System.nanoTime();
            // Latency is the whole /latency round trip, connection setup included. The reply body
            // is the caller's address as the server sees it, and it is kept as ip.
            String ip = new String(request(address + "/latency", 0)).trim();
            // Integer division truncates, so 23,456,789 ns gives "23".
            String latencyMillis = String.valueOf((System.nanoTime() - start) / 1000000);
            start = System.nanoTime();
            request(address + "/download?bytes=" + TEST_BYTES, 0);
            long downloadNanos = System.nanoTime() - start;
            start = System.nanoTime();
            request(address + "/upload", TEST_BYTES);
            long uploadNanos = System.nanoTime() - start;

            NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // Both values are outside the valid ranges. They stay as the no-location values unless
            // permission is granted and a GPS fix exists.
            double latitude = 91;
            double longitude = 181;
            if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Location location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }
            String operator = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();

            SpeedTestDatabase database = new SpeedTestDatabase(this).open();
            // The connection counts are always "1", and the latency is stored twice, as latency
            // and latencyTime. With no active network, the type is stored as -1 and the name as
            // "UNKNOWN".
            database.insertTest(server[0], String.valueOf(mbitPerSecond(downloadNanos)), String.valueOf(mbitPerSecond(uploadNanos)),
                    latencyMillis, String.valueOf(downloadNanos / 1000000), "1",
                    String.valueOf(uploadNanos / 1000000), "1", latencyMillis,
                    String.valueOf(System.currentTimeMillis()), String.valueOf(info == null ? -1 : info.getType()),
                    info == null || info.getTypeName() == null ? "UNKNOWN" : info.getTypeName(), ip, latitude, longitude, operator);
            // Reading the newest row back, by id descending, makes the text show what the database
            // stored rather than the raw measurements.
            Cursor cursor = database.queryTests("id", "DESC");
            SpeedResult result = database.getTestResult(cursor, 0);
            cursor.close();
            database.close();
            return String.format(Locale.US, "Download: %.2f Mbit/s\nUpload: %.2f Mbit/s\nLatency: %d ms",
                    result.download, result.upload, result.latency);
        } catch (IOException e) {
            return "Speed test failed: " + e;
        }
    }

    private static double mbitPerSecond(long nanos) {
        // Bits over nanoseconds, times 1000, gives Mbit/s. For example, 2 s is 2,000,000,000 ns,
        // and 1,048,576 × 8000 / 2e9 ≈ 4.19.
        return TEST_BYTES * 8000.0 / nanos;
    }

    /** Sends uploadBytes zero bytes as a POST body when more than 0, and returns the reply. */
    private static byte[] request(String url, int uploadBytes) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (uploadBytes > 0) {
                connection.setDoOutput(true);
                // Fixed-length mode sends the body with an exact Content-Length and streams it
                // instead of buffering it first.
                connection.setFixedLengthStreamingMode(uploadBytes);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new byte[uploadBytes]);
                }
            }
            // An HTTP error status makes getInputStream throw IOException, which runTest turns
            // into its failure text.
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            connection.disconnect();
        }
    }
}
