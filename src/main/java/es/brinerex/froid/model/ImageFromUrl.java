package es.brinerex.froid.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Holds either a URL or a bitmap. Each constructor sets only one, so the other getter returns null
 * until the bitmap is set. The bitmap is not serialized.
 */
public class ImageFromUrl implements Serializable {

	private static final long serialVersionUID = 1L;
	private String imageUrl;
	private transient Bitmap imageBitmap;

	public ImageFromUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public ImageFromUrl(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}
}
