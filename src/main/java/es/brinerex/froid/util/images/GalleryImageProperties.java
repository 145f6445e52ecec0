package es.brinerex.froid.util.images;

/**
 * How the caller wants each gallery image shown: background colour ("#RRGGBB") and size in dp.
 */
public interface GalleryImageProperties {

	String getBackgroundColor();

	float getHeight();

	float getWidth();
}
