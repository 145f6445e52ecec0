/*
 * Builds ImageViews for a Gallery from ImageFromUrl photos, styled by GalleryImageProperties. The
 * width and height in the properties are treated as dp and converted to pixels with the activity's
 * display density.
 */
package es.brinerex.froid.util.images;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import es.brinerex.froid.model.ImageFromUrl;
import es.brinerex.froid.util.DpsToPixelConverter;

public class GalleryImageViewGenerator {

	private final Activity activity;
	private final GalleryImageProperties imageProperties;

	public GalleryImageViewGenerator(Activity activity,
			GalleryImageProperties imageProperties) {
		this.activity = activity;
		this.imageProperties = imageProperties;
	}

	public ImageView generateImageViewFromPhoto(ImageFromUrl photo) {
		ImageView galleryPhotoView = new ImageView(activity);
		galleryPhotoView.setScaleType(ImageView.ScaleType.FIT_XY);
		galleryPhotoView.setLayoutParams(createLayoutParamsInDps());
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as a
		// malformed hex value.
		galleryPhotoView.setBackgroundColor(Color.parseColor(imageProperties
				.getBackgroundColor()));
		// Only the bitmap is used; a photo built from a URL alone has a null bitmap and shows just
		// the background colour.
		galleryPhotoView.setImageBitmap(photo.getImageBitmap());

		return galleryPhotoView;
	}

	private ViewGroup.LayoutParams createLayoutParamsInDps() {
		// Example: a height of 100 dp at density 2.0 becomes 200 px.
		float scale = activity.getResources().getDisplayMetrics().density;
		int heightOfPhotoInDps = DpsToPixelConverter.dpsToPixel(scale,
				imageProperties.getHeight());
		int widthOfPhotoInDps = DpsToPixelConverter.dpsToPixel(scale,
				imageProperties.getWidth());
		// Gallery.LayoutParams takes the width first, then the height.
		return new Gallery.LayoutParams(widthOfPhotoInDps, heightOfPhotoInDps);
	}
}
