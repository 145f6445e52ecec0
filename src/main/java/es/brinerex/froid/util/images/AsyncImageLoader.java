/*
 * Downloads an image on a new background thread and passes the resulting Drawable to a callback
 * through a Handler. The Handler is created on the thread that calls loadDrawable, so that thread
 * needs a Looper and the callback runs on it.
 */
package es.brinerex.froid.util.images;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import es.brinerex.froid.http.HttpImageDownloader;

import java.io.IOException;

import roboguice.util.Ln;

public class AsyncImageLoader {

	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = null;
				try {
					drawable = loadImageFromUrl(imageUrl);
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				} catch (IOException e) {
					Ln.e(e);
				}
			}
		}.start();
		// Always null; the image only arrives through the callback.
		return null;
	}

	private static Drawable loadImageFromUrl(String url) throws IOException {
		HttpImageDownloader imageDownloader = new HttpImageDownloader(url);
		Bitmap imageDownloaded = imageDownloader.downloadBitmap();
		return new BitmapDrawable(imageDownloaded);
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
