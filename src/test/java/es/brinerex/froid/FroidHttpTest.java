/*
 * Tests froid's HTTP helpers against a JDK HttpServer bound to a free loopback port before each
 * test and stopped after it. The /echo context writes back the method, raw query, Content-Type and
 * body, so the returned string shows what a request actually sent. The /image.png context serves a
 * 4 by 3 PNG. One test drives HttpWebServicesRequester through GET, form POST and multipart POST
 * and checks that parameters do not carry over to the next call. The other downloads the image
 * both synchronously and into an ImageView.
 */
package es.brinerex.froid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import es.brinerex.froid.util.images.ImageDownloader;
import es.brinerex.froid.util.images.ImageSyncDownloader;
import es.brinerex.froid.webservice.rest.BinaryValuePair;
import es.brinerex.froid.webservice.rest.HttpWebServicesRequester;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FroidHttpTest {

	private HttpServer server;
	private String base;

	/** A loopback server that answers each request with its method, query and body. */
	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; base is built from the bound port once the
		// server has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				in.transferTo(body);
			}
			// Format is "METHOD query content-type|body", and a missing query or header prints as
			// null. For example, a bare GET echoes "GET null null|".
			byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + "|" + body.toString("UTF-8")).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.createContext("/image.png", exchange -> {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// A blank 4 by 3 RGB image encoded as PNG, just enough for a decoder to produce a
			// bitmap.
			ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream out = exchange.getResponseBody()) {
				png.writeTo(out);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// A delay of 0 closes the server at once, freeing its port for the next test.
		server.stop(0);
	}

	@Test
	public void requesterSendsGetFormAndMultipartAndClearsParametersAfterEach() throws Exception {
		HttpWebServicesRequester requester = new HttpWebServicesRequester();
		requester.addGetParam("q", "pan sin gluten");
		// Spaces are form-encoded as '+'. The identical second call echoes no query, which shows q
		// was cleared after the first call.
		assertEquals("GET q=pan+sin+gluten null|", requester.performGetWsCall(base + "/echo"));
		assertEquals("GET null null|", requester.performGetWsCall(base + "/echo"));

		requester.addPostParam("nombre", "Ñora");
		requester.addPostParam("socio", "7");
		// Ñ goes out as its UTF-8 bytes, percent-encoded as %C3%91, and the parameters keep the
		// order in which they were added.
		assertEquals("POST null application/x-www-form-urlencoded; charset=UTF-8|nombre=%C3%91ora&socio=7", requester.performPlainPostWsCall(base + "/echo"));

		requester.addPostParam("nombre", "Ñora de Guardamar");
		requester.addBinaryParameter(new BinaryValuePair("foto", "foto.jpg", new byte[] { 'J', 'P', 'G' }));
		// Multipart boundaries change from call to call, so only the prefix and the field and file
		// parts are checked.
		String multipart = requester.performMultiPartPostWsCall(base + "/echo");
		assertTrue(multipart, multipart.startsWith("POST null multipart/form-data"));
		assertTrue(multipart, multipart.contains("name=\"nombre\"") && multipart.contains("Ñora de Guardamar"));
		assertTrue(multipart, multipart.contains("filename=\"foto.jpg\"") && multipart.contains("JPG"));
		// An empty form POST after the multipart call shows that the text parameter added for it
		// was cleared.
		assertEquals("POST null application/x-www-form-urlencoded; charset=UTF-8|", requester.performPlainPostWsCall(base + "/echo"));
	}

	@Test
	public void imagesArriveAsBitmapAndInTheImageView() throws Exception {
		assertNotNull(ImageSyncDownloader.download(base + "/image.png"));

		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		new ImageDownloader().getDownloadedImage(base + "/image.png", view);
		// The download finishes later, so this polls at most 40 times, 50 ms apart, idling the
		// main looper so the drawable can be set on the view.
		for (int i = 0; i < 40 && view.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(view.getDrawable());
	}
}
