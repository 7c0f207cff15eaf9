package testwifi2018.internetanalytics2018.speedmeter2018;

public class NumberChecker {
	/** True when the text is a whole number that Integer.parseInt takes. */
	public static boolean isNumeric(String text) {
		try {
			Integer.parseInt(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
