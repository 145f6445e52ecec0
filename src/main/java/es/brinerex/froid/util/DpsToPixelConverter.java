/*
 * Converts between dp and pixels by multiplying or dividing by the display density and rounding to
 * an int.
 */
package es.brinerex.froid.util;

public class DpsToPixelConverter {

	public static int dpsToPixel(float deviceDensity, float dpsToConvert) {
		// Example: 10 dp at density 1.5 gives round(15.0) = 15 px.
		return Math.round((dpsToConvert) * deviceDensity);
	}

	public static int pixelToDps(float deviceDensity, float pixelToConvert) {
		// Example: 15 px at density 1.5 gives round(10.0) = 10 dp.
		return Math.round(pixelToConvert / deviceDensity);
	}
}
