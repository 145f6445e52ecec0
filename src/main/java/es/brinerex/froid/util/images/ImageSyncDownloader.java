/*
 * Downloads an image synchronously with the client built by HttpClientFroid and decodes the
 * response body into a Bitmap. It blocks the calling thread until the download finishes.
 */
package es.brinerex.froid.util.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import es.brinerex.froid.http.HttpClientFroid;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;

public class ImageSyncDownloader {

	public static Bitmap download(String uri) throws IOException {
		final HttpClient httpClient = HttpClientFroid.getInstance()
				.createHttpClient();
		HttpGet getImage = new HttpGet(uri);
		HttpResponse response = httpClient.execute(getImage);
		HttpEntity entity = response.getEntity();
		// Buffering reads the whole response body into memory before it is decoded.
		BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
		InputStream instream = bufHttpEntity.getContent();
		// decodeStream returns null when the bytes cannot be decoded as an image.
		Bitmap imageBitMap = BitmapFactory.decodeStream(instream);
		return imageBitMap;
	}
}
