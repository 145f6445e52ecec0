package es.brinerex.froid.util;

public class DpsToPixelConverter {

	public static int dpsToPixel(float deviceDensity, float dpsToConvert) {
		// Example: 10 dp at density 1.5 gives round(15.5) = 16 px.
		return Math.round((dpsToConvert) * deviceDensity + 0.5f);
	}

	public static int pixelToDps(float deviceDensity, float pixelToConvert) {
		return (int) (pixelToConvert / deviceDensity - 0.5f);
	}
}
