/*
 * Immutable holder with no behaviour: every field is public and final, and the constructor copies
 * each parameter into the field of the same name.
 */
package testwifi2018.internetanalytics2018.speedmeter2018;

/**
 * One row of the "tests" table, as SpeedTestDatabase.getTestResult reads it. Speeds are in Mbit/s,
 * times in ms; latitude 91 and longitude 181 mean no location, operator 0 no numeric operator.
 */
public class SpeedResult {
	public final int id;
	public final int idServer;
	public final double download;
	public final double upload;
	public final long latency;
	public final int downloadTime;
	public final int downloadConnections;
	public final int uploadTime;
	public final int uploadConnections;
	public final int latencyTime;
	/**
	 * Kept as text; Main stores System.currentTimeMillis() as a decimal string.
	 */
	public final String time;
	/**
	 * Main stores ConnectivityManager's network type here, or -1 when there is no active network.
	 */
	public final int typeCode;
	public final String network;
	public final String ip;
	public final String hash;
	public final double latitude;
	public final double longitude;
	public final int operator;

	/**
	 * Several neighbouring parameters share a type, so swapping two of them still compiles. Keep
	 * call sites in this order.
	 */
	public SpeedResult(int id, int idServer, double download, double upload, long latency, int downloadTime, int downloadConnections, int uploadTime, int uploadConnections, int latencyTime, String time, int typeCode, String network, String ip, String hash, double latitude, double longitude, int operator) {
		this.id = id;
		this.idServer = idServer;
		this.download = download;
		this.upload = upload;
		this.latency = latency;
		this.downloadTime = downloadTime;
		this.downloadConnections = downloadConnections;
		this.uploadTime = uploadTime;
		this.uploadConnections = uploadConnections;
		this.latencyTime = latencyTime;
		this.time = time;
		this.typeCode = typeCode;
		this.network = network;
		this.ip = ip;
		this.hash = hash;
		this.latitude = latitude;
		this.longitude = longitude;
		this.operator = operator;
	}
}
