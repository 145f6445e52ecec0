/*
 * Sets an ImageView's drawable once AsyncImageLoader has downloaded the URL; if the download
 * fails, the view is left unchanged.
 */
package es.brinerex.froid.util.images;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageDownloader {

	private final AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public void getDownloadedImage(String imageUrl, final ImageView imageView) {
		asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// This runs on the thread that called getDownloadedImage, through the loader's
				// Handler.
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}
}
