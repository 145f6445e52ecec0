/*
 * Holds one URL and passes it to ImageSyncDownloader.download on each downloadBitmap call. Nothing
 * is kept between calls, and any IOException reaches the caller.
 */
package es.brinerex.froid.http;

import android.graphics.Bitmap;

import es.brinerex.froid.util.images.ImageSyncDownloader;

import java.io.IOException;

/**
 * Downloads the image at one URL.
 */
public class HttpImageDownloader {

	private final String url;

	public HttpImageDownloader(String url) {
		this.url = url;
	}

	public Bitmap downloadBitmap() throws IOException {
		return ImageSyncDownloader.download(url);
	}
}
